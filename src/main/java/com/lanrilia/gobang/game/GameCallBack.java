package com.lanrilia.gobang.game;

/**
 * Told by FiveChessView when a game ends (101 white wins, 102 black wins, 103 draw) and when the
 * turn passes from the user to the AI.
 */
public interface GameCallBack {
    void GameOver(int x);

    void ChangeGamer(boolean user);
}
