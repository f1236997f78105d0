/*
 * Shows a start button that opens ListActivity; nothing else happens here.
 */
package com.lanrilia.gobang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanrilia.gobang.R;
import com.lanrilia.gobang.activity.ListActivity;

/**
 * The endgames tab: a single start button that opens ListActivity.
 */
public class MainFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_2, container, false);
        // getContext() is the fragment's host, which is attached while its views are clickable.
        v.findViewById(R.id.f2_start).setOnClickListener(v1 -> startActivity(new Intent(getContext(), ListActivity.class)));
        return v;
    }
}
