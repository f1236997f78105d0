/*
 * Fills a two-column grid with the materials the server returns for the scene code in
 * scenesAbbreviation, requested once the view is created. Item 0 of the reply becomes a header
 * map, and the remaining items become parallel lists keyed id, text1, picture, text3 and text4;
 * setRecy hands both to CommonlyAdapter and MyApplication.setHeader. A tap opens VideoActivity
 * with the item's id. When the pay switch is "1", a stored token and member flag "1" are needed,
 * and the user is otherwise routed to the login or VIP screen.
 */
package com.lanrilia.gobang.viewpager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.Basics;
import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.activity.LoginActivity;
import com.lanrilia.gobang.activity.VideoActivity;
import com.lanrilia.gobang.activity.VipActivity;
import com.lanrilia.gobang.adapter.CommonlyAdapter;
import com.lanrilia.gobang.tools.AppSharedUtil;
import com.lanrilia.gobang.tools.Bean;
import com.lanrilia.gobang.tools.NetworkRequestInterface;
import com.lanrilia.gobang.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPagerThree extends Fragment implements Basics {
    private View inflate;
    private RecyclerView recy;
    /**
     * Passed as the scenesAbbreviation request parameter together with the app code.
     */
    private String scenesAbbreviation = "gjjc";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the root's XML layout parameters are dropped; the fragment
        // framework attaches the returned view itself.
        inflate = inflater.inflate(R.layout.video_fragment_3, null);



        // recy has to be found before requestData, since a successful reply calls setRecy, which
        // uses it.
        initView();
        setClick();
        AdjustmentUI();
        requestData();
        return inflate;

    }

    @Override
    public void initView() {
        recy = inflate.findViewById(R.id.video3_recy);
    }

    @Override
    public void setClick() {

    }

    @Override
    public void requestData() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList")
                .addData("appCode",  MyApplication.getAppCode())
                .addData("scenesAbbreviation",scenesAbbreviation)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> arrayList) {
                        // An empty list, or a reply after the fragment has left its activity, shows
                        // no grid.
                        if (arrayList.size() == 0 || getActivity() == null) return;
                        // Each key of map gets a list, and position i in all five lists belongs to
                        // one item, so the lists have to grow together.
                        HashMap<String, List<String>> map = new HashMap<>();
                        HashMap<String, String> head = new HashMap<>();
                        List<String> ids = new ArrayList<>();
                        List<String> name = new ArrayList<>();
                        List<String> picture = new ArrayList<>();
                        List<String> clickCount = new ArrayList<>();
                        List<String> goodCount = new ArrayList<>();
                        // The loop starts at 1 because item 0 is the header. One item gives only a
                        // header.
                        for (int i = 1; i < arrayList.size(); i++) {
                            Bean bean = arrayList.get(i);
                            ids.add(bean.getMaterialId());
                            name.add(bean.getMaterialName());
                            picture.add(bean.getMaterialCover());
                            clickCount.add(bean.getMaterialClickVolume());
                            // A made-up count between 2000 and 11999: Math.random() gives [0,1),
                            // scaled by 10000 and truncated to 0..9999, plus 2000. For 0.5 that is
                            // 5000 + 2000 = "7000"; the integer addition happens before + "" makes
                            // it a string.
                            goodCount.add( 2000+ (int) (Math.random() * 10000) + "");
                        }
                        head.put("id", arrayList.get(0).getMaterialId());
                        head.put("text1", arrayList.get(0).getMaterialName());
                        head.put("picture", arrayList.get(0).getMaterialCover());
                        head.put("text3", arrayList.get(0).getMaterialClickVolume());
                        head.put("text4", 2000+ (int) (Math.random() * 10000) + "");
                        map.put("id", ids);
                        map.put("text1", name);
                        map.put("picture", picture);
                        map.put("text3", clickCount);
                        map.put("text4", goodCount);
                        setRecy(map, head);

                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // getActivity() returns null after the fragment detaches; ToastUtil then
                        // shows nothing.
                        ToastUtil.showToast(getActivity(), msg);

                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(getActivity(), "请求失败");
                    }
                })
                .requestData();
    }

    /**
     * A new adapter and grid layout manager are created on each call, so a later reply replaces
     * the whole grid. head holds single strings and map holds lists, under the same keys.
     */
    private void setRecy(HashMap map, HashMap head) {
        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), map, R.layout.recy_list);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recy.setLayoutManager(manager);
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setAdapter(adapter);
        //点击
        adapter.setOnItemClickListener(item -> {
            if (MyApplication.getPaySwitch().equals("1")) {
                if (AppSharedUtil.contains(getContext(), "token")) {
                    if ( MyApplication.getMemberFlag().equals("1")) {
                        startActivity(new Intent(getContext(), VideoActivity.class).putExtra("id", item.get("id").toString()));
                    } else {
                        ToastUtil.showToast(getActivity(), "您不是会员");
                        startActivity(new Intent(getContext(), VipActivity.class));
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "请先登录");
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            } else {
                startActivity(new Intent(getContext(), VideoActivity.class).putExtra("id", item.get("id").toString()));
            }
        });

        // The header built from the first reply item is passed along once recy already has the
        // adapter.
        MyApplication.setHeader(recy, adapter, head, getActivity());
    }

    @Override
    public void AdjustmentUI() {


    }
}
