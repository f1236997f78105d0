/*
 * Draws a 15×15 gomoku board and handles the user's side of play. chessArray is the board that AI
 * receives through getChessArray and writes from its own thread, so every read or write of it here
 * is inside synchronized(chessArray), the same lock AI takes. A tap places the user's stone,
 * records it in moves and, unless the game has ended, passes the turn through
 * callBack.ChangeGamer(false). The AI's stone is picked up later by checkAiGameOver, which finds
 * it because it is missing from moves. Wins and draws go to callBack.GameOver and stop play until
 * resetGame clears the board in place.
 */
package com.lanrilia.gobang.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanrilia.gobang.tools.ToastUtil;

import java.util.ArrayList;

/**
 * The 15×15 board. 1 is white, 2 is black. A tap on an empty point on the user's turn places the
 * user's stone; five or more in a row wins and a full board is a draw.
 */
public class FiveChessView extends View {
    public static final int SIZE = 15;
    /**
     * Indexed as [column][row]; 0 is empty. Only resetGame clears it, and it does so in place, so
     * the reference AI holds stays valid.
     */
    private final int[][] chessArray = new int[SIZE][SIZE];
    /** Every stone on the board, in the order it was placed. */
    private final ArrayList<int[]> moves = new ArrayList<>();
    /**
     * One Paint shared by the grid and the stones; its colour is reset before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GameCallBack callBack;
    /**
     * Black opens, so the user plays black and starts the first game unless setUserChess changes
     * this.
     */
    private int userChess = 2;
    private boolean userBout = true;
    /**
     * Set by checkGameOver and cleared only by resetGame; while true, taps and repentance are
     * refused.
     */
    private boolean gameOver;
    private int userScore, aiScore;

    public FiveChessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int[][] getChessArray() {
        return chessArray;
    }

    public void setCallBack(GameCallBack callBack) {
        this.callBack = callBack;
    }

    public void setUserChess(int userChess) {
        this.userChess = userChess;
    }

    public void setUserBout(boolean userBout) {
        this.userBout = userBout;
    }

    public int getUserScore() {
        return userScore;
    }

    public int getAiScore() {
        return aiScore;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square view, so cell() can use the width for both axes.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    private float cell() {
        // Each point sits in the middle of a cell: a 600 px wide view gives 40 px cells and grid
        // lines from 20 to 580.
        return getWidth() / (float) SIZE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cell();
        paint.setColor(Color.parseColor("#444444"));
        for (int i = 0; i < SIZE; i++) {
            float line = cell * (i + 0.5f);
            canvas.drawLine(cell / 2, line, getWidth() - cell / 2, line, paint);
            canvas.drawLine(line, cell / 2, line, getWidth() - cell / 2, paint);
        }
        synchronized (chessArray) {
            for (int x = 0; x < SIZE; x++) {
                for (int y = 0; y < SIZE; y++) {
                    if (chessArray[x][y] == 0) continue;
                    paint.setColor(chessArray[x][y] == 2 ? Color.BLACK : Color.WHITE);
                    // Stones are drawn at 0.42 of a cell in radius, so neighbouring stones never
                    // touch.
                    canvas.drawCircle(cell * (x + 0.5f), cell * (y + 0.5f), cell * 0.42f, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All events return true so the view gets the whole gesture, but only the finger-up
        // position places a stone.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        // Floor maps a tap to its cell: with 40 px cells, x = 95 gives column 2.
        int x = (int) Math.floor(event.getX() / cell());
        int y = (int) Math.floor(event.getY() / cell());
        // The bounds check matters because the finger can be lifted outside the view, which gives
        // negative or too-large coordinates.
        if (gameOver || !userBout || x < 0 || y < 0 || x >= SIZE || y >= SIZE) return true;
        synchronized (chessArray) {
            // Checked under the lock, so a point the AI has just taken is not overwritten.
            if (chessArray[x][y] != 0) return true;
            chessArray[x][y] = userChess;
            moves.add(new int[]{x, y});
        }
        invalidate();
        // The turn passes to the AI only if this move neither won nor filled the board.
        if (!checkGameOver(x, y, true)) {
            userBout = false;
            callBack.ChangeGamer(false);
        }
        return true;
    }

    /**
     * Takes the AI's new stone into the move list and ends the game if it won or filled the board.
     */
    public void checkAiGameOver() {
        ArrayList<int[]> added = new ArrayList<>();
        synchronized (chessArray) {
            for (int x = 0; x < SIZE; x++) {
                for (int y = 0; y < SIZE; y++) {
                    if (chessArray[x][y] != 0 && !isRecorded(x, y)) {
                        added.add(new int[]{x, y});
                    }
                }
            }
            // Recorded under the lock so moves and the board agree before the next repentance.
            moves.addAll(added);
        }
        invalidate();
        for (int[] move : added) {
            if (checkGameOver(move[0], move[1], false)) break;
        }
    }

    private boolean isRecorded(int x, int y) {
        for (int[] move : moves) {
            if (move[0] == x && move[1] == y) return true;
        }
        return false;
    }

    private boolean checkGameOver(int x, int y, boolean user) {
        // Judges the stone's own colour at (x, y), so one check serves both players.
        if (AI.longestLine(chessArray, x, y, chessArray[x][y]) >= 5) {
            gameOver = true;
            if (user) userScore++;
            else aiScore++;
            // 101 reports a white line of five, 102 a black line and 103 a full board.
            callBack.GameOver(chessArray[x][y] == 1 ? 101 : 102);
        } else if (isFull()) {
            gameOver = true;
            callBack.GameOver(103);
        }
        // Returns the field, so it stays true once any earlier check has ended the game.
        return gameOver;
    }

    private boolean isFull() {
        for (int[] column : chessArray) {
            for (int chess : column) {
                if (chess == 0) return false;
            }
        }
        return true;
    }

    /**
     * Clears the board in place. When the user plays white the AI opens again.
     */
    public void resetGame() {
        // Cleared under the lock, since the AI thread may still be reading the board.
        synchronized (chessArray) {
            for (int[] column : chessArray) {
                java.util.Arrays.fill(column, 0);
            }
            moves.clear();
        }
        gameOver = false;
        invalidate();
        // Black opens, so the user starts only when playing black; otherwise the AI is told to
        // move on the empty board.
        userBout = userChess == 2;
        if (!userBout) {
            callBack.ChangeGamer(false);
        }
    }

    /**
     * Takes back the user's last move and the AI's answer to it. Returns false, with a toast, when
     * there is none to take back.
     */
    public boolean repentance(Activity activity) {
        // Undoes at most one user move together with the AI's reply after it. If the last stone is
        // the AI's, last steps back one; with moves [user, AI, user, AI] last becomes 2 and the
        // removal loop clears indices 3 and 2.
        int last = moves.size() - 1;
        if (last >= 0 && chessArray[moves.get(last)[0]][moves.get(last)[1]] != userChess) last--;
        // Refuses unless it is the user's turn in an unfinished game and the stone at last is the
        // user's; when the AI opened and the user has not moved yet, last drops to -1 and the
        // toast is shown.
        if (gameOver || !userBout || last < 0 || chessArray[moves.get(last)[0]][moves.get(last)[1]] != userChess) {
            ToastUtil.showToast(activity, "没有可以悔的棋");
            return false;
        }
        synchronized (chessArray) {
            while (moves.size() > last) {
                int[] move = moves.remove(moves.size() - 1);
                chessArray[move[0]][move[1]] = 0;
            }
        }
        invalidate();
        return true;
    }
}
