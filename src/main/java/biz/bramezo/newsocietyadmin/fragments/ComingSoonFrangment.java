/*
 * Shows the static fragment_coming layout with no data loading, menu or action bar handling, and
 * on each resume asks the host MainActivity to set the title for this fragment.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;

public class ComingSoonFrangment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        mView=inflater.inflate(R.layout.fragment_coming,null);

        return mView;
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
    protected void initUIFirstTime() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }
}
