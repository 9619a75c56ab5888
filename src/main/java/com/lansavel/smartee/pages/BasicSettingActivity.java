/*
 * Builds a three-tab settings screen in which a TabLayout and a ViewPager stay in step, with the
 * pages supplied by ViewPagerAdapter under the key "basicSettingTab" and a count of 3. Each tab
 * shows its own inflated copy of customtab3, whose txt label is restyled so that the selected tab
 * gets the button7 background and the other two get button6. The tab-selected listener and the
 * page-change listener run the same restyling for positions 0 to 2, so a tap and a swipe end in
 * the same look. The listener is registered before addTab because adding the first tab to an empty
 * TabLayout selects it and fires onTabSelected, which is what first gives all three tabs their
 * labels and custom views.
 */
package com.lansavel.smartee.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lansavel.smartee.Adapter.ViewPagerAdapter;
import com.lansavel.smartee.R;

public class BasicSettingActivity extends AppCompatActivity {

    /**
     * Holds the tab strip; tabs are added only after the selection listener is attached.
     */
    private TabLayout tabLayout;
    /**
     * Pager whose current item is kept equal to the selected tab's position.
     */
    private ViewPager viewPager;
    /**
     * Created with a page count of 3, matching the three tabs and the three positions the
     * listeners handle.
     */
    private ViewPagerAdapter viewPagerAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_setting);

        //initializing tablayout, view pager
        tabLayout= findViewById(R.id.tabLayout);
        viewPager= findViewById(R.id.viewPager);

        //create view pager adapter
        viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager(),"basicSettingTab",3);

        //bind adapter to view pager
        viewPager.setAdapter(viewPagerAdapter);
        // Starts on the first page, which matches the tab that addTab selects first.
        viewPager.setCurrentItem(0);

        // Three separate inflations are needed because a View can have only one parent, so each
        // tab owns its own label view.
        view1 = getLayoutInflater().inflate(R.layout.customtab3, null);
        view2 = getLayoutInflater().inflate(R.layout.customtab3, null);
        view3 = getLayoutInflater().inflate(R.layout.customtab3, null);

        TabLayout.Tab tab1 = tabLayout.newTab();
        TabLayout.Tab tab2 = tabLayout.newTab();
        final TabLayout.Tab tab3 = tabLayout.newTab();



    // Fires for a user tap, for the automatic selection of the first added tab, and for selections
    // pushed by the page-change listener. Each branch restyles all three labels, not just the new
    // one, so the tab that was highlighted before loses button7.
    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Position 0 is the first tab: basic gets button7, and password_change and sockets get
            // button6.
            if (tab.getPosition() == 0) {

                TextView textView1 = view1.findViewById(R.id.txt);
                textView1.setText(getResources().getString(R.string.basic) );
                textView1.setBackground(getResources().getDrawable(R.drawable.button7));
                // The same view is set again on each selection, so text and background changes
                // made above show on the tab.
                tab1.setCustomView(view1);

                TextView textView3 = view2.findViewById(R.id.txt);
                textView3.setText(getResources().getString(R.string.password_change) );
                textView3.setBackground(getResources().getDrawable(R.drawable.button6));
                tab2.setCustomView(view2);

                TextView textView4 = view3.findViewById(R.id.txt);
                textView4.setText(getResources().getString(R.string.sockets) );
                textView4.setBackground(getResources().getDrawable(R.drawable.button6));
                tab3.setCustomView(view3);

                // Moves the pager to the tapped tab's page; when the selection came from a swipe,
                // the pager is already there.
                viewPager.setCurrentItem(0);

            } else if (tab.getPosition() == 1) {
                TextView textView1 = view1.findViewById(R.id.txt);
                textView1.setText(getResources().getString(R.string.basic) );
                textView1.setBackground(getResources().getDrawable(R.drawable.button6));
                tab1.setCustomView(view1);

                TextView textView3 = view2.findViewById(R.id.txt);
                textView3.setText(getResources().getString(R.string.password_change) );
                textView3.setBackground(getResources().getDrawable(R.drawable.button7));
                tab2.setCustomView(view2);

                TextView textView4 = view3.findViewById(R.id.txt);
                textView4.setText(getResources().getString(R.string.sockets) );
                textView4.setBackground(getResources().getDrawable(R.drawable.button6));
                tab3.setCustomView(view3);

                viewPager.setCurrentItem(1);
            } else if (tab.getPosition() == 2) {
                TextView textView1 = view1.findViewById(R.id.txt);
                textView1.setText(getResources().getString(R.string.basic) );
                textView1.setBackground(getResources().getDrawable(R.drawable.button6));
                tab1.setCustomView(view1);

                TextView textView3 = view2.findViewById(R.id.txt);
                textView3.setText(getResources().getString(R.string.password_change) );
                textView3.setBackground(getResources().getDrawable(R.drawable.button6));
                tab2.setCustomView(view2);

                TextView textView4 = view3.findViewById(R.id.txt);
                textView4.setText(getResources().getString(R.string.sockets) );
                textView4.setBackground(getResources().getDrawable(R.drawable.button7));
                tab3.setCustomView(view3);

                viewPager.setCurrentItem(2);
            }

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    });




        // The order matters: tab1 is added to an empty layout and so becomes selected, and the
        // listener above then styles all three tabs before tab2 and tab3 are added.
        tabLayout.addTab(tab1,0);
        tabLayout.addTab(tab2,1);
        tabLayout.addTab(tab3,2);
        // The color state list lets the text color follow the selected state of each tab.
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.tab_selector));


        // Selects the matching tab when the user swipes, which in turn runs onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Repeats the tab restyling on each page change, so the labels are correct even if the tab
        // selection is reached only through a swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Cases 0 to 2 mirror the three branches of onTabSelected; any other position
                // leaves the labels unchanged.
                switch (position){
                    case 0:

                        TextView textViewbasic = view1.findViewById(R.id.txt);
                        textViewbasic.setText(getResources().getString(R.string.basic) );
                        textViewbasic.setBackground(getResources().getDrawable(R.drawable.button7));
                        tab1.setCustomView(view1);

                        TextView textViewpassword = view2.findViewById(R.id.txt);
                        textViewpassword.setText(getResources().getString(R.string.password_change) );
                        textViewpassword.setBackground(getResources().getDrawable(R.drawable.button6));
                        tab2.setCustomView(view2);

                        TextView textViewsocket = view3.findViewById(R.id.txt);
                        textViewsocket.setText(getResources().getString(R.string.sockets) );
                        textViewsocket.setBackground(getResources().getDrawable(R.drawable.button6));
                        tab3.setCustomView(view3);

                        // The pager is already on this page when onPageSelected runs, so this call
                        // does not move it.
                        viewPager.setCurrentItem(0);
                        break;
                    case 1:
                        TextView textViewbasic2 = view1.findViewById(R.id.txt);
                        textViewbasic2.setText(getResources().getString(R.string.basic) );
                        textViewbasic2.setBackground(getResources().getDrawable(R.drawable.button6));
                        tab1.setCustomView(view1);

                        TextView textViewpassword2 = view2.findViewById(R.id.txt);
                        textViewpassword2.setText(getResources().getString(R.string.password_change) );
                        textViewpassword2.setBackground(getResources().getDrawable(R.drawable.button7));
                        tab2.setCustomView(view2);

                        TextView textViewsocket2 = view3.findViewById(R.id.txt);
                        textViewsocket2.setText(getResources().getString(R.string.sockets) );
                        textViewsocket2.setBackground(getResources().getDrawable(R.drawable.button6));
                        tab3.setCustomView(view3);

                        viewPager.setCurrentItem(1);
                        break;
                    case 2:
                        TextView textViewbasic3 = view1.findViewById(R.id.txt);
                        textViewbasic3.setText(getResources().getString(R.string.basic) );
                        textViewbasic3.setBackground(getResources().getDrawable(R.drawable.button6));
                        tab1.setCustomView(view1);

                        TextView textViewpassword3 = view2.findViewById(R.id.txt);
                        textViewpassword3.setText(getResources().getString(R.string.password_change) );
                        textViewpassword3.setBackground(getResources().getDrawable(R.drawable.button6));
                        tab2.setCustomView(view2);

                        TextView textViewsocket3 = view3.findViewById(R.id.txt);
                        textViewsocket3.setText(getResources().getString(R.string.sockets) );
                        textViewsocket3.setBackground(getResources().getDrawable(R.drawable.button7));
                        tab3.setCustomView(view3);

                        viewPager.setCurrentItem(2);
                        break;

                }
            }


            // Scroll states are not used; only the final selected page matters.
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    /**
     * These three label views are shared by onCreate and both listeners; each one belongs to
     * exactly one tab.
     */
    private View view1;
    private View view2;
    private  View view3;
}
