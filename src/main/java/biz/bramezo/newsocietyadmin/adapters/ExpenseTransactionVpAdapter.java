/*
 * Supplies the five tabs of a pager. getItem creates a new fragment for each position from 0 to 4,
 * getPageTitle gives that tab's label, and getCount fixes the page count at 5.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import biz.bramezo.newsocietyadmin.fragments.ApprovedByMeFragment;
import biz.bramezo.newsocietyadmin.fragments.ApprovedFragment;
import biz.bramezo.newsocietyadmin.fragments.PurchaseRequestFragment;
import biz.bramezo.newsocietyadmin.fragments.UnapprovedByMeFragment;
import biz.bramezo.newsocietyadmin.fragments.UnapprovedFragment;

public class ExpenseTransactionVpAdapter extends FragmentPagerAdapter {
    public ExpenseTransactionVpAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position)
        {
            case 0:
                return PurchaseRequestFragment.newInstance();
            case 1:
                return  ApprovedFragment.newInstance();
            case 2:
                return UnapprovedFragment.newInstance();
            case 3:
                return ApprovedByMeFragment.newInstance();
            case 4:
                return UnapprovedByMeFragment.newInstance();
            default:
                // Returned for positions outside 0 to 4, which the pager does not request while
                // getCount returns 5.
                return null;

        }

    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and the titles in getPageTitle; adding a tab means
        // changing all three.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title="";
        if(position == 0)
            title = "Purchase Request";
        // Position 0 was set by the preceding if. This separate chain leaves it unchanged because
        // none of its tests match 0, and a position above 4 keeps the empty title.
        if(position == 1)
            title = "Approved";
        else if(position == 2)
            title = "Unapproved";
        else if(position == 3)
            title = "Approved By Me";
        else if(position == 4)
            title = "Unapproved By Me";
        return title;
    }
}
