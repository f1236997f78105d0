package com.lanrilia.gobang.game;

/**
 * Told by the AI, from its own thread, when its move is on the board.
 */
public interface AICallBack {
    void aiAtTheBell();
}
