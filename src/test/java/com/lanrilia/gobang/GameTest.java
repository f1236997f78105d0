/*
 * Each test gets a fresh GameActivity, lays the board view out 750 px square and keeps the array
 * from getChessArray, writing stones straight into it before tapping, so the tests depend on that
 * array being the one the view plays on; 0 is empty, 1 white, 2 black. Taps are lone ACTION_UP
 * events at cell centres, and the AI's answers are awaited by polling the main looper.
 */
package com.lanrilia.gobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrilia.gobang.activity.GameActivity;
import com.lanrilia.gobang.game.FiveChessView;
import com.lanrilia.gobang.game.MusicService;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Games against the AI through GameActivity, as MainFragment3 opens it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Rule
    public final Host host = new Host();
    private GameActivity game;
    private FiveChessView view;
    private int[][] board;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = game.findViewById(R.id.five_chess_view);
        // 750 px over 15 cells makes every cell 50 px, the spacing tap() uses.
        view.layout(0, 0, 750, 750);
        board = view.getChessArray();
    }

    private void touch(float px, float py) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
    }

    private void tap(int x, int y) {
        // Cell (4, 0) maps to pixel (225, 25), the centre of that cell.
        touch(x * 50 + 25, y * 50 + 25);
    }

    private int stones() {
        int n = 0;
        for (int[] column : board) for (int chess : column) if (chess != 0) n++;
        return n;
    }

    /** Waits for the AI's answer: n stones on the board and the user's turn shown. */
    private void awaitUserTurn(int n) throws InterruptedException {
        // The indicator must be visible as well as the count reached, so the test goes on only
        // once the turn is back with the user.
        Host.idleUntil(() -> stones() == n && game.findViewById(R.id.user_think_iv).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void fiveBlackStonesWinForTheUserAndScoreAndTouchesOffTheBoardPlaceNothing() {
        for (int x = 0; x < 4; x++) board[x][0] = 2;
        // y = -20 lies above the board; the next line shows no stone lands in the nearest cell.
        touch(4 * 50 + 25, -20);
        assertEquals(0, board[4][0]);
        tap(4, 0);
        assertEquals("黑棋胜利！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(R.id.user_score_tv));
        assertEquals("0", text(R.id.ai_score_tv));
        tap(9, 9);
        assertEquals(0, board[9][9]);
    }

    @Test
    public void theAiCompletesItsOwnFiveBeforeBlocking() throws Exception {
        // White gets 0..3 on row 0 and black 0..3 on row 5, so after the tap the AI must pick
        // between winning at (4, 0) and blocking at (4, 5).
        for (int x = 0; x < 4; x++) {
            board[x][0] = 1;
            board[x][5] = 2;
        }
        board[5][5] = 0;
        tap(10, 14);
        Host.idleUntil(() -> board[4][0] == 1);
        Host.idleUntil(() -> "白棋胜利！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(R.id.ai_score_tv));
    }

    @Test
    public void theAiBlocksTheUsersFour() throws Exception {
        board[0][5] = board[1][5] = board[2][5] = 2;
        board[7][7] = board[9][9] = board[11][3] = 1;
        tap(3, 5);
        // Six stones set up, plus the tap and the AI's answer, make 8.
        awaitUserTurn(8);
        assertEquals(1, board[4][5]);
    }

    @Test
    public void aFullBoardWithoutFiveIsADraw() {
        for (int x = 0; x < 15; x++)
            for (int y = 0; y < 15; y++) board[x][y] = (x + 2 * y) % 4 < 2 ? 1 : 2;
        // (2, 0) is a black cell, since (2 + 0) mod 4 = 2, so the user's tap refills it and
        // completes the board.
        board[2][0] = 0;
        tap(2, 0);
        assertEquals("平局！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(R.id.user_score_tv));
    }

    @Test
    public void undoTakesBackTheUsersMoveAndTheAnswerAndThenHasNothing() throws Exception {
        tap(7, 7);
        awaitUserTurn(2);
        game.findViewById(R.id.game_repentance).performClick();
        assertEquals(0, stones());
        game.findViewById(R.id.game_repentance).performClick();
        assertEquals("没有可以悔的棋", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playingWhiteLetsTheAiOpenOnceAlsoAfterARestart() throws Exception {
        game.findViewById(R.id.choose_white).performClick();
        awaitUserTurn(1);
        // Waiting again after a pause shows the AI added no second opening stone in the meantime.
        Thread.sleep(100);
        awaitUserTurn(1);
        assertEquals(2, board[7][7]);
        tap(6, 6);
        awaitUserTurn(3);
        game.findViewById(R.id.game_restart).performClick();
        awaitUserTurn(1);
        Thread.sleep(100);
        awaitUserTurn(1);
        game.findViewById(R.id.game_repentance).performClick();
        assertEquals(1, stones());
    }

    @Test
    public void theMusicSwitchStopsAndStartsTheService() {
        SwitchButton music = game.findViewById(R.id.music);
        assertTrue(music.isChecked());
        while (shadowOf(game).getNextStartedService() != null) ;
        music.setChecked(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shadowOf(game).getNextStartedService().getIntExtra("start", -2));
        music.setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent play = shadowOf(game).getNextStartedService();
        assertEquals(1, play.getIntExtra("start", -2));
        // The play intent starts a real service instance, then -1 must release the player and call
        // stopSelf.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
        service.withIntent(new Intent().putExtra("start", -1)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
