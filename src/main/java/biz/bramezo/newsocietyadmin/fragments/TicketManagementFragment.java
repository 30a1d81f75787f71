/*
 * Hosts the ticket screens as three tabs: initUIFirstTime attaches a PageAdapter to the ViewPager
 * and links the TabLayout to it, so swiping and tapping tabs stay in step. The adapter creates the
 * CREATE, OPEN and CLOSE fragments by position and gives each tab its title from tabTitles.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;

public class TicketManagementFragment extends BaseFragment{

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(inflater, viewGroup, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_ticket_management,null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        // The child fragment manager nests the pages inside this fragment. The count of 3 matches
        // both the three tabTitles and the three switch cases; a larger count would reach position
        // 3, where getItem has no case and tabTitles has no entry.
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager(),3));

        TabLayout tabLayout = (TabLayout)mView.findViewById(R.id.sliding_tabs);
        // setupWithViewPager creates one tab per adapter page and labels it with getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    class PageAdapter extends FragmentPagerAdapter {

        String[] tabTitles = new String[]{"CREATE", "OPEN", "CLOSE"};

        private int tabCount = 0;

        public PageAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position exists yet, so
         * each tab's fragment is created once and then reused.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment frag = null;
            switch (position) {
                case 0:
                    frag = new CreateTicketFragment01();
                    break;
                case 1:
                    frag = new OpenTicketFragment01();
                    break;
                case 2:
                    frag = new CloseTicketFragment01();
                    break;

            }
            return frag;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
