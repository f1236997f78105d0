/*
 * Serves several simple pages from one activity, chosen by the "title" intent extra, which also
 * becomes the title bar text. Text pages set the shared text view from string resources, and the
 * settings page formats the version name into its text. The history and favourites pages read
 * every row of their LitePal table into column lists and show them with CommonlyAdapter, while the
 * customer service page loads a picture from the server with a save button. Each case reveals only
 * its own views, so a title that matches no case shows just the title bar.
 */
package com.lanrilia.gobang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.adapter.CommonlyAdapter;
import com.lanrilia.gobang.sql.Collection;
import com.lanrilia.gobang.sql.History;
import com.lanrilia.gobang.tools.SavePicture;
import com.squareup.picasso.Picasso;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pages named by the "title" extra: the texts, the history and favourites lists, and the
 * customer service picture.
 */
public class OtherActivity extends AppCompatActivity {
    /**
     * Column order for addRow: History and Collection rows pass ids, name, img and time in this
     * order, which then fill the keys id, text1, picture and text3.
     */
    private static final String[] KEYS = {"id", "text1", "picture", "text3"};
    /**
     * Column-wise storage: each key maps to a list, and index i of every list together makes row
     * i, so two history rows give two entries in each list.
     */
    private final HashMap<String, ArrayList<String>> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        String title = getIntent().getStringExtra("title");
        MyApplication.setTitleBar(this, R.id.other_include, title);
        TextView text = findViewById(R.id.other_text);
        // The lists must exist before addRow, which calls add on map.get(key) without a null
        // check.
        for (String key : KEYS) {
            map.put(key, new ArrayList<>());
        }
        switch (title) {
            case "用户协议":
                text.setText(R.string.user_agreement);
                break;
            case "隐私条款":
                text.setText(R.string.privacy_policy);
                break;
            case "帮助反馈":
                text.setText(R.string.help_feedback);
                break;
            case "系统设置":
                // The version name fills the format argument of the settings text.
                text.setText(getString(R.string.system_settings, MyApplication.getVersionName()));
                break;
            case "历史记录":
                // where() with no conditions finds every row, in the order LitePal returns them.
                for (History row : LitePal.where().find(History.class)) {
                    addRow(row.getIds(), row.getName(), row.getImg(), row.getTime());
                }
                showRows();
                break;
            case "我的收藏":
                for (Collection row : LitePal.where().find(Collection.class)) {
                    addRow(row.getIds(), row.getName(), row.getImg(), row.getTime());
                }
                showRows();
                break;
            case "联系客服":
                showService();
                break;
        }
    }

    private void addRow(String... values) {
        for (int i = 0; i < KEYS.length; i++) {
            // values must have one entry per key, in KEYS order; a shorter call throws
            // ArrayIndexOutOfBoundsException.
            map.get(KEYS[i]).add(values[i]);
        }
    }

    /** Lists the rows; a tap opens the material behind the pay gate. */
    private void showRows() {
        RecyclerView recy = findViewById(R.id.other_recy);
        recy.setVisibility(View.VISIBLE);
        recy.setLayoutManager(new LinearLayoutManager(this));
        CommonlyAdapter adapter = new CommonlyAdapter(this, map, R.layout.recy_list);
        // Each row opens VideoActivity through the pay gate, using that row's "id" column.
        adapter.setOnItemClickListener(item -> MyApplication.openVideo(this, item.get("id").toString()));
        recy.setAdapter(adapter);
    }

    private void showService() {
        // The image URL is the server_url resource plus a fixed path, and the same URL is handed
        // to SavePicture.
        String url = getString(R.string.server_url) + "/files/service.png";
        ImageView img = findViewById(R.id.other_img);
        img.setVisibility(View.VISIBLE);
        Picasso.get().load(url).into(img);
        View save = findViewById(R.id.other_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(view -> new SavePicture(this, this, url).run());
    }
}
