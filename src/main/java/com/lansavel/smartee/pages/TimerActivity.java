/*
 * Builds one timer tab per socket. The type from the intent, 1 when absent, sizes the
 * ViewPagerAdapter, and the tabs are then titled from timer_tab.
 */
package com.lansavel.smartee.pages;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lansavel.smartee.Adapter.ViewPagerAdapter;
import com.lansavel.smartee.R;

/**
 * The timers of the device's sockets: one tab per socket, each a TimerSocketTab. The number of
 * sockets comes from SocketActivity as "type".
 */
public class TimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        int type = getIntent().getIntExtra("type", 1);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), "timerTab", type));
        tabLayout.setupWithViewPager(viewPager);
        // Titles are set after setupWithViewPager, which rebuilds the tabs from the adapter.
        // Numbering starts at 1, so type 4 gives tabs 1 to 4 through the timer_tab format.
        for (int i = 0; i < type; i++) {
            tabLayout.getTabAt(i).setText(getString(R.string.timer_tab, i + 1));
        }
    }
}
