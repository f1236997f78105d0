/*
 * Shows a two-column grid of materials for the scene code in scenesAbbreviation, requested from
 * the server as soon as the view is created. The first item of the reply fills a header map, and
 * the rest fill parallel lists under the same keys; both go to CommonlyAdapter and
 * MyApplication.setHeader. Tapping an item opens VideoActivity with the item's id. When the pay
 * switch is on, a stored token and the member flag are checked first, and the user may be sent to
 * the login or VIP screen instead.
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

public class ViewPagerOne extends Fragment implements Basics {
    private View inflate;
    private RecyclerView recy;
    /**
     * Sent with each request as the scenesAbbreviation parameter, next to the app code.
     */
    private String scenesAbbreviation = "xsxb";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not applied; the
        // fragment framework attaches the returned view.
        inflate = inflater.inflate(R.layout.video_fragment_1, null);


        // initView has to run before requestData, because the success callback reaches setRecy,
        // which uses recy.
        initView();
        setClick();
        AdjustmentUI();
        requestData();
        return inflate;
    }

    @Override
    public void initView() {
        recy = inflate.findViewById(R.id.video1_recy);
    }

    @Override
    public void setClick() {

    }

    @Override
    public void requestData() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList")
                .addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", scenesAbbreviation)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> arrayList) {
                        // An empty list, or a reply after the fragment has left its activity, shows
                        // no grid.
                        if (arrayList.size() == 0 || getActivity() == null) return;
                        // map holds one list per key. Index i in every list describes the same
                        // item, so the five lists have to stay the same length.
                        HashMap<String, List<String>> map = new HashMap<>();
                        HashMap<String, String> head = new HashMap<>();
                        List<String> ids = new ArrayList<>();
                        List<String> name = new ArrayList<>();
                        List<String> picture = new ArrayList<>();
                        List<String> clickCount = new ArrayList<>();
                        List<String> goodCount = new ArrayList<>();
                        // The loop starts at 1 because index 0 becomes the header. A single item
                        // gives a header and no rows.
                        for (int i = 1; i < arrayList.size(); i++) {
                            Bean bean = arrayList.get(i);
                            ids.add(bean.getMaterialId());
                            name.add(bean.getMaterialName());
                            picture.add(bean.getMaterialCover());
                            clickCount.add(bean.getMaterialClickVolume());
                            // The count is random, not taken from the server. Math.random() is in
                            // [0,1); times 10000 it truncates to 0..9999, and adding 2000 gives
                            // 2000..11999. For 0.1234 the result is 1234 + 2000 = "3234"; the int
                            // sum is done before + "" turns it into a string.
                            goodCount.add(2000 + (int) (Math.random() * 10000) + "");
                        }
                        head.put("id", arrayList.get(0).getMaterialId());
                        head.put("text1", arrayList.get(0).getMaterialName());
                        head.put("picture", arrayList.get(0).getMaterialCover());
                        head.put("text3", arrayList.get(0).getMaterialClickVolume());
                        head.put("text4", 2000 + (int) (Math.random() * 10000) + "");
                        map.put("id", ids);
                        map.put("text1", name);
                        map.put("picture", picture);
                        map.put("text3", clickCount);
                        map.put("text4", goodCount);
                        setRecy(map, head);

                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // getActivity() is null once the fragment is detached; ToastUtil then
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
     * Builds a new adapter and layout manager on every call, so each successful reply replaces the
     * grid instead of adding to it. map carries a list per key and head a single string per key.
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
                    if (MyApplication.getMemberFlag().equals("1")) {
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

        // The header map, built from item 0, is handed over after the adapter is attached to recy.
        MyApplication.setHeader(recy, adapter, head, getActivity());
    }

    @Override
    public void AdjustmentUI() {


    }
}
