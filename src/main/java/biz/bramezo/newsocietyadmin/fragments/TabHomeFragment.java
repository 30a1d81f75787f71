/*
 * Inflates the tabhome_fragment layout and, on each resume, asks the hosting MainActivity to
 * update its title for this fragment; its other overrides leave the UI as inflated.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;

public class TabHomeFragment extends BaseFragment {

    private LinearLayout btnGiveHelp, btnGetHelp, ll_home_view, ll_home_dash;

    private String userId, userName;
    View view_home, view_recom, view_cat;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(inflater, viewGroup, savedInstanceState);
        mView = inflater.inflate(R.layout.tabhome_fragment, null);

        return mView;
    }

    @Override
    protected void initUIFirstTime() {

    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
        int id = item.getItemId();

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onResume() {
        // The cast needs the host to be a MainActivity, or resuming throws ClassCastException.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

}
