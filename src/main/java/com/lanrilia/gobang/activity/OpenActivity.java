/*
 * Runs the launch sequence: a first-launch consent dialog, a one-time permission request, then a
 * chain of server calls before handing off to MainActivity. Without stored consent, onCreate shows
 * the terms dialog, and agreeing stores consent and calls agree; with consent already stored,
 * agree is called directly. agree either requests phone-state and fine-location permissions or
 * goes straight to reportOpenScreen. A successful report leads to getloginInf, which always
 * continues to getControlInfo. That method stores the pay and ad switches, then either opens a
 * splash ad in the half-size layout or calls toMain.
 */
package com.lanrilia.gobang.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrilia.gobang.Basics;
import com.lanrilia.gobang.Csj;
import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.tools.AppSharedUtil;
import com.lanrilia.gobang.tools.Bean;
import com.lanrilia.gobang.tools.DeviceIdUtil;
import com.lanrilia.gobang.tools.NetworkRequestInterface;
import com.lanrilia.gobang.tools.ToastUtil;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class OpenActivity extends AppCompatActivity implements Basics {

    private String TAG = "OpenActivity";
    private TextView edition;

    // 穿山甲
    private static final int AD_TIME_OUT = 4000;//开屏广告加载超时时间
    /**
     * Handed, together with the container below, to the splash-ad opener in getControlInfo.
     */
    private LinearLayout mSplashHalfSizeLayout;
    private FrameLayout mSplashSplashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题必须加在super.oncreate上
        // The fullscreen flag hides the status bar while the launch screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        initView();
        AdjustmentUI();
        setClick();

        // hasConsented is true once consent is stored, so this branch runs until the user
        // agrees. The defaults tips=3 and lv1 to lv3=1 are therefore rewritten on every launch
        // before consent.
        if (!hasConsented()) {//首次进入时
            // show() returns without waiting for a choice, so the preference writes below happen
            // while the dialog is still on screen.
            startDialog();
            AppSharedUtil.put(this, "tips", 3);
            AppSharedUtil.put(this, "lv1", 1);
            AppSharedUtil.put(this, "lv2", 1);
            AppSharedUtil.put(this, "lv3", 1);
        } else {
            agree();//已经同意直接走流程
        }
    }

    @Override
    public void initView() {
        edition = findViewById(R.id.edition);
        // 穿山甲
        mSplashHalfSizeLayout = findViewById(R.id.splash_half_size_layout);
        mSplashSplashContainer = findViewById(R.id.splash_container_half_size);
    }

    @Override
    public void setClick() {

    }

    @Override
    public void AdjustmentUI() {
        edition.setText("V." + MyApplication.getVersionName());
    }

    //判断第一次进入App
    private boolean hasConsented() {
        // Returns true when the "open" key exists, which saveConsent writes only after the
        // user agrees.
        return AppSharedUtil.contains(MyApplication.getContext(), "open");
    }

    private void reportOpenScreen() {
        //开屏上报
        MyApplication.deviceUniqueCode = DeviceIdUtil.getDeviceId(MyApplication.getContext());
        // An empty channel triggers setChannel before the channel is sent here and again in
        // getControlInfo.
        if (MyApplication.getChannel().length() == 0) {
            MyApplication.setChannel();
        }
        NetworkRequestInterface.getInterface().setUrl("/app/resources/appOpenScreenDataReport")
                .addData("appCode", MyApplication.getAppCode())
                .addData("appVersionCode", MyApplication.getVersionCode())
                .addData("channelAbbreviation", MyApplication.getChannel())
                .addData("deviceUniqueCode", MyApplication.getDeviceUniqueCode())
                .addData("advertisingAbbreviation", MyApplication.getAdvertisingAbbreviation())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {

                        Log.i(TAG, "开屏上报 :   成功      " +
                                "\n渠道：" + MyApplication.getChannel() +
                                "   \n版本号：" + MyApplication.getVersionCode() +
                                "   \napp标识：" + MyApplication.getAppCode() +
                                "   \n广告商：" + MyApplication.getAdvertisingAbbreviation() +
                                "   \n设备唯一码：" + MyApplication.getDeviceUniqueCode());
                        // Only a successful report continues the chain; abnormal responses and
                        // errors show a toast and go straight to MainActivity, skipping the user
                        // and control info.
                        getloginInf();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(OpenActivity.this, msg);
                        toMain();
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(OpenActivity.this, "加载失败");
                        toMain();
                    }
                }).requestData();
    }


    private void getloginInf() {
        // The token is looked up only when the key exists, and it is set on the application before
        // the member query, so it stays set even if that query fails.
        if (AppSharedUtil.contains(this, "token")) {
            String token = AppSharedUtil.get(this, "token", "").toString();
            MyApplication.setToken(token);
            //查询用户信息
            NetworkRequestInterface.getInterface().setUrl("/app/member/getMemberInfo")
                    .addData("app_sso_token", token)
                    .getState(new NetworkRequestInterface.State() {
                        @Override
                        public void onSuccess(ArrayList<Bean> list) {
                            // An empty list leaves the user fields as they are.
                            if (list.size() == 0) { getControlInfo(); return; }
                            Bean data = list.get(0);
                            // Fields are copied from the first bean only; any further entries are
                            // ignored.
                            MyApplication.setUserName(data.getUserName());
                            MyApplication.setMemberFlag(data.getMemberFlag());
                            MyApplication.setVipExpirationTime(data.getVipExpirationTime());
                            MyApplication.setPhonenumber(data.getPhonenumber());
                            Log.i(TAG, "获取用户信息  : " + data.getUserInf());

                            getControlInfo();
                        }

                        @Override
                        public void onAbnormal(String code, String msg) {
                            // Every outcome of the member query, whether success, abnormal or
                            // error, still proceeds to getControlInfo, so a login problem never
                            // stops startup.
                            getControlInfo();
                            Log.e(TAG, "code:" + code + "   msg:" + msg);
                        }

                        @Override
                        public void onError() {
                            getControlInfo();
                        }
                    }).requestData();
        } else {
            getControlInfo();
        }

    }

    private void getControlInfo() {
        Log.i(TAG, "getControlInfo: 获取控制信息");
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppControlInfo")
                .addData("appCode", MyApplication.getAppCode())
                .addData("appVersionCode", MyApplication.getVersionCode())
                .addData("channelAbbreviation", MyApplication.getChannel())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        // With no control data the pay and ad switches are left as they were and
                        // the app goes straight to MainActivity.
                        if (list.size() == 0) { toMain(); return; }
                        MyApplication.setPaySwitch(list.get(0).getPaySwitch());
                        MyApplication.setAdvertisingSwitch(list.get(0).getAdvertisingSwitch());
                        // In the shown flows agree only runs once consent is stored, so the "open"
                        // check holds whenever this is reached and the choice rests on the ad
                        // switch being exactly "1". On the ad branch this activity does not call
                        // toMain itself.
                        if (MyApplication.getAdvertisingSwitch().equals("1") && AppSharedUtil.contains(MyApplication.getContext(), "open")) {
                            //  是否展示开屏广告
                            new Csj().open(OpenActivity.this, mSplashHalfSizeLayout, mSplashSplashContainer);
                        } else {
                            toMain();
                        }
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // Control-info failures still reach MainActivity; in the error case the
                        // toast is shown after startActivity and finish have already been called.
                        toMain();
                        Log.e(TAG, "code:" + code + "   msg:" + msg);
                    }

                    @Override
                    public void onError() {
                        toMain();
                        ToastUtil.showToast(OpenActivity.this, "获取数据失败,请稍后重试!");
                    }
                }).requestData();

    }

    private void toMain() {
        // finish removes the launch screen, so going back from MainActivity does not return here.
        startActivity(new Intent(OpenActivity.this, MainActivity.class));
        finish();
    }

    // 全面屏隐藏虚拟按键
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Hides both the navigation and status bars; immersive sticky lets a swipe reveal them
            // briefly before they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    @Override
    public void requestData() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void startDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes first because the alert installs its own layout when it is first shown, so
        // replacing the window content afterwards keeps the custom layout in place.
        dialog.show();

        // Not cancelable, so back presses and outside taps cannot dismiss it; the user must choose
        // agree or cancel.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog);
        window.setGravity(Gravity.CENTER);

        TextView textView = window.findViewById(R.id.tv_content);
        TextView cancel = window.findViewById(R.id.tv_cancel);
        TextView agree = window.findViewById(R.id.tv_agree);

        String tip = " 亲，感谢您对" + getString(R.string.app_name) + "一直以来的信任" +
                "\n您在使用我们产品或服务前，请认真阅读并充分理解相关用户条款、平台规则及隐私政策。当您点击同意相关条款，并开始使用产品或服务，即表示您已经理解并同意该条款，该条款将构成对您具有法律约束力的文件。" +
                "\n用户隐私政策主要包含以下内容：" +
                "\n1.个人信息（包括设备MAC地址、唯一设备识别码、IP地址等）的收集使用规则及设备权限的调用情况。" +
                "\n2.您确认当前页面并不会直接开启相关权限，我们会就具体权限开启另行征得您的同意。" +
                "\n《用户协议》" +
                "\n《隐私政策》";

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(tip);
        // The first "《" starts 《用户协议》 as long as the app name contains none. Each span runs from
        // its "《" over the six characters of the bracketed title, i.e. from index to index + 6.
        int index = tip.indexOf("《");
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(MyApplication.getContext(), OtherActivity.class);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }

            @Override  //设置链接颜色并去掉下划线
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, index, index + "《用户协议》".length(), 0);

        // The last "《" starts 《隐私政策》, which is the final line of tip.
        int index2 = tip.lastIndexOf("《");
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(MyApplication.getContext(), OtherActivity.class);
                intent.putExtra("title", "隐私条款");
                startActivity(intent);
            }

            @Override  //设置链接颜色并去掉下划线
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, index2, index2 + "《隐私政策》".length(), 0);

        // LinkMovementMethod is needed for the ClickableSpans to receive taps at all.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

        // Cancel asks for confirmation: continuing behaves like agree, while declining ends the
        // process with System.exit(0) and stores no consent, so the dialog returns on the next
        // launch.
        cancel.setOnClickListener(view -> {
            new AlertDialog.Builder(OpenActivity.this).setMessage("不同意将无法使用我们的产品和服务，并会退出APP！")
                    .setPositiveButton("同意并继续", (di, i) -> {
                        dialog.cancel();
                        saveConsent();
                        agree();
                    })
                    .setNegativeButton("不同意", (di, i) -> {
                        System.exit(0);
                    }).create().show();
        });

        agree.setOnClickListener(view -> {
            dialog.cancel();
            saveConsent();
            agree();
        });
    }

    /**
     * The permission step runs only until "jurisdiction" is stored; after that reportOpenScreen is
     * called directly. The analytics and ad init below run after this if/else returns, whichever
     * branch was taken.
     */
    private void agree() {
        // 获取位置
        if (!AppSharedUtil.contains(MyApplication.getContext(), "jurisdiction")) {
            getLocation();
        } else {
            reportOpenScreen();
        }
        //友盟
        UMConfigure.init(MyApplication.getContext(), "YOUR_UMENG_APP_KEY", MyApplication.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);  //关闭日志
        //初始化穿山甲广告
        Csj.init(this);

    }


    //保存第一次进入App  ：是
    private void saveConsent() {
        // Any value works here, because hasConsented only checks that the key exists.
        AppSharedUtil.put(MyApplication.getContext(), "open", "1");
    }

    private void getLocation() {
        List<String> mPermissionList = new ArrayList<>();
        String mPermissionArray[] = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
        mPermissionList.clear();    //清空没有通过的权限
        for (int i = 0; i < mPermissionArray.length; i++) {
            // Collects only the permissions not yet granted; if location is granted and phone
            // state is not, just READ_PHONE_STATE is requested.
            if (ContextCompat.checkSelfPermission(MyApplication.getContext(), mPermissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(mPermissionArray[i]);
            }
        }
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            reportOpenScreen();
        } else {//请求权限方法
            String[] permissionArray = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            // Uses request code 1; onRequestPermissionsResult checks neither this code nor the
            // grant results.
            ActivityCompat.requestPermissions(OpenActivity.this, permissionArray, 1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
        // The key is stored whether permissions were granted or denied, and reportOpenScreen runs
        // either way, so a denial never blocks startup or triggers a second prompt.
        AppSharedUtil.put(MyApplication.getContext(), "jurisdiction", "1");
        reportOpenScreen();
    }


}
