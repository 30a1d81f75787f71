/*
 * Shows a list of images full screen in a swipeable pager, one page per image, starting at a
 * chosen index. onCreateView inflates the layout into mView, and initUIFirstTime then reads the
 * pager from mView, so it needs onCreateView to have run first. The list and the start index both
 * come from the fragment arguments. An inline PagerAdapter builds each page only when the pager
 * asks for it and loads that image's medium address into it with Picasso. The action bar and menu
 * hooks do nothing.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.Image;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The gallery's images full size, one a page, opened at the tapped one. Arguments: "images" (the
 * gallery's ArrayList of Image) and "position".
 */
public class SlideshowDialogFragment extends BaseFragment {

    private ViewPager viewPager;
    private ArrayList<Image> images;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_image_slider, container, false);
        return mView;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initUIFirstTime() {
        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        // The argument must be an ArrayList of Image passed as a Serializable. The cast is
        // unchecked, so any other element type fails only when a page reads its image.
        images = (ArrayList<Image>) getArguments().getSerializable("images");
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.image_fullscreen_preview, container, false);
                Picasso.with(mContext).load(images.get(position).getMedium()).into((ImageView) view.findViewById(R.id.image_preview));
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the inflated view itself, so a page matches its key only when
                // they are the same object.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // false jumps straight to the page without the swipe animation. It runs after setAdapter
        // so that the pager already knows the page count.
        viewPager.setCurrentItem(getArguments().getInt("position"), false);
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
