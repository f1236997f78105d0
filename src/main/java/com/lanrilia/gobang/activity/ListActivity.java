/*
 * Lists the materials of one scene as a three-column grid of names and preview images, and opens a
 * tapped preview in ImgActivity. onCreate runs the Basics steps in order and ends with a request
 * that carries the app code and the fixed scene code. On success the bean fields are split into
 * parallel lists keyed "id", "text1" and "picture", which setRecy hands to the adapter. Failures
 * show a toast instead. A tap passes that item's picture URL and the current title text on to
 * ImgActivity.
 */
package com.lanrilia.gobang.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.Basics;
import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.adapter.CommonlyAdapter;
import com.lanrilia.gobang.tools.Bean;
import com.lanrilia.gobang.tools.NetworkRequestInterface;
import com.lanrilia.gobang.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ListActivity extends AppCompatActivity implements Basics {
    private LinearLayout layout;
    private TextView topView, title;
    private ImageView quit;
    /**
     * Fixed scene code sent with every request, so it decides which scene's materials are listed.
     */
    private String scenesAbbreviation = "cjqp";
    private RecyclerView recy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.setTranslucentStatus(this);
        changStatusIconCollor(true);
        setContentView(R.layout.activity_list);

        // initView must follow setContentView, and requestData runs last because its callback
        // writes into title and recy.
        initView();
        AdjustmentUI();
        setClick();
        requestData();
    }

    @Override
    public void initView() {
        layout = findViewById(R.id.list_include);
        topView = layout.findViewById(R.id.topView);
        title = layout.findViewById(R.id.title);
        quit = layout.findViewById(R.id.img_start);
        recy = findViewById(R.id.list_recy);
    }

    @Override
    public void AdjustmentUI() {
        topView.setHeight(MyApplication.getStatusBarHeight());
        quit.setImageResource(R.mipmap.arrow_left);
        title.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void setClick() {
        quit.setOnClickListener(view -> finish());
    }

    @Override
    public void requestData() {
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList")
                .addData("appCode", MyApplication.getAppCode())//应用代码
                .addData("scenesAbbreviation", scenesAbbreviation)//场景编码
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> beanList) {
                        // The page title comes from the first bean's scene name; an empty list
                        // keeps the title and gives an empty grid.
                        if (beanList.size() > 0) title.setText(beanList.get(0).getScenesName());
                        // The three lists stay index-aligned, with one entry per bean in response
                        // order, so position i in each list describes the same material.
                        HashMap<String,ArrayList> map = new HashMap<>();
                        ArrayList id = new ArrayList();
                        ArrayList text1 = new ArrayList();
                        ArrayList picture = new ArrayList();
                        for (int i = 0; i < beanList.size(); i++) {
                            Bean bean = beanList.get(i);
                            id.add(bean.getMaterialId());
                            text1.add(bean.getMaterialName());
                            picture.add(bean.getMaterialPreview());
                        }
                        map.put("id",id);
                        map.put("text1",text1);
                        map.put("picture",picture);
                        setRecy(map);
                    }

                    @Override
                    public void onAbnormal(String failError, String cause) {
                        // The server's cause text is shown exactly as received.
                        ToastUtil.showToast(ListActivity.this, cause);
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(ListActivity.this, "请求失败");
                    }
                }).requestData();
    }

    /**
     * Builds a fresh adapter and layout manager on each call, which replaces whatever the grid
     * showed before.
     */
    private void setRecy(HashMap map) {
        CommonlyAdapter adapter = new CommonlyAdapter(MyApplication.getContext(), map, R.layout.recy_list2);
        GridLayoutManager manager = new GridLayoutManager(MyApplication.getContext(), 3);
        recy.setLayoutManager(manager);
        recy.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the grid does not pass scroll deltas to a nested-scrolling
        // parent; setFocusable(false) below also keeps it from taking focus.
        recy.setNestedScrollingEnabled(false);
        recy.setAdapter(adapter);
        adapter.setOnItemClickListener(item -> {
            // The title passed on is the scene name set from the response, or the layout's own
            // text if the list was empty or the request failed.
            startActivity(new Intent(MyApplication.getContext(), ImgActivity.class)
                    .putExtra("url",  item.get("picture").toString())
                    .putExtra("title", title.getText()));
        });
        recy.setFocusable(false);
    }

    /**
     * Same helper as in ImgActivity: on API 23 and later it sets or clears only the
     * light-status-bar bit, where true gives dark icons; older versions are untouched.
     */
    public void changStatusIconCollor(boolean setDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (setDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }
}
