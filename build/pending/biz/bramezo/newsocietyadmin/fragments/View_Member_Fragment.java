package biz.bramezo.newsocietyadmin.fragments;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Placeholder, so that HomeFragment compiles: issue #5 brings the real screen into the build and
 * deletes this file.
 */
public class View_Member_Fragment extends BaseFragment {

    @Override
    protected void initUIFirstTime() {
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

}
