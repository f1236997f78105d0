/*
 * Buys VIP membership for the token saved at login. A tap sends that token to the member endpoint.
 * On success the first Bean's member flag and expiry time go into MyApplication and the page
 * closes; otherwise the answer stays on the page in the result text.
 */
package com.lanrilia.gobang.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.tools.AppSharedUtil;
import com.lanrilia.gobang.tools.Bean;
import com.lanrilia.gobang.tools.NetworkRequestInterface;
import com.lanrilia.gobang.tools.ToastUtil;

import java.util.ArrayList;

/**
 * The VIP offer. Buying asks the server's billing to open membership for the stored token and
 * shows its answer.
 */
public class VipActivity extends AppCompatActivity {
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        MyApplication.setTitleBar(this, R.id.vip_include, "开通会员");
        result = findViewById(R.id.vip_result);
        findViewById(R.id.vip_buy).setOnClickListener(view -> buy());
    }

    private void buy() {
        NetworkRequestInterface.getInterface().setUrl("/app/member/openMember")
                .addData("app_sso_token", AppSharedUtil.get(this, "token", ""))
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        // Updating the flag in memory lets openVideo's member check pass at once,
                        // with no new login.
                        MyApplication.setMemberFlag(list.get(0).getMemberFlag());
                        MyApplication.setVipExpirationTime(list.get(0).getVipExpirationTime());
                        ToastUtil.showToast(VipActivity.this, "开通成功");
                        finish();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // Failures are written into the page rather than shown as a toast, so the
                        // message stays visible after a failed purchase.
                        result.setText(msg);
                    }

                    @Override
                    public void onError() {
                        result.setText("请求失败,请稍后重试!");
                    }
                }).requestData();
    }
}
