/*
 * Plays one material's preview video. Below the player it shows a horizontal episode strip for the
 * material's scene and a two-column grid of recommended items, and it records favourites and watch
 * history in LitePal. materialId is the shared key: it starts from the "id" intent extra, drives
 * every request and every database query, and is replaced when the user picks another item.
 * requestData fills the header, saves history and starts playback, then getAnthology rebuilds the
 * episode strip and calls getRecommended. A pick from either list passes the membership checks,
 * changes materialId and runs againGetData, which repeats that chain for the new item.
 */
package com.lanrilia.gobang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lanrilia.gobang.Basics;
import com.lanrilia.gobang.Csj;
import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.adapter.AnthologyVerticalAdapder;
import com.lanrilia.gobang.adapter.CommonlyAdapter;
import com.lanrilia.gobang.sql.Collection;
import com.lanrilia.gobang.sql.History;
import com.lanrilia.gobang.tools.AppSharedUtil;
import com.lanrilia.gobang.tools.Bean;
import com.lanrilia.gobang.tools.NetworkRequestInterface;
import com.lanrilia.gobang.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * The overridden initView, setClick, AdjustmentUI and requestData come from Basics, and onCreate
 * calls them in that order.
 */
public class VideoActivity extends AppCompatActivity implements Basics {

    private String TAG = "VideoActivity";
    private TTFullScreenVideoAd mttFullVideoAd;
    private RecyclerView recy, recommended;
    private VideoView mVideoView;
    private StandardVideoController controller;
    private TextView hits, title, materialName, sc;
    private ImageView quit, scImg;
    private LinearLayout scBut;


    /**
     * These are parallel lists filled by getAnthology: materialIdList holds episode ids, and
     * numList holds their 1-based labels at the same index.
     */
    private ArrayList materialIdList;
    private ArrayList numList;

    /**
     * formatter and curDate produce the time text stored in Collection and History rows.
     */
    private SimpleDateFormat formatter;
    private Date curDate;


    //从上一页面接受的数据
    private String materialId;
    //获取到的数据
    private String scenesAbbreviation, scenesName, name, img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before setContentView, because Android
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Intent intent = getIntent();
        //根据上一个页面获取跳转到视频播放页面
        if (intent.hasExtra("id")) {
            materialId = intent.getStringExtra("id");
        }
        initView();
        setClick();
        // AdjustmentUI only runs refreshSC, so the favourite button reflects the starting
        // materialId before any data arrives.
        AdjustmentUI();
        requestData();
        formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        // Taken again before each favourite or history write, so each row carries the moment it was
        // written.
        curDate = new Date(System.currentTimeMillis());//获取当前时间


        // 加载广告
        if (MyApplication.getAdvertisingSwitch().equals("1")) {
            // The same advertising gate as elsewhere: cp runs only when the switch reads "1" and
            // the user is not VIP.
            if (!MyApplication.isVIP()) {
               new Csj().cp(VideoActivity.this);
            }
        }
    }

    @Override
    public void initView() {
        recy = findViewById(R.id.recy_course);
        recommended = findViewById(R.id.recy_Recommended);
        mVideoView = findViewById(R.id.player);
        hits = findViewById(R.id.hits);
        materialName = findViewById(R.id.material_name);
        title = findViewById(R.id.video_title);
        scBut = findViewById(R.id.layout_sc);
        sc = findViewById(R.id.video_sc);
        scImg = findViewById(R.id.video_sc_img);
        quit = findViewById(R.id.quit);


        // The lists are created here so that getAnthology can clear and refill them on each load.
        materialIdList = new ArrayList();
        numList = new ArrayList();


        // A single controller instance is reused across videos; setController attaches it again
        // after each setUrl.
        controller = new StandardVideoController(this);
        // Adds the library's default control components with an empty title, in non-live mode.
        controller.addDefaultControlComponent("", false);
    }

    @Override
    public void AdjustmentUI() {
        refreshSC();
    }

    @Override
    public void setClick() {
        // The back arrow finishes the activity directly, without going through onBackPressed, so
        // the player's own back handling is skipped.
        quit.setOnClickListener((view) -> {
            finish();
        });
        scBut.setOnClickListener((view) -> {
            // The button toggles the favourite: with no row for materialId it inserts one,
            // otherwise it deletes every row with that id, then refreshSC redraws the button from
            // the database.
            List<Collection> collectionList = LitePal.where("ids = ?", materialId).find(Collection.class);
            for (Collection row : collectionList) {
                Log.i(TAG, "onClick: " + row.getIds());
            }
            if (collectionList.size() == 0) {
                //执行添加动作
                curDate = new Date(System.currentTimeMillis());
                Collection collection = new Collection();
                collection.setIds(materialId);
                collection.setName(name);
                collection.setImg(img);
                collection.setTime(formatter.format(curDate));
                //判断数据是否添加成功
                if (collection.save()) {
                    Toast.makeText(MyApplication.getContext(),"收藏成功",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getContext(),"收藏失败",Toast.LENGTH_SHORT).show();
                }
            } else {
                // deleteAll removes every matching row, so duplicates under the same id are
                // cleared together.
                LitePal.deleteAll(Collection.class, "ids = ?", materialId);
                Toast.makeText(MyApplication.getContext(),"取消收藏",Toast.LENGTH_SHORT).show();
            }
            refreshSC();
        });
    }

    @Override
    public void requestData() {
        // Fetches the material's details; onSuccess expects at least one Bean and reads only the
        // first.
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialInfo")
                .addData("materialId", materialId)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        Bean bean = list.get(0);
                        hits.setText(bean.getMaterialClickVolume() + " 人观看");
                        scenesAbbreviation = bean.getScenesAbbreviation();
                        scenesName = bean.getScenesName();
                        name = bean.getMaterialName();
                        materialName.setText(name);
                        title.setText(scenesName);
                        img = bean.getMaterialCover();
                        // The name and img fields must be set before saveHistory, because a new
                        // History row copies them.
                        saveHistory();
                        setController(bean.getMaterialPreview());
                        // getAnthology needs scenesAbbreviation, which is assigned above, so it is
                        // called last.
                        getAnthology();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this,msg);
                        // On failure the controller is still attached with an empty URL, so the
                        // player shows its controls even without a video.
                        setController("");
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(VideoActivity.this,"请求错误，请稍后重试！");
                        setController("");
                    }
                }).requestData();

    }

    /**
     * Sets the source, attaches the shared controller and starts playback, in that order.
     */
    public void setController(String url) {
        mVideoView.setUrl(url);
        mVideoView.setVideoController(controller); //设置控制器
        mVideoView.start();
    }

    /**
     * 获取选集列表
     */
    private void getAnthology() {
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList")
                .addData("scenesAbbreviation", scenesAbbreviation)
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        // Both lists are cleared first because this method runs again after each
                        // switch; otherwise episodes would pile up. For a three-item result, ids
                        // become [a, b, c] and labels "1", "2", "3".
                        materialIdList.clear();
                        numList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            Bean bean = list.get(i);
                            materialIdList.add(bean.getMaterialId());
                            numList.add(i + 1 + "");
                        }
                        // The recommended grid is loaded only after the episode list succeeds, so
                        // a failure here leaves the grid unchanged.
                        getRecommended();
                        // The current materialId is passed in as the adapter's selected id.
                        setRecyData(materialIdList, materialId, numList);
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this,msg);
                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();

    }

    /**
     * 获取推荐列表
     */
    private void getRecommended() {
        // Recommendations always come from the fixed scene abbreviation "gjjc", not from the
        // current material's scene.
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList")
                .addData("scenesAbbreviation", "gjjc")
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {

                        // The adapter receives five parallel lists keyed by "id", "text1",
                        // "picture", "text3" and "text4", so index i in each list describes the
                        // same item.
                        HashMap<String, ArrayList<String>> map = new HashMap<>();
                        ArrayList<String> id = new ArrayList<>();
                        ArrayList<String> text1 = new ArrayList<>();
                        ArrayList<String> picture = new ArrayList<>();
                        ArrayList<String> text3 = new ArrayList<>();
                        ArrayList<String> text4 = new ArrayList<>();


                        // At most the first four items are taken, filling two rows of the
                        // two-column grid.
                        for (int i = 0; i < Math.min(4, list.size()); i++) {
                            Bean bean = list.get(i);
                            id.add(bean.getMaterialId());
                            picture.add(bean.getMaterialCover());
                            text1.add(bean.getMaterialName());
                            text3.add(bean.getMaterialClickVolume());
                            // text4 is a random integer from 2000 to 11999: Math.random() lies in
                            // [0, 1), so 0.5 gives 0.5 × 10000 + 2000 = 7000.
                            text4.add((int) (Math.random() * 10000 + 2000) + "");
                        }

                        map.put("id", id);
                        map.put("text1", text1);
                        map.put("picture", picture);
                        map.put("text3", text3);
                        map.put("text4", text4);

                        CommonlyAdapter adapter = new CommonlyAdapter(MyApplication.getContext(), map, R.layout.recy_list);
                        // spanCount 2 sets two columns.
                        GridLayoutManager layoutManager = new GridLayoutManager(MyApplication.getContext(), 2);

                        recommended.setLayoutManager(layoutManager);  // 设置布局管理器layoutManager
                        recommended.setItemAnimator(new DefaultItemAnimator());

                        // Nested scrolling is turned off so the grid scrolls with the page rather
                        // than on its own.
                        recommended.setNestedScrollingEnabled(false);

                        recommended.setAdapter(adapter);
                        adapter.setOnItemClickListener((data) -> {
                            String pickedId = data.get("id").toString();
                            // Picking the item that is already playing does nothing.
                            if (pickedId.equals(materialId)) {
                                return;
                            }

                            // With the pay switch at "1", a switch needs a stored "token" and a
                            // member flag of "1"; a missing token sends the user to LoginActivity,
                            // and a non-member to VipActivity, leaving materialId unchanged.
                            if (MyApplication.getPaySwitch().equals("1")) {
                                //会员功能开启
                                if (AppSharedUtil.contains(MyApplication.getContext(), "token")) {
                                    if (MyApplication.getMemberFlag().equals("1")) {
                                        // The adapter's mid and materialId are both updated before
                                        // againGetData, which reads materialId.
                                        adapter.mid = pickedId;
                                        materialId = pickedId;
                                        againGetData();
                                    } else {
                                        ToastUtil.showToast(VideoActivity.this,"您不是会员");
                                        Intent intent = new Intent(VideoActivity.this, VipActivity.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    ToastUtil.showToast(VideoActivity.this,"请先登录");
                                    Intent intent = new Intent(VideoActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                //会员功能关闭
                                adapter.mid = pickedId;
                                materialId = pickedId;
                                againGetData();
                            }

                        });
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this,msg);
                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();

    }

    /**
     * 通过传进来的集合，刷新RecyclerView的内容
     */
    private void setRecyData(ArrayList data, String id, ArrayList numList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        AnthologyVerticalAdapder anthologyVerticalAdapder = new AnthologyVerticalAdapder(MyApplication.getContext(), numList, data, MyApplication.getPaySwitch(), id);
        // The click is ignored when the tapped id is the one already playing; otherwise the same
        // login and membership rules as the recommended grid apply.
        anthologyVerticalAdapder.setOnItemClickListener((episodeId, position) -> {
            if (episodeId.equals(materialId)) {
                return;
            }

            if (MyApplication.getPaySwitch().equals("1")) {
                //会员功能开启
                if (AppSharedUtil.contains(MyApplication.getContext(), "token")) {
                    if (MyApplication.getMemberFlag().equals("1")) {
                        anthologyVerticalAdapder.mid = episodeId;
                        materialId = episodeId;
                        againGetData();
                    } else {
                        ToastUtil.showToast(VideoActivity.this,"您不是会员");
                        // Inside a lambda, this refers to the VideoActivity, so it works as the
                        // Intent context here.
                        Intent intent = new Intent(this, VipActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showToast(VideoActivity.this,"请先登录");
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            } else {
                //会员功能关闭
                anthologyVerticalAdapder.mid = episodeId;
                materialId = episodeId;
                againGetData();
            }
        });
        recy.setAdapter(anthologyVerticalAdapder);
        recy.setLayoutManager(layoutManager);  // 设置布局管理器layoutManager
        recy.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 重新获取数据
     */
    private void againGetData() {
        // Repeats requestData for the new materialId. It also refreshes the favourite button,
        // because that state is per id, and it releases the current player before the new URL is
        // set; failures are ignored and nothing is changed.
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialInfo")
                .addData("materialId", materialId)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        Bean bean = list.get(0);
                        hits.setText(bean.getMaterialClickVolume() + " 人观看");
                        scenesAbbreviation = bean.getScenesAbbreviation();
                        scenesName = bean.getScenesName();
                        name = bean.getMaterialName();
                        materialName.setText(name);
                        title.setText(scenesName);
                        img = bean.getMaterialCover();
                        refreshSC();
                        saveHistory();
                        mVideoView.release();
                        setController(bean.getMaterialPreview());
                        // Rebuilding the episode list also reloads the recommended grid through
                        // getRecommended.
                        getAnthology();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {

                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }

    /**
     * 将当前视频添加到观看历史中
     */
    private void saveHistory() {
        // The time is refreshed so that a replay moves the history entry's time to now.
        curDate = new Date(System.currentTimeMillis());
        try {
            History history = new History();
            List<History> historyList = LitePal.where("ids = ?", materialId).find(History.class);
            // An existing entry only has its time updated through updateAll, because time is the
            // only field set on this History object; a new entry gets the id, name, image and
            // time.
            if (historyList.size() > 0) {
                //执行修改动作
                history.setTime(formatter.format(curDate));
                history.updateAll("ids = ?", materialId);
            } else {
                //执行添加动作
                history.setIds(materialId);
                history.setName(name);
                history.setImg(img);
                history.setTime(formatter.format(curDate));
                history.save();
            }
        } catch (Exception e) {
            // Database errors are logged and swallowed, so playback setup in the caller still
            // runs.
            Log.e(TAG, "saveHistory: ", e);
        }
    }

    private void refreshSC() {
        List<Collection> collectionList = LitePal.where("ids = ?", materialId).find(Collection.class);
        // Any row with the current id counts as favourited; the icon, text and colour switch
        // together.
        if (collectionList.size() > 0) {
            scImg.setImageResource(R.mipmap.issc);
            sc.setText("已收藏");
            sc.setTextColor(Color.parseColor("#3690F4"));
        } else {
            scImg.setImageResource(R.mipmap.sc);
            sc.setText("收藏");
            sc.setTextColor(Color.parseColor("#999999"));

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page-end and pause calls here pair with onResume's page-start and resume calls,
        // which keeps the analytics page named "MainScreen" balanced.
        MobclickAgent.onPageEnd("MainScreen");
        MobclickAgent.onPause(this);
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Fullscreen is re-applied on every resume, not just once in onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MobclickAgent.onPageStart("MainScreen");   // （仅有在该Activity中才能统计到的）自定义页面名称
        mVideoView.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when the player reports it did not consume the press
        // itself.
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed, so it no longer holds the video.
        mVideoView.release();
    }
}
