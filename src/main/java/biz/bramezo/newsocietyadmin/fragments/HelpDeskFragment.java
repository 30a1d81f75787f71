/*
 * Shows a help desk screen with open, create and close tabs above a single LinearLayout container.
 * Each tab click underlines its tab, builds a fresh view from OpenTicketView, CreateTicketView or
 * CloseTicketView, and replaces the container's content with it. No tab view or its state survives
 * a switch. The create tab is shown first.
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
import biz.bramezo.newsocietyadmin.views.CloseTicketView;
import biz.bramezo.newsocietyadmin.views.CreateTicketView;
import biz.bramezo.newsocietyadmin.views.OpenTicketView;

public class HelpDeskFragment extends BaseFragment implements View.OnClickListener {

    View view_home;
    LinearLayout ll_mtgList;
    private TextView tb_mtgClose, tb_mtgOpen, tb_mtgCreate;
    private View tb_line_mtgClose, tb_line_mtgOpen, tb_line_mtgCreate;

    public HelpDeskFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout params of the XML root are ignored. mView is the
        // base-class field that initUIFirstTime searches.
        mView = inflater.inflate(R.layout.tabmtg_pager_fragment, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        ll_mtgList = (LinearLayout) mView.findViewById(R.id.ll_mtgList);

        getActivity().setTitle("Helpdesk");

        tb_mtgOpen = (TextView) mView.findViewById(R.id.tb_mtgOpen);
        tb_mtgCreate = (TextView) mView.findViewById(R.id.tb_mtgCreate);
        tb_mtgClose = (TextView) mView.findViewById(R.id.tb_mtgClose);

        tb_line_mtgOpen = (View) mView.findViewById(R.id.tb_line_mtgOpen);
        tb_line_mtgClose = (View) mView.findViewById(R.id.tb_line_mtgClose);
        tb_line_mtgCreate = (View) mView.findViewById(R.id.tb_line_mtgCreate);

        tb_mtgOpen.setOnClickListener(this);
        tb_mtgCreate.setOnClickListener(this);
        tb_mtgClose.setOnClickListener(this);

        // Must come after the lookups above, because the tab builders use the container and the
        // underline views.
        initTabView();
    }

    private void initTabView() {
        addMtgCreateView();
    }

    /**
     * After any switch exactly one underline is visible. The other two are set to INVISIBLE rather
     * than GONE, so they keep their space and the tab row does not shift.
     */
    private void addMtgOpenView() {
        tb_line_mtgClose.setVisibility(View.INVISIBLE);
        tb_line_mtgOpen.setVisibility(View.VISIBLE);
        tb_line_mtgCreate.setVisibility(View.INVISIBLE);
        // The new view is built with the container as its parent before the old content is
        // removed, then added. Every click creates a new OpenTicketView.
        view_home = new OpenTicketView(mContext).getNewView(R.layout.search_ticket, ll_mtgList);
        ll_mtgList.removeAllViews();
        ll_mtgList.addView(view_home);
    }

    private void addMtgCloseView() {
        tb_line_mtgClose.setVisibility(View.VISIBLE);
        tb_line_mtgOpen.setVisibility(View.INVISIBLE);
        tb_line_mtgCreate.setVisibility(View.INVISIBLE);
        // Uses the same search_ticket layout as the open tab; the difference comes only from the
        // view class.
        view_home = new CloseTicketView(mContext).getNewView(R.layout.search_ticket, ll_mtgList);
        ll_mtgList.removeAllViews();
        ll_mtgList.addView(view_home);
    }

    private void addMtgCreateView() {
        tb_line_mtgClose.setVisibility(View.INVISIBLE);
        tb_line_mtgOpen.setVisibility(View.INVISIBLE);
        tb_line_mtgCreate.setVisibility(View.VISIBLE);
        // Unlike the other two tabs, CreateTicketView also receives the activity.
        view_home = new CreateTicketView(mContext, getActivity()).getNewView(R.layout.create_ticket, ll_mtgList);
        ll_mtgList.removeAllViews();
        ll_mtgList.addView(view_home);
    }


    /**
     * Assumes mContext is a MainActivity with a support action bar; any other host throws
     * ClassCastException here.
     */
    @Override
    protected void setActionBar() {
        ((MainActivity) mContext).getSupportActionBar().show();
        ((MainActivity) mContext).getSupportActionBar().setIcon(R.mipmap.logo);
        ((MainActivity) mContext).getSupportActionBar().setTitle("Meeting");
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {
        // Assumes the inflated menu contains action_logout; otherwise findItem returns null.
        menu.findItem(R.id.action_logout).setVisible(true);
    }

    @Override
    public void onResume() {
        // Lets MainActivity update its title for this fragment each time it comes back to the
        // front, for example after Back.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tb_mtgOpen:
                addMtgOpenView();
                break;
            case R.id.tb_mtgCreate:
                addMtgCreateView();
                break;
            case R.id.tb_mtgClose:
                addMtgCloseView();
                break;
        }
    }
}
