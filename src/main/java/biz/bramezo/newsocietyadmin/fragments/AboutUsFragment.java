/*
 * Inflates the tab layout in onCreateView. In initUIFirstTime it binds the labels and underlines
 * from mView, routes all three labels to this fragment's onClick and opens Profile. Between clicks
 * only the newest tab view is kept, in view_home, so going back to a tab rebuilds it from scratch.
 * The screen title is set through MainActivity each time the fragment resumes.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.views.GalleryView;
import biz.bramezo.newsocietyadmin.views.MapView;
import biz.bramezo.newsocietyadmin.views.ProfileView;

/**
 * About Society, three tabs: Profile (shown first), Gallery and Map. Each tab click builds that
 * tab's view and swaps it into ll_aboutList; only the selected tab's underline is visible.
 */
public class AboutUsFragment extends BaseFragment implements View.OnClickListener {

    private TextView tb_aboutProfile, tb_aboutGallery, tb_aboutMap;

    private View tb_line_aboutProfile, tb_line_aboutGallery, tb_line_aboutMap;

    LinearLayout ll_aboutList;

    View view_home;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root's layout attributes are not resolved against a
        // container. mView is kept for the lookups in initUIFirstTime.
        mView = inflater.inflate(R.layout.tababout_pager_fragment, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        ll_aboutList = (LinearLayout) mView.findViewById(R.id.ll_aboutList);
        tb_aboutProfile = (TextView) mView.findViewById(R.id.tb_aboutProfile);
        tb_aboutGallery = (TextView) mView.findViewById(R.id.tb_aboutGallery);
        tb_aboutMap = (TextView) mView.findViewById(R.id.tb_aboutMap);
        tb_line_aboutProfile = mView.findViewById(R.id.tb_line_aboutProfile);
        tb_line_aboutGallery = mView.findViewById(R.id.tb_line_aboutGallery);
        tb_line_aboutMap = mView.findViewById(R.id.tb_line_aboutMap);
        tb_aboutProfile.setOnClickListener(this);
        tb_aboutGallery.setOnClickListener(this);
        tb_aboutMap.setOnClickListener(this);
        // Profile is drawn before any click, so the container is not empty when the screen first
        // shows.
        addProfileView();
    }

    private void addProfileView() {
        tb_line_aboutProfile.setVisibility(View.VISIBLE);
        tb_line_aboutGallery.setVisibility(View.INVISIBLE);
        tb_line_aboutMap.setVisibility(View.INVISIBLE);
        // The new view is built first and the old one is dropped only afterwards. view_home always
        // holds the most recently built tab view.
        view_home = new ProfileView(mContext).getNewView(R.layout.about_us_profile, ll_aboutList);
        // Clearing before addView leaves one tab view in the LinearLayout. Without it, each click
        // would stack another view under the previous ones.
        ll_aboutList.removeAllViews();
        ll_aboutList.addView(view_home);
    }

    private void addGalleryView() {
        tb_line_aboutProfile.setVisibility(View.INVISIBLE);
        tb_line_aboutGallery.setVisibility(View.VISIBLE);
        tb_line_aboutMap.setVisibility(View.INVISIBLE);
        view_home = new GalleryView(mContext).getNewView(R.layout.about_us_gallery, ll_aboutList);
        ll_aboutList.removeAllViews();
        ll_aboutList.addView(view_home);
    }

    private void addMapView() {
        tb_line_aboutProfile.setVisibility(View.INVISIBLE);
        tb_line_aboutGallery.setVisibility(View.INVISIBLE);
        tb_line_aboutMap.setVisibility(View.VISIBLE);
        view_home = new MapView(mContext).getNewView(R.layout.about_us_map, ll_aboutList);
        ll_aboutList.removeAllViews();
        // MapView hands back its one map view again once the map fragment exists, still held by
        // an earlier visit's container.
        if (view_home.getParent() != null) {
            ((ViewGroup) view_home.getParent()).removeView(view_home);
        }
        ll_aboutList.addView(view_home);
    }

    @Override
    public void onResume() {
        // The title update that follows casts the context to MainActivity. The fragment must be
        // hosted by MainActivity or a subclass such as FragmentContainerActivity, or the cast
        // throws ClassCastException.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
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
    public void onClick(View v) {
        // Switches on the clicked view's id. A click from any other view matches no case and
        // changes nothing.
        switch (v.getId()) {
            case R.id.tb_aboutProfile:
                addProfileView();
                break;
            case R.id.tb_aboutGallery:
                addGalleryView();
                break;
            case R.id.tb_aboutMap:
                addMapView();
                break;
        }
    }

}
