package com.lanrilia.gobang;

/**
 * The steps that the screens run in onCreate or onCreateView.
 */
public interface Basics {
    void initView();

    void setClick();

    void AdjustmentUI();

    void requestData();
}
