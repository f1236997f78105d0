/*
 * Profile screen made of a header whose name reflects login state, a VIP panel, and a list of
 * eight menu entries built from two parallel arrays and shown through F4ListAdapter. Login state
 * is read as whether AppSharedUtil holds a "token" key. Tapping the name or avatar either opens
 * the login screen or offers to log out, and the VIP button routes to login, purchase or the
 * member page. Logging out calls the server, and only on success clears the token, the shown name
 * and the member flag.
 */
package com.lanrilia.gobang.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.Basics;
import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.activity.IsvipActivity;
import com.lanrilia.gobang.activity.LoginActivity;
import com.lanrilia.gobang.activity.OtherActivity;
import com.lanrilia.gobang.activity.VipActivity;
import com.lanrilia.gobang.adapter.F4ListAdapter;
import com.lanrilia.gobang.tools.AppSharedUtil;
import com.lanrilia.gobang.tools.Bean;
import com.lanrilia.gobang.tools.DataCleanManager;
import com.lanrilia.gobang.tools.NetworkRequestInterface;
import com.lanrilia.gobang.tools.ToastUtil;

import java.util.ArrayList;

public class MainFragment4 extends Fragment implements Basics {
    private String TAG = "MeFragment";
    private View v;

    private LinearLayout topLayout;
    private TextView topView;
    private TextView title, name;
    private ImageView head;
    private RecyclerView recy;
    private TextView vipBut;
    private ConstraintLayout vipLayout;
    /**
     * titleArray and iconArray are paired by index and must keep the same length; the click
     * handler switches on these exact title strings.
     */
    private String[] titleArray = new String[]{"历史记录", "我的收藏", "用户协议", "隐私条款", "清除缓存", "帮助反馈", "联系客服", "系统设置"};
    private int[] iconArray = new int[]{R.mipmap.lsjl, R.mipmap.wdsc, R.mipmap.yhxy, R.mipmap.ystk, R.mipmap.qchc,
            R.mipmap.bzfk, R.mipmap.lxkf, R.mipmap.xtsz};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_4, container, false);
        // initView must come first because AdjustmentUI and setClick use the views it finds.
        initView();
        AdjustmentUI();
        setClick();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so coming back from another screen such as login shows the
        // current state.
        name.setText(AppSharedUtil.contains(getContext(), "token") ? MyApplication.getUserName() : "个人中心");
        Log.e(TAG, "onStart: " + MyApplication.getMemberFlag());
        if (MyApplication.isVIP())vipBut.setText("去查看");
    }

    @Override
    public void initView() {
        topLayout = v.findViewById(R.id.f4_include);
        topView = topLayout.findViewById(R.id.topView);
        title = topLayout.findViewById(R.id.title);
        name = v.findViewById(R.id.f4_name);
        head = v.findViewById(R.id.f4_head);
        recy = v.findViewById(R.id.f4_recy);
        vipLayout = v.findViewById(R.id.vip);
        vipBut = v.findViewById(R.id.vip_but);
    }

    @Override
    public void setClick() {
        name.setOnClickListener((v) -> toLogin());
        head.setOnClickListener((v) -> toLogin());
        vipBut.setOnClickListener((v) -> toVip());
    }

    @Override
    public void AdjustmentUI() {
        topView.setHeight(MyApplication.getStatusBarHeight());
        title.setText(getContext().getString(R.string.f4_title));
        title.setTypeface(Typeface.DEFAULT_BOLD);//字体加粗

        ArrayList titles = new ArrayList();
        ArrayList icons = new ArrayList();
        // getPaySwitch must not return null here. The panel is only ever made visible; when the
        // switch is not "1" it keeps whatever visibility the layout gives it.
        if (MyApplication.getPaySwitch().equals("1")) {
            vipLayout.setVisibility(View.VISIBLE);
        }
        if (MyApplication.isVIP()) {
            vipBut.setText("去查看");
        }
        // Copies the arrays into lists; the int icons are autoboxed to Integer, matching the cast
        // F4ListAdapter makes when binding.
        for (int i = 0; i < titleArray.length; i++) {
            titles.add(titleArray[i]);
            icons.add(iconArray[i]);
        }

        try {
            // If computing the cache size throws, the list is never given an adapter and stays
            // empty.
            setRecyData(getContext(), titles, icons, DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setRecyData(Context context, ArrayList titles, ArrayList icons, String cache) {
        F4ListAdapter adapter = new F4ListAdapter(context, titles, icons, cache);

        LinearLayoutManager manager = new LinearLayoutManager(context);//创建布局管理
        recy.setLayoutManager(manager);
        recy.setItemAnimator(new DefaultItemAnimator());//设置动画
        recy.setAdapter(adapter);//设置适配器

        adapter.setOnItemClickListener((itemTitle, cacheView) -> {
            switch (itemTitle) {
                case "清除缓存":
                    // The toast and the "0 MB" text appear only when clearAllCache returns true;
                    // cacheView is the side text of the tapped row.
                    if (DataCleanManager.clearAllCache(getContext())) {
                        try {
                            Toast.makeText(getContext(), "清除成功", Toast.LENGTH_SHORT).show();
                            cacheView.setText("0 MB");
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                    break;
                case "会员中心":
                    toVip();
                    break;
                default:
                    // Every other title opens OtherActivity, passing the tapped title as the
                    // "title" extra.
                    startActivity(new Intent(MyApplication.getContext(), OtherActivity.class).putExtra("title", itemTitle));
                    break;
            }
        });
    }

    private void toVip() {
        // Without a token the user is sent to login first; with one, non-VIP users go to
        // VipActivity and VIP users to IsvipActivity.
        if (AppSharedUtil.contains(getContext(), "token")) {//判断曾经是否登录过
            if (!MyApplication.isVIP()) {
                startActivity(new Intent(getActivity(), VipActivity.class));
            } else {
                startActivity(new Intent(getActivity(), IsvipActivity.class));
            }
        } else {
            ToastUtil.showToast(getActivity(), "请先去登录!");
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    private void logout() {
        NetworkRequestInterface.getInterface().setUrl("/app/sso/logout")
                .addData("app_sso_token", AppSharedUtil.get(getContext(), "token", "").toString())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> beans) {
                        ToastUtil.showToast(getActivity(), "退出登录成功");
                        AppSharedUtil.remove(getContext(), "token");
                        name.setText("个人中心");
                        MyApplication.setMemberFlag("0");
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                    }

                    @Override
                    public void onError() {
                    }
                })
                .requestData();
    }

    private void toLogin() {
        if (!AppSharedUtil.contains(getContext(), "token")) {//判断曾经是否登录过
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            Log.i(TAG, "登录没有");
            // With a token, the tap asks to confirm logout; only the positive button calls
            // logout(), and the negative button just closes the dialog.
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("确定退出登录?").setPositiveButton("确定", (dialogInterface, which) -> logout()).setNegativeButton("取消", (dialogInterface, which) -> {
            }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);//确定
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419DE4"));//取消
        }
    }

    @Override
    public void requestData() {

    }
}
