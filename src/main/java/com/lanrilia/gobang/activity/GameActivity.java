/*
 * Runs a gobang game between the user and a computer opponent by connecting a FiveChessView board
 * to an AI object that is built over the same chess array the view exposes. Turns pass back and
 * forth through callbacks. The view reports ChangeGamer after the user moves, and aiAtTheBell
 * hands control back: it redraws, checks for a finished game and returns the turn to the user. The
 * colour buttons, restart and undo reset or roll back the board. The music switch and the
 * lifecycle methods send a "start" code to MusicService to control the music.
 */
package com.lanrilia.gobang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lanrilia.gobang.Csj;
import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.game.AI;
import com.lanrilia.gobang.game.AICallBack;
import com.lanrilia.gobang.game.FiveChessView;
import com.lanrilia.gobang.game.GameCallBack;
import com.lanrilia.gobang.game.MusicService;
import com.lanrilia.gobang.tools.ToastUtil;
import com.suke.widget.SwitchButton;

public class GameActivity extends AppCompatActivity implements GameCallBack, AICallBack, View.OnClickListener {
    private String TAG = "GameActivity";
    private FiveChessView fiveChessView;
    private AI ai;

    private TextView userScoreTv, aiScoreTv, userTimeIv, aiTimeIv, white, black,topView,title;
    private ImageView userChessIv, aiChessIv,mreturn;
    /**
     * Remembers the music switch so that onResume restarts music only if the user left it on; it
     * starts as true, so music plays by default.
     */
    private boolean playMusic = true;

    private SwitchButton music;

    private boolean mHasShowDownloadActive = false;
    private TTFullScreenVideoAd mttFullVideoAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        MainActivity.setTranslucentStatus(this);
        MyApplication.changStatusIconCollor(this, true);
        initViews();
        // The AI receives the array returned by getChessArray, so both sides work on one board; it
        // must be built after initViews has found fiveChessView.
        ai = new AI(fiveChessView.getChessArray(), this);
        // Each session starts with the user moving first: the user gets piece value 2 with the
        // black icon, the AI gets value 1, and the user's thinking indicator is shown.
        changeUI(true);
        // Every chapin call in this class sits behind the same gate: it runs only when the
        // advertising switch reads "1" and the user is not VIP.
        if (MyApplication.getAdvertisingSwitch().equals("1")) {
            if (!MyApplication.isVIP()) {
                Log.i(TAG, "onCreateView: 加载广告");
                chapin();
            }
        }
    }

    private void initViews() {
        // topView, title and the back arrow live inside the included header layout, so they are
        // found through game_include rather than at the top level.
        topView=findViewById(R.id.game_include).findViewById(R.id.topView);
        title=findViewById(R.id.game_include).findViewById(R.id.title);
        mreturn=findViewById(R.id.game_include).findViewById(R.id.img_start);
        // Sizing topView to the status bar height keeps the header below the translucent status
        // bar set in onCreate.
        topView.setHeight(MyApplication.getStatusBarHeight());
        title.setText("五子棋对弈");
        title.setTypeface(Typeface.DEFAULT_BOLD);
        mreturn.setImageResource(R.mipmap.arrow_left);
        mreturn.setOnClickListener((view)->{finish();});
        fiveChessView = findViewById(R.id.five_chess_view);
        // Registering this activity as the board's callback is what routes GameOver and
        // ChangeGamer here.
        fiveChessView.setCallBack(this);

        userScoreTv = findViewById(R.id.user_score_tv);
        aiScoreTv = findViewById(R.id.ai_score_tv);
        userChessIv = findViewById(R.id.user_chess_iv);
        aiChessIv = findViewById(R.id.ai_chess_iv);
        userTimeIv = findViewById(R.id.user_think_iv);
        aiTimeIv = findViewById(R.id.ai_think_iv);

        white = findViewById(R.id.choose_white);
        white.setOnClickListener(this);

        black = findViewById(R.id.choose_black);
        black.setOnClickListener(this);
        music = findViewById(R.id.music);

        // Each toggle stores its state in playMusic and sends MusicService "start" 1 when switched
        // on and 0 when switched off; onStop and onDestroy reuse the same extra key.
        music.setOnCheckedChangeListener((view, isChecked) -> {
            // 无论切换要执行什么，都要调用service
            playMusic=isChecked;
            Log.i(TAG, "initViews: " + isChecked);
            Intent intent = new Intent(GameActivity.this, MusicService.class);
            if (isChecked) {
                intent.putExtra("start", 1);
            } else {
                intent.putExtra("start", 0);
            }
            startService(intent);
        });
        findViewById(R.id.game_restart).setOnClickListener(this);
        findViewById(R.id.game_repentance).setOnClickListener(this);
    }

    @Override
    public void GameOver(int result) {
        // Scores are refreshed on every result before the toast; a result other than 101, 102 or
        // 103 still updates the scores but shows no message.
        updateWinInfo();
        switch (result) {
            case 101:
                showToast("白棋胜利！");
                break;
            case 102:
                showToast("黑棋胜利！");
                break;
            case 103:
                showToast("平局！");
                break;
        }
    }

    private void updateWinInfo() {
        userScoreTv.setText(fiveChessView.getUserScore() + " ");
        aiScoreTv.setText(fiveChessView.getAiScore() + " ");
    }

    @Override
    public void ChangeGamer(boolean user) {
        // Called after the user's move: the AI is asked to take its turn, and the thinking
        // indicators swap so that only the AI's is visible.
        ai.aiBout();
        aiTimeIv.setVisibility(View.VISIBLE);
        userTimeIv.setVisibility(View.INVISIBLE);
    }

    private void showToast(String s) {
        ToastUtil.showToast(GameActivity.this,s);
    }

    @Override
    public void aiAtTheBell() {
        // runOnUiThread keeps the redraw and the indicator changes on the UI thread, whichever
        // thread delivers this callback; the game-over check runs before the user is given the
        // turn.
        runOnUiThread(() -> {
            fiveChessView.postInvalidate();
            fiveChessView.checkAiGameOver();
            fiveChessView.setUserBout(true);
            aiTimeIv.setVisibility(View.INVISIBLE);
            userTimeIv.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_black:
                if (MyApplication.getAdvertisingSwitch().equals("1")) {
                    if (!MyApplication.isVIP()) {
                        Log.i(TAG, "onCreateView: 加载广告");
                        chapin();
                    }
                }
                // The side is set before the board is reset, so the restarted game uses the new
                // piece values.
                changeUI(true);
                fiveChessView.resetGame();
                ToastUtil.showToast(GameActivity.this,"已切换至黑棋:先手");
                black.setTextColor(Color.parseColor("#F23A08"));
                black.setBackgroundResource(R.drawable.game_selbut_back);
                white.setTextColor(Color.parseColor("#666666"));
                white.setBackgroundResource(R.drawable.game_but_back);
                break;
            case R.id.choose_white:
                if (MyApplication.getAdvertisingSwitch().equals("1")) {
                    if (!MyApplication.isVIP()) {
                        Log.i(TAG, "onCreateView: 加载广告");
                        chapin();
                    }
                }
                // Choosing white lets the AI open: changeUI(false) gives the user value 1 and the
                // AI value 2, and starts the AI's turn.
                changeUI(false);
                fiveChessView.resetGame();
                ToastUtil.showToast(GameActivity.this,"已切换至白棋:后手");
                white.setTextColor(Color.parseColor("#F23A08"));
                white.setBackgroundResource(R.drawable.game_selbut_back);
                black.setTextColor(Color.parseColor("#666666"));
                black.setBackgroundResource(R.drawable.game_but_back);
                break;
            case R.id.game_repentance:
                // repentance receives this activity, and its boolean result decides whether the
                // gate below is checked at all; a failed undo skips it.
                if (fiveChessView.repentance(GameActivity.this)){
                    if (MyApplication.getAdvertisingSwitch().equals("1")) {
                        if (!MyApplication.isVIP()) {
                            Log.i(TAG, "onCreateView: 加载广告");
                            chapin();
                        }
                    }
                }
                break;
            case R.id.game_restart:
                if (MyApplication.getAdvertisingSwitch().equals("1")) {
                    if (!MyApplication.isVIP()) {
                        Log.i(TAG, "onCreateView: 加载广告");
                        chapin();
                    }
                }
                // Restart keeps the current colour assignment and only clears the board.
                fiveChessView.resetGame();
                break;
        }
    }

    /**
     * For userFirst true the user gets 2 and the AI 1, and the user moves; for false the values
     * swap and setAiChess(2) runs before aiBout, so the AI opens with its new value.
     */
    private void changeUI(boolean userFirst) {
        if (userFirst) {
            fiveChessView.setUserChess(2);
            ai.setAiChess(1);
            fiveChessView.setUserBout(true);
            userChessIv.setImageResource(R.mipmap.black_pot);
            aiChessIv.setImageResource(R.mipmap.white_pot);
            aiTimeIv.setVisibility(View.INVISIBLE);
            userTimeIv.setVisibility(View.VISIBLE);
        } else {
            fiveChessView.setUserChess(1);
            fiveChessView.setUserBout(false);
            ai.setAiChess(2);
            ai.aiBout();
            userChessIv.setImageResource(R.mipmap.white_pot);
            aiChessIv.setImageResource(R.mipmap.black_pot);
            aiTimeIv.setVisibility(View.VISIBLE);
            userTimeIv.setVisibility(View.INVISIBLE);
        }
    }

    private void chapin(){
        // A new Csj is created on every call, and its cp is given this activity.
        new Csj().cp(GameActivity.this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "状态   onResume: ");
        // Music restarts on every resume unless the switch was turned off; this pairs with onStop,
        // which always sends 0.
        if (playMusic) {
            Intent intent = new Intent(GameActivity.this, MusicService.class);
            intent.putExtra("start", 1);
            startService(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "状态   onStop: ");
        // Sends "start" 0 whenever the activity leaves the screen, so music stops until the next
        // onResume.
        Intent close = new Intent(GameActivity.this, MusicService.class);
        close.putExtra("start", 0);
        startService(close);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "状态   onDestroy: ");
        Intent close = new Intent(GameActivity.this, MusicService.class);
        // The code -1 is sent only here, which keeps it apart from the 0 that onStop and the
        // switch send.
        close.putExtra("start", -1);
        startService(close);
    }
}
