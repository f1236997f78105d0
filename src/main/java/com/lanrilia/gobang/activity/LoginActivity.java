/*
 * Signs in with the phone number and password typed on the page. A tap trims the phone number,
 * stops on an empty one, and posts both values to the login endpoint through the
 * NetworkRequestInterface builder. On success the first Bean's token is written to shared
 * preferences, where openVideo and VipActivity look for it, and the user fields in MyApplication
 * are filled before the page closes. A server-side refusal shows the server's message, and a
 * failed request shows a fixed retry message.
 */
package com.lanrilia.gobang.activity;

import android.os.Bundle;
import android.widget.EditText;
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
 * Signs in with a phone number and a password, stores the token and fills the user fields.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.setTitleBar(this, R.id.login_include, "登录");
        phone = findViewById(R.id.login_phone);
        password = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(view -> login());
    }

    private void login() {
        // Only the phone number is trimmed and checked; the password is sent exactly as typed,
        // even when it is empty.
        String number = phone.getText().toString().trim();
        if (number.isEmpty()) {
            ToastUtil.showToast(this, "请输入手机号");
            return;
        }
        // The builder collects the URL, the form fields and the callbacks first; nothing is sent
        // until requestData at the end of the chain.
        NetworkRequestInterface.getInterface().setUrl("/app/sso/login")
                .addData("phonenumber", number)
                .addData("password", password.getText().toString())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        Bean bean = list.get(0);
                        // Saved to shared preferences as well as memory, because openVideo's login
                        // check and VipActivity's purchase read it from there.
                        AppSharedUtil.put(LoginActivity.this, "token", bean.getToken());
                        MyApplication.setToken(bean.getToken());
                        MyApplication.setUserName(bean.getUserName());
                        // Sets the member flag that openVideo compares with "1", so a member can
                        // open videos straight after login.
                        MyApplication.setMemberFlag(bean.getMemberFlag());
                        MyApplication.setVipExpirationTime(bean.getVipExpirationTime());
                        MyApplication.setPhonenumber(bean.getPhonenumber());
                        ToastUtil.showToast(LoginActivity.this, "登录成功");
                        // Closing the page returns the user to the screen that opened it.
                        finish();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // Shows the server's own message; the code is not used.
                        ToastUtil.showToast(LoginActivity.this, msg);
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(LoginActivity.this, "登录失败,请稍后重试!");
                    }
                }).requestData();
    }
}
