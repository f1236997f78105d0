/*
 * Loads a list of materials for this app and scene, then shows it as a header plus a two-column
 * grid. onCreateView sets recy in initView before requestData runs, so the view is ready when a
 * reply reaches setRecy. On success the first bean becomes a header map and the other beans become
 * parallel lists in a second map. Both maps go to setRecy, which builds the grid and attaches the
 * header. A grid click opens VideoActivity, or sends the user to login or the VIP screen when the
 * pay switch is on.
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

public class ViewPagerTwo extends Fragment implements Basics {
    private RecyclerView recy;
    private View inflate;
    /**
     * Sent unchanged as the request's scenesAbbreviation field, so it decides which material list
     * the server returns.
     */
    private String scenesAbbreviation="jjjc";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // container; initView and requestData both read this field, so it must be set first.
        inflate = inflater.inflate(R.layout.video_fragment_2, null);
        initView();
        setClick();
        AdjustmentUI();
        requestData();
        return inflate;
    }

    @Override
    public void initView() {
        recy = inflate.findViewById(R.id.video2_recy);
    }

    @Override
    public void requestData() {

        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList")
                .addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", scenesAbbreviation)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> beans) {
                        // An empty list, or a reply after the fragment has left its activity, shows
                        // no grid.
                        if (beans.size() == 0 || getActivity() == null) return;
                        // Each list in map is indexed from the second bean: list index i holds the
                        // fields of bean i+1. With three beans, every list has two entries, and
                        // index 0 holds bean 1's values.
                        HashMap map = new HashMap();
                        HashMap head = new HashMap();
                        ArrayList ids = new ArrayList<>();
                        ArrayList names = new ArrayList<>();
                        ArrayList covers = new ArrayList<>();
                        ArrayList clickVolumes = new ArrayList<>();
                        ArrayList viewCounts = new ArrayList<>();

                        // The first item becomes the header, the rest fill the grid
                        for (int i = 1; i < beans.size(); i++) {
                            Bean bean = beans.get(i);
                            ids.add(bean.getMaterialId());
                            names.add(bean.getMaterialName());
                            covers.add(bean.getMaterialCover());
                            clickVolumes.add(bean.getMaterialClickVolume());
                            // Displayed count is a random number between 2000 and 11999
                            viewCounts.add(""+((int) (Math.random()*10000)+2000));
                        }
                        // A single bean gives an empty grid and only the header.
                        head.put("id",beans.get(0).getMaterialId());
                        head.put("text1",beans.get(0).getMaterialName());
                        head.put("picture",beans.get(0).getMaterialCover());
                        head.put("text3",beans.get(0).getMaterialClickVolume());
                        head.put("text4",""+((int)(Math.random()*10000)+2000));
                        // The keys text1, picture, text3 and text4 are shared with head, so
                        // header and grid rows use the same field names.
                        map.put("id", ids);
                        map.put("text1", names);
                        map.put("picture", covers);
                        map.put("text3", clickVolumes);
                        map.put("text4", viewCounts);
                        setRecy(map,head);
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // Shows the server's message text as the toast.
                        ToastUtil.showToast(getActivity(),msg);
                    }

                    @Override
                    public void onError() {
                        // Any failure that is not a server-reported abnormal result shows this
                        // fixed toast text.
                        ToastUtil.showToast(getActivity(),"请求失败");
                    }
                }).requestData();
    }

    @Override
    public void setClick() {

    }

    @Override
    public void AdjustmentUI() {

    }

    private void setRecy(HashMap map,HashMap head) {
        // The adapter reads the keyed lists from map and lays out each row with recy_list.
        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), map, R.layout.recy_list);
        // Span count 2 puts the items in two columns.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recy.setLayoutManager(manager);
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setAdapter(adapter);
        // The clicked item is a map whose "id" entry, turned into a string, becomes the
        // VideoActivity extra.
        adapter.setOnItemClickListener(item -> {
            // Only the exact string "1" enables the checks; any other value opens the video at
            // once. A stored token is checked before the member flag, so a logged-out user goes to
            // login even when the member flag is "1".
            if (MyApplication.getPaySwitch().equals("1")){
                if (AppSharedUtil.contains(getContext(), "token")) {
                    if (MyApplication.getMemberFlag().equals("1")){
                        startActivity(new Intent(getContext(), VideoActivity.class).putExtra("id",item.get("id").toString()));
                    }else {
                        ToastUtil.showToast(getActivity(),"您不是会员");
                        startActivity(new Intent(getContext(), VipActivity.class));
                    }
                } else {
                    ToastUtil.showToast(getActivity(),"请先登录");
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }else {
                startActivity(new Intent(getContext(), VideoActivity.class).putExtra("id",item.get("id").toString()));

            }

        });
        // Called after setAdapter, so the header is attached to a RecyclerView that already has
        // its adapter.
        MyApplication.setHeader(recy,adapter,head,getActivity());

    }
}
