/*
 * Holds a side-panel container that can be filled with a MultiItemListView. initUIFirstTime only
 * looks up the container and creates an empty adapter and parameter list. loadItems passes that
 * list to the adapter when RechargeOpen is true. It then builds the list view with pull-to-refresh
 * turned off and adds it to the container. Clicks routed to this fragment hide the soft keyboard.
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
import biz.bramezo.newsocietyadmin.utils.ConstantFunction;

import com.melmenix.library.MultiItemListView;
import com.melmenix.library.adapters.MultiItemRowAdapter;
import com.melmenix.library.helpers.AdapterParams;

import java.util.ArrayList;

public class LeftFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mListViewContainer;

    private MultiItemListView mListView;
    private MultiItemRowAdapter mMultiItemRowAdapter;
    private ArrayList<AdapterParams> mArrListAdapterParam;
    private AdapterParams mAdapterParam;
    /**
     * Starts true, which makes loadItems attach the parameter list to the adapter.
     */
    Boolean RechargeOpen = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(inflater, viewGroup, bundle);
        mView = inflater.inflate(R.layout.fragment_left, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        mListViewContainer = (LinearLayout) mView.findViewById(R.id.left_container);
        // The adapter is created from mContext, so that context must already be set when setup
        // runs.
        mMultiItemRowAdapter = new MultiItemRowAdapter(mContext);
        mArrListAdapterParam = new ArrayList<>();
    }

    private void loadItems() {

        if (RechargeOpen) {

            mMultiItemRowAdapter.setAdapterParams(mArrListAdapterParam);
        }

        mListView = new MultiItemListView(mContext);
        mListView.setAdapter(mMultiItemRowAdapter);
        mListView.getPullToRefreshListView().setPullToRefreshEnabled(false);
        // Each call adds a new list view to the container, so calling loadItems twice stacks two
        // lists.
        mListViewContainer.addView(mListView.getPopulatedView());
    }


    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard for whichever view was clicked.
        ConstantFunction.hideSoftKeyboard(mContext, view);
    }

}
