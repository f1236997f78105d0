/*
 * Keeps app-wide state in static fields that the screens read and write directly. onCreate stores
 * the application context, starts LitePal and reads the channel, and every static helper that
 * touches context needs this to have run. The switch and flag fields are strings in which only "1"
 * counts as on, as openVideo and isVIP compare them, and LoginActivity and VipActivity fill them
 * from server answers. The remaining helpers build shared pieces of UI: the status bar spacing,
 * the title bar, the pay gate in front of VideoActivity and the header row of a list.
 */
package com.lanrilia.gobang;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.activity.LoginActivity;
import com.lanrilia.gobang.activity.VideoActivity;
import com.lanrilia.gobang.activity.VipActivity;
import com.lanrilia.gobang.adapter.CommonlyAdapter;
import com.lanrilia.gobang.tools.AppSharedUtil;
import com.lanrilia.gobang.tools.ToastUtil;
import com.squareup.picasso.Picasso;

import org.litepal.LitePal;

import java.util.HashMap;

/**
 * Holds the app-wide state: the switches and member fields that the server sends, and the
 * device and channel data that the reports carry.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs; getStatusBarHeight, packageInfo, getAppCode and setChannel all
     * dereference it.
     */
    private static Context context;
    public static String deviceUniqueCode = "";
    private static String channel = "";
    /**
     * Default "0" keeps the gate in openVideo off, and memberFlag below not a member, until
     * something sets them to "1".
     */
    private static String advertisingSwitch = "0";
    private static String paySwitch = "0";
    private static String memberFlag = "0";
    private static String userName = "";
    private static String vipExpirationTime = "";
    private static String phonenumber = "";
    private static String token = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Must come before any LitePal query, such as the history and favourites reads in
        // OtherActivity.
        LitePal.initialize(this);
        // Runs after context is assigned, because setChannel reads the package manager through it.
        setChannel();
    }

    public static Context getContext() {
        return context;
    }

    public static int getStatusBarHeight() {
        // getIdentifier returns 0 when the resource is absent, and the height then falls back to
        // 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * setDark=true gives dark status bar icons, from API 23 (M) on; other flags are kept.
     */
    public static void changStatusIconCollor(Activity activity, boolean setDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int vis = decorView.getSystemUiVisibility();
            // OR sets only the light-status-bar bit and AND with its complement clears only that
            // bit, so every other visibility flag stays as it was.
            vis = setDark ? vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(vis);
        }
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so the checked exception is rethrown unchecked
            // rather than returning a null PackageInfo.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getAppCode() {
        return context.getString(R.string.app_code);
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * Reads the channel from the manifest's CHANNEL meta-data.
     */
    public static void setChannel() {
        try {
            // Without GET_META_DATA the returned ApplicationInfo has no metaData bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data at all, channel keeps its current value, which is "" after
            // startup.
            if (info.metaData != null) {
                // A missing CHANNEL key yields the default "".
                channel = info.metaData.getString("CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            channel = "";
        }
    }

    public static String getDeviceUniqueCode() {
        return deviceUniqueCode;
    }

    public static String getAdvertisingAbbreviation() {
        return "csj";
    }

    public static String getAdvertisingSwitch() {
        return advertisingSwitch;
    }

    public static void setAdvertisingSwitch(String advertisingSwitch) {
        MyApplication.advertisingSwitch = advertisingSwitch;
    }

    public static String getPaySwitch() {
        return paySwitch;
    }

    public static void setPaySwitch(String paySwitch) {
        MyApplication.paySwitch = paySwitch;
    }

    public static String getMemberFlag() {
        return memberFlag;
    }

    public static void setMemberFlag(String memberFlag) {
        MyApplication.memberFlag = memberFlag;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        MyApplication.userName = userName;
    }

    public static String getVipExpirationTime() {
        return vipExpirationTime;
    }

    public static void setVipExpirationTime(String vipExpirationTime) {
        MyApplication.vipExpirationTime = vipExpirationTime;
    }

    public static void setPhonenumber(String phonenumber) {
        MyApplication.phonenumber = phonenumber;
    }

    public static void setToken(String token) {
        MyApplication.token = token;
    }

    public static boolean isVIP() {
        // Only the exact string "1" counts; "0", "" or null all give false.
        return "1".equals(memberFlag);
    }

    /**
     * Fills the title-bar include: status bar space, the title and a back arrow that closes the page.
     */
    public static void setTitleBar(Activity activity, int includeId, String title) {
        View bar = activity.findViewById(includeId);
        ((TextView) bar.findViewById(R.id.topView)).setHeight(getStatusBarHeight());
        TextView titleView = bar.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        ImageView back = bar.findViewById(R.id.img_start);
        back.setImageResource(R.mipmap.arrow_left);
        back.setOnClickListener(v -> activity.finish());
    }

    /**
     * Opens a material in VideoActivity behind the pay gate: with the pay switch "1", no token
     * leads to LoginActivity and a token without the member flag "1" to VipActivity.
     */
    public static void openVideo(Activity activity, String id) {
        if (getPaySwitch().equals("1")) {
            // Checks the token saved in shared preferences, not the static token field, so a login
            // from an earlier run still passes this step.
            if (!AppSharedUtil.contains(activity, "token")) {
                ToastUtil.showToast(activity, "请先登录");
                activity.startActivity(new Intent(activity, LoginActivity.class));
                return;
            }
            // memberFlag lives only in memory and starts at "0", so after a restart this step
            // sends the user to VipActivity until a login or a purchase sets it again.
            if (!getMemberFlag().equals("1")) {
                ToastUtil.showToast(activity, "您不是会员");
                activity.startActivity(new Intent(activity, VipActivity.class));
                return;
            }
        }
        // Reached directly when the pay switch is anything other than "1".
        activity.startActivity(new Intent(activity, VideoActivity.class).putExtra("id", id));
    }

    /**
     * Builds the header row from head, which has the keys of the grid's rows, and gives it to
     * the adapter.
     */
    public static void setHeader(RecyclerView recy, CommonlyAdapter adapter, HashMap head, Activity activity) {
        // Inflating with recy as parent but without attaching gives the header the list's layout
        // params.
        View header = LayoutInflater.from(activity).inflate(R.layout.recy_list, recy, false);
        ((TextView) header.findViewById(R.id.text1)).setText(String.valueOf(head.get("text1")));
        ((TextView) header.findViewById(R.id.text3)).setText(String.valueOf(head.get("text3")));
        ((TextView) header.findViewById(R.id.text4)).setText(String.valueOf(head.get("text4")));
        Picasso.get().load(String.valueOf(head.get("picture"))).into((ImageView) header.findViewById(R.id.img));
        // A tap on the header goes through the same pay gate as any row.
        header.setOnClickListener(v -> openVideo(activity, String.valueOf(head.get("id"))));
        adapter.setHeaderView(header);
    }
}
