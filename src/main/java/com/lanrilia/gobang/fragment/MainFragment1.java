/*
 * Builds the tab that holds three fixed tutorial pages in a ViewPager under a row of three tab
 * labels. The title bar is filled by hand as in MyApplication.setTitleBar, but with the app name
 * and no back arrow. The tabs and the pager stay in step both ways: a tap on a tab moves the
 * pager, and every page change, from a tap or a swipe, recolours the tabs through showTab.
 */
package com.lanrilia.gobang.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;
import com.lanrilia.gobang.viewpager.ViewPagerOne;
import com.lanrilia.gobang.viewpager.ViewPagerThree;
import com.lanrilia.gobang.viewpager.ViewPagerTwo;

/**
 * The video tutorials tab: the three tutorial pages in a ViewPager under a row of tabs.
 */
public class MainFragment1 extends Fragment {
    /**
     * Kept as a field because showTab runs later from the page-change listener.
     */
    private TextView[] tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_1, container, false);
        View top = v.findViewById(R.id.f1_include);
        ((TextView) top.findViewById(R.id.topView)).setHeight(MyApplication.getStatusBarHeight());
        TextView title = top.findViewById(R.id.title);
        title.setText(R.string.app_name);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        ViewPager pager = v.findViewById(R.id.f1_pager);
        // The pages are created once per onCreateView, and getItem hands back these same instances
        // for each position.
        Fragment[] pages = {new ViewPagerOne(), new ViewPagerTwo(), new ViewPagerThree()};
        // With this behaviour only the page on screen reaches RESUMED; the pages beside it stop at
        // STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        tabs = new TextView[]{v.findViewById(R.id.f1_tab1), v.findViewById(R.id.f1_tab2), v.findViewById(R.id.f1_tab3)};
        for (int i = 0; i < tabs.length; i++) {
            // A per-iteration copy, because the lambda needs an effectively final value and i
            // changes.
            int page = i;
            tabs[i].setOnClickListener(view -> pager.setCurrentItem(page));
        }
        // Covers swipes as well as tab taps, since setCurrentItem also fires onPageSelected.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        // Sets the first highlight by hand, because the listener does not fire for the page shown
        // at start.
        showTab(0);
        return v;
    }

    private void showTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab gets the blue colour and every other tab grey; position 1 colours
            // only the middle tab.
            tabs[i].setTextColor(Color.parseColor(i == position ? "#419DE4" : "#666666"));
        }
    }
}
