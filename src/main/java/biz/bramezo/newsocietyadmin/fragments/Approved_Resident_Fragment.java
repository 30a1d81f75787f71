/*
 * Hosts two member-management tabs in one LinearLayout container: an add-member form and a list of
 * members awaiting approval. initUIFirstTime finds the tab labels and their underline views,
 * registers this fragment as their click listener, and shows the add-member tab first. onClick
 * swaps the container's content to the chosen tab. The action bar title is set to "User
 * Management", and MainActivity.changeTitle is called with this fragment on each resume.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.views.AddMemberView;
import biz.bramezo.newsocietyadmin.views.UnapproveMemView;

public class Approved_Resident_Fragment extends BaseFragment implements View.OnClickListener{
    View view_home;
    LinearLayout ll_home_view;
    private TextView tb_addMem, tb_unnMem;
    private View tb_line_addMem, tb_line_unnMem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.tabmem_pager_fragment, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        ll_home_view = (LinearLayout) mView.findViewById(R.id.ll_MemList);

        tb_addMem = (TextView) mView.findViewById(R.id.tb_addMem);
        tb_unnMem = (TextView) mView.findViewById(R.id.tb_unnMem);

        tb_line_addMem = (View) mView.findViewById(R.id.tb_line_addMem);
        tb_line_unnMem = (View) mView.findViewById(R.id.tb_line_unnMem);

        tb_addMem.setOnClickListener(this);
        tb_unnMem.setOnClickListener(this);

        initTabView();

    }
    private void initTabView() {
        addAddMemView();
    }

    /**
     * Shows only the add-member underline, builds a new AddMemberView, and replaces whatever the
     * container held, so the container holds one tab's view at a time.
     */
    private void addAddMemView(){
        tb_line_unnMem.setVisibility(View.INVISIBLE);
        tb_line_addMem.setVisibility(View.VISIBLE);
        view_home = new AddMemberView(mContext).getNewView(R.layout.add_member_fragment, ll_home_view);
        ll_home_view.removeAllViews();
        ll_home_view.addView(view_home);
    }
    /**
     * Counterpart of addAddMemView for the unapproved-members list, inflated from list_fragment.
     */
    private void addUnnAppView(){
        tb_line_addMem.setVisibility(View.INVISIBLE);
        tb_line_unnMem.setVisibility(View.VISIBLE);
        view_home = new UnapproveMemView(mContext).getNewView(R.layout.list_fragment, ll_home_view);
        ll_home_view.removeAllViews();
        ll_home_view.addView(view_home);
    }
    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getContext()).changeTitle(this);
    }

    @Override
    protected void setActionBar() {
        // Runs from BaseFragment.onActivityCreated after mContext is set, and also requires a
        // MainActivity host.
        ActionBar mainActionBar = ((MainActivity) mContext).getSupportActionBar();
        mainActionBar.setTitle("User Management");
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
        int id = item.getItemId();

    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the two tab labels match no case and change nothing.
        switch (v.getId()){
            case R.id.tb_addMem:
                addAddMemView();
                break;
            case R.id.tb_unnMem:
                addUnnAppView();
                break;
        }
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }
}
