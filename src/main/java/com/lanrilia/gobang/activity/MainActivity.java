/*
 * Hosts the app's four main tabs as fragments in one container and switches between them from a
 * bottom radio group. onCreate makes the status bar transparent with dark icons. initView then
 * finds the views and creates the fragments, and setFragment adds all four, shows the first and
 * routes the group's checked changes to switchFragment. A switch shows one fragment, hides the
 * other three so each keeps its state, and swaps each button's top icon between its selected and
 * unselected drawable. onResume and onPause forward to the analytics agent.
 */
package com.lanrilia.gobang.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.fragment.MainFragment1;
import com.lanrilia.gobang.fragment.MainFragment2;
import com.lanrilia.gobang.fragment.MainFragment3;
import com.lanrilia.gobang.fragment.MainFragment4;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends AppCompatActivity {
    // ui
    private FrameLayout frameLayout;
    private RadioButton pager1;
    private RadioButton pager2;
    private RadioButton pager3;
    private RadioButton pager4;
    public RadioGroup radioGroup;

    private String TAG = "MainActivity";
    /**
     * Created once in initView; setFragment and switchFragment rely on all four being non-null and
     * added to the same container.
     */
    private MainFragment1 tabFragment1;
    private MainFragment2 tabFragment2;
    private MainFragment3 tabFragment3;
    private MainFragment4 tabFragment4;
    // Manager
    private FragmentManager fragmentManager;
    /**
     * Reassigned on every switch, because a committed transaction cannot be committed again; each
     * call begins a new one here.
     */
    private FragmentTransaction fragmentTransaction;
    // icon
    private Drawable selectedIcon1;
    private Drawable selectedIcon2;
    private Drawable selectedIcon3;
    private Drawable selectedIcon4;
    private Drawable unselectedIcon1;
    private Drawable unselectedIcon2;
    private Drawable unselectedIcon3;
    private Drawable unselectedIcon4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView calls findViewById, or those lookups return
        // null.
        setContentView(R.layout.activity_main);
        // Order matters: setTranslucentStatus replaces the decor view's system UI flags outright,
        // while changStatusIconCollor reads the current flags and ORs into them, so calling them
        // in reverse would drop the light-status-bar flag.
        setTranslucentStatus(this);
        changStatusIconCollor(true);
        // initView must run before setFragment, which adds the fragments created here and attaches
        // a listener to the radio group found here.
        initView();
        setFragment();
    }

    // 不保存状态，避免重建时恢复旧的Fragment
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void initView() {
        frameLayout = findViewById(R.id.main_frameLayout);
        radioGroup = findViewById(R.id.radioGroup);
        pager1 = findViewById(R.id.pager1);
        pager2 = findViewById(R.id.pager2);
        pager3 = findViewById(R.id.pager3);
        pager4 = findViewById(R.id.pager4);
        // Only a switch value of exactly "1" reveals the third tab's button; any other value
        // leaves it at the visibility the layout gives it. equals is called on the returned value,
        // so a null there would throw.
        if(MyApplication.getAdvertisingSwitch().equals("1")){
            pager3.setVisibility(View.VISIBLE);
        }

        // 选中的Fragment
        tabFragment1 = new MainFragment1();
        tabFragment2 = new MainFragment2();
        tabFragment3 = new MainFragment3();
        tabFragment4 = new MainFragment4();
    }

    //初始化Fragment 并设置默认
    private void setFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // 选中图标
        selectedIcon1 = getResources().getDrawable(R.mipmap.main_bot_1_sel);
        selectedIcon2 = getResources().getDrawable(R.mipmap.main_bot_2_sel);
        selectedIcon3 = getResources().getDrawable(R.mipmap.main_bot_3_sel);
        selectedIcon4 = getResources().getDrawable(R.mipmap.main_bot_4_sel);
        // 未选中图标
        unselectedIcon1 = getResources().getDrawable(R.mipmap.main_bot_1);
        unselectedIcon2 = getResources().getDrawable(R.mipmap.main_bot_2);
        unselectedIcon3 = getResources().getDrawable(R.mipmap.main_bot_3);
        unselectedIcon4 = getResources().getDrawable(R.mipmap.main_bot_4);
        // 添加Fragment
        fragmentTransaction.add(R.id.main_frameLayout, tabFragment1);
        fragmentTransaction.add(R.id.main_frameLayout, tabFragment2, "f2");
        fragmentTransaction.add(R.id.main_frameLayout, tabFragment3);
        fragmentTransaction.add(R.id.main_frameLayout, tabFragment4);

        // Showing the first and hiding the rest in the same transaction keeps the other three from
        // ever being visible at startup.
        fragmentTransaction.show(tabFragment1).hide(tabFragment2).hide(tabFragment3).hide(tabFragment4);
        fragmentTransaction.commit();
        //通过点击切换Fragment
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.pager1:
                    switchFragment(0);
                    break;
                case R.id.pager2:
                    switchFragment(1);
                    break;
                case R.id.pager3:
                    switchFragment(2);
                    break;
                case R.id.pager4:
                    switchFragment(3);
                    break;
            }
        });
    }


    // 底部点击事件
    public void switchFragment(int pager) {
        // A new transaction with a fade transition on every call; a pager value outside 0 to 3
        // matches no case, so this transaction is never committed and the icons stay as they were.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        switch (pager) {
            case 0:
                // Each case gives the chosen button its selected icon and the other three their
                // unselected ones, then shows one fragment and hides three; for example, pager 2
                // highlights pager3 and shows tabFragment3.
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon4, null, null);
                fragmentTransaction.show(tabFragment1).hide(tabFragment2).hide(tabFragment3).hide(tabFragment4);
                fragmentTransaction.commit();
                break;

            case 1:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon4, null, null);
                fragmentTransaction.show(tabFragment2).hide(tabFragment1).hide(tabFragment3).hide(tabFragment4);
                fragmentTransaction.commit();
                break;
            case 2:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon4, null, null);
                fragmentTransaction.show(tabFragment3).hide(tabFragment1).hide(tabFragment2).hide(tabFragment4);
                fragmentTransaction.commit();
                break;
            case 3:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIcon3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon4, null, null);
                fragmentTransaction.show(tabFragment4).hide(tabFragment1).hide(tabFragment2).hide(tabFragment3);
                fragmentTransaction.commit();
                break;
        }
    }

    /****
     * 将顶部状态栏设置成全透明（Android5.0及以上），Android4.4使用半透明状态栏
     * 要保证内容显示正常，需要根布局添加：android:fitsSystemWindows="true"  属性
     * @param activity activity
     */
    public static void setTranslucentStatus(Activity activity) {

        // On API 21 and up this clears translucency, lays content out under the status bar with
        // stable insets, lets the window paint bar backgrounds and makes the bar transparent. On
        // API 19 and 20 only the translucent flag is set, and below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//由窗口绘制系统栏背景
            window.setStatusBarColor(Color.TRANSPARENT);//设置全透明
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
        }
    }


    /// 支持M及以上版本修改状态栏图标颜色
    public void changStatusIconCollor(boolean setDark)
    {
        int flag;
        View decorView;
        // The light-status-bar flag exists from API 23, so below that this does nothing. With
        // setDark true the flag is ORed in and the bar icons draw dark; false clears just that bit
        // and keeps the others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView = getWindow().getDecorView();
            if (decorView != null) {
                flag = decorView.getSystemUiVisibility();
                if (setDark) {
                    flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(flag);
            }
        }
    }


    // 重新关联系统恢复的Fragment
    @Override
    public void onAttachFragment(Fragment fragment) {
        // A field is filled only while it is still null, so a fragment already created in initView
        // is never replaced by an attached instance of the same type.
        if (tabFragment1 ==null && fragment instanceof MainFragment1) {
            tabFragment1 = (MainFragment1) fragment;
        }
        if (tabFragment3 ==null && fragment instanceof MainFragment3) {
            tabFragment3 = (MainFragment3) fragment;
        }
        if (tabFragment2 ==null && fragment instanceof MainFragment2) {
            tabFragment2 = (MainFragment2) fragment;
        }
        if (tabFragment4 ==null && fragment instanceof MainFragment4) {
            tabFragment4 = (MainFragment4) fragment;
        }
    }





    //友盟统计
    @Override
    public void onResume() {
        super.onResume();
        // Forwarded from resume and pause so the analytics agent sees each resume and pause of
        // this activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
