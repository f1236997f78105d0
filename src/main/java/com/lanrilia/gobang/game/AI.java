package com.lanrilia.gobang.game;

/**
 * The computer player. It moves on the board array that FiveChessView hands out: it completes
 * its own five first, then blocks the user's five, and otherwise takes the point with the best
 * score of the lines through it.
 */
public class AI {
    private static final int[][] DIRECTIONS = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
    private final int[][] board;
    private final AICallBack callBack;
    private int aiChess = 1;

    public AI(int[][] board, AICallBack callBack) {
        this.board = board;
        this.callBack = callBack;
    }

    public void setAiChess(int aiChess) {
        this.aiChess = aiChess;
    }

    /**
     * Moves on its own thread and then calls aiAtTheBell. It moves only when the stones on the
     * board say that it is the AI's turn (black opens): a call that is stale after a restart or a
     * colour change, or a second call for the same turn, does nothing.
     */
    public void aiBout() {
        new Thread(() -> {
            synchronized (board) {
                if (!isAiTurn()) return;
                int[] point = choosePoint();
                if (point != null) {
                    board[point[0]][point[1]] = aiChess;
                }
            }
            callBack.aiAtTheBell();
        }).start();
    }

    private boolean isAiTurn() {
        int black = 0, white = 0;
        for (int[] column : board) {
            for (int chess : column) {
                if (chess == 2) black++;
                if (chess == 1) white++;
            }
        }
        return aiChess == 2 ? black == white : black == white + 1;
    }

    private int[] choosePoint() {
        int userChess = 3 - aiChess;
        int[] best = null;
        long bestScore = -1;
        for (int x = 0; x < board.length; x++) {
            for (int y = 0; y < board[x].length; y++) {
                if (board[x][y] != 0) continue;
                long score;
                if (longestLine(board, x, y, aiChess) >= 5) {
                    score = Long.MAX_VALUE;
                } else if (longestLine(board, x, y, userChess) >= 5) {
                    score = Long.MAX_VALUE / 2;
                } else {
                    score = pointScore(x, y, aiChess) * 11 / 10 + pointScore(x, y, userChess)
                            + (board.length - Math.abs(x - board.length / 2) - Math.abs(y - board.length / 2));
                }
                if (score > bestScore) {
                    bestScore = score;
                    best = new int[]{x, y};
                }
            }
        }
        return best;
    }

    /** The longest line of chess that a stone at (x, y) makes or would make on board. */
    static int longestLine(int[][] board, int x, int y, int chess) {
        int longest = 0;
        for (int[] d : DIRECTIONS) {
            longest = Math.max(longest, 1 + run(board, x, y, d[0], d[1], chess)[0] + run(board, x, y, -d[0], -d[1], chess)[0]);
        }
        return longest;
    }

    /** The sum over the four lines through (x, y) of the line that chess would make there. */
    private long pointScore(int x, int y, int chess) {
        long score = 0;
        for (int[] d : DIRECTIONS) {
            int[] forward = run(board, x, y, d[0], d[1], chess);
            int[] backward = run(board, x, y, -d[0], -d[1], chess);
            int count = 1 + forward[0] + backward[0];
            int open = forward[1] + backward[1];
            if (open > 0) {
                score += (long) Math.pow(10, count) * open;
            }
        }
        return score;
    }

    /** Stones of chess next to (x, y) in one direction, and 1 if the line ends on an empty point. */
    private static int[] run(int[][] board, int x, int y, int dx, int dy, int chess) {
        int count = 0;
        int cx = x + dx, cy = y + dy;
        while (inside(board, cx, cy) && board[cx][cy] == chess) {
            count++;
            cx += dx;
            cy += dy;
        }
        return new int[]{count, inside(board, cx, cy) && board[cx][cy] == 0 ? 1 : 0};
    }

    private static boolean inside(int[][] board, int x, int y) {
        return x >= 0 && y >= 0 && x < board.length && y < board[x].length;
    }
}
