/*
 * Fragment screen whose only behaviour is a start button that opens GameActivity; the remaining
 * Basics callbacks and setRecy have empty bodies.
 */
package com.lanrilia.gobang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanrilia.gobang.Basics;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.activity.GameActivity;

import java.util.HashMap;

public class MainFragment3 extends Fragment implements Basics {
    private String TAG = "ReadyFragment";
    private View v;
    private ImageView start;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_3, container, false);
        // initView must run before setClick, since setClick attaches the listener to the button
        // that initView looks up.
        initView();
        setClick();
        AdjustmentUI();
        requestData();
        return v;
    }

    @Override
    public void initView() {
        start = v.findViewById(R.id.f3_start);
    }

    @Override
    public void setClick() {
        // Each tap starts a new GameActivity with no extras.
        start.setOnClickListener(view -> startActivity(new Intent(getContext(), GameActivity.class)));
    }

    @Override
    public void AdjustmentUI() {

    }

    private void setRecy(HashMap map) {

    }

    @Override
    public void requestData() {

    }
}
