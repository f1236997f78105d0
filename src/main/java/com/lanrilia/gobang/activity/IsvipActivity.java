/*
 * Membership screen that shows the user's name, the VIP expiry time and a four-column grid of
 * privilege texts. The privilege list starts empty and is filled by loadPrivilege from a network
 * request. That list is kept in privilegeList, which the expand arrow's click handler reads later.
 * Each click flips open and rebuilds the grid with either every privilege or only the first four.
 * Analytics page timing starts in onResume and ends in onPause.
 */
package com.lanrilia.gobang.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.adapter.CommonlyAdapter;
import com.lanrilia.gobang.tools.Bean;
import com.lanrilia.gobang.tools.NetworkRequestInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class IsvipActivity extends AppCompatActivity {
    private String TAG = "MemberingActivity";
    // 上下文
    private Context context;
    private TextView userName, vipTime;
    private ImageView vip_open;
    private boolean open = false;
    private RecyclerView recyclerView;
    /**
     * Raw list of privilege strings; each successful load replaces it with a new list rather than
     * changing it in place.
     */
    private ArrayList privilegeList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isvip);
        context = this;
        // Starting with an empty list means a click that comes before the response builds an empty
        // grid instead of failing.
        privilegeList = new ArrayList();
        recyclerView = findViewById(R.id.recyclerView);
        userName = findViewById(R.id.user_name);
        vipTime = findViewById(R.id.vip_time);
        userName.setText(MyApplication.getUserName());
        vipTime.setText("VIP有效期至: "+MyApplication.getVipExpirationTime());
        vip_open = findViewById(R.id.vip_open);
        vip_open.setOnClickListener(view -> {
            open = !open;
            // The adapter gets the same list under "id" and "text1", so each cell's id and text
            // are the same string.
            HashMap<String,ArrayList<String>> map = new HashMap<>();
            if (open) {
                vip_open.setImageResource(R.mipmap.vip_arrow_up);
                map.put("id",privilegeList);
                map.put("text1",privilegeList);
            } else {
                vip_open.setImageResource(R.mipmap.vip_arrow_down);
                // For example, six privileges keep items 0 to 3, while two privileges keep both,
                // because the loop bound is min(4, size).
                ArrayList list = new ArrayList();
                // show at most the first four privileges when collapsed
                for (int i = 0; i < Math.min(4, privilegeList.size()); i++) {
                    list.add(privilegeList.get(i));
                }
                map.put("id",list);
                map.put("text1",list);
            }
            // A new adapter and layout manager are created on every click; the previous adapter is
            // not updated.
            CommonlyAdapter adapter = new CommonlyAdapter(context,map,R.layout.recy_vip);
            GridLayoutManager manager = new GridLayoutManager(context,4);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Taps on privilege cells do nothing.
            adapter.setOnItemClickListener(item -> {
            });
        });
        loadPrivilege();
    }
    public void closePage(View v){
        finish();
    }

    // 接口函数回调
    private void loadPrivilege() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getMemberJurisdiction")
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> mbeans) {
                        HashMap<String,ArrayList<String>> map = new HashMap<>();
                        // Four default texts fill slots 0 to 3, so server data can override them
                        // by position.
                        privilegeList = new ArrayList();
                        privilegeList.add("去广告");
                        privilegeList.add("专属客服");
                        privilegeList.add("全功能随意用");
                        privilegeList.add("功能持续更新");
                        // Bean i with non-empty content replaces default i when i < 4 and is
                        // appended otherwise; empty content keeps the default in that slot or adds
                        // nothing. Example: six beans where bean 2 is empty give server, server,
                        // default, server, then beans 4 and 5, for six items.
                        for (int i=0;i<mbeans.size();i++){
                            Bean bean = mbeans.get(i);
                            if(!bean.getContent().equals("")) {
                                if (i<4){
                                    privilegeList.set(i,bean.getContent());
                                } else {
                                    privilegeList.add(bean.getContent());
                                }
                            }
                        }
                        // This first fill shows every privilege; the first arrow click sets open
                        // to true and still shows all of them, so trimming to four happens on the
                        // second click.
                        map.put("id",privilegeList);
                        map.put("text1",privilegeList);
                        CommonlyAdapter adapter = new CommonlyAdapter(context,map,R.layout.recy_vip);
                        GridLayoutManager manager = new GridLayoutManager(context,4);
                        manager.setOrientation(GridLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(item -> {
                        });
                    }

                    // Abnormal responses and request errors leave the current grid unchanged and
                    // show no message.
                    @Override
                    public void onAbnormal(String failError, String cause) {
                    }

                    @Override
                    public void onError() {
                    }
                })
                .requestData();
    }

    /**
     * Shows msg.obj as a short toast; obj must be non-null because toString is called on it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This call pairs with onPageEnd in onPause, so the page is timed between them under the
        // name "MainScreen".
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}
