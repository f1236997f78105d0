/*
 * Shows one remote image under a title bar, with both the image URL and the title taken from the
 * Intent that opened the activity. onCreate reads the extras first, then runs the Basics steps in
 * a fixed order. Those steps look up the views, fill in the title and back arrow, make the arrow
 * close the screen, and finally ask Picasso to load the image into the ImageView.
 */
package com.lanrilia.gobang.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilia.gobang.Basics;
import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.squareup.picasso.Picasso;

public class ImgActivity extends AppCompatActivity implements Basics {
    private LinearLayout layout;
    private TextView topView, title;
    private ImageView quit, img;
    private String url, titletext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.setTranslucentStatus(this);
        changStatusIconCollor(true);
        setContentView(R.layout.activity_img);
        // Both extras are read only when "url" is present; otherwise url and titletext stay null
        // and the title shows empty.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            titletext = getIntent().getStringExtra("title");
        }
        // Order matters here: initView needs the layout set above, and AdjustmentUI needs both the
        // found views and titletext.
        initView();
        AdjustmentUI();
        setClick();
        requestData();
    }

    @Override
    public void initView() {
        layout = findViewById(R.id.img_include);
        // The bar's views live inside the included layout, so they are looked up through layout
        // and not the activity root.
        topView = layout.findViewById(R.id.topView);
        title = layout.findViewById(R.id.title);
        quit = layout.findViewById(R.id.img_start);
        img = findViewById(R.id.img);
        title.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void AdjustmentUI() {
        // Sizing this spacer to the status bar height pushes the bar's content below the status
        // bar area.
        topView.setHeight(MyApplication.getStatusBarHeight());
        title.setText(titletext);
        quit.setImageResource(R.mipmap.arrow_left);
    }

    @Override
    public void setClick() {
        quit.setOnClickListener(view -> finish());
    }

    @Override
    public void requestData() {
        // Picasso loads asynchronously and sets the image on img once it arrives, so onCreate does
        // not wait for the download.
        Picasso.get().load(url).into(img);
    }

    /**
     * On API 23 and later this sets or clears the light-status-bar flag, where true gives dark
     * icons; earlier versions are left unchanged. Reading the current flags and changing only this
     * bit keeps the other system UI flags intact.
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
