/*
 * Shows an SMS broadcast screen with two tabs, essential and general, above one LinearLayout that
 * holds the current tab's content. A tab click lights that tab's underline and swaps in a newly
 * built view. The essential tab is shown first, set up from initUIFirstTime. The action bar hooks
 * are left empty.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.views.SmsEssentialView;
import biz.bramezo.newsocietyadmin.views.SmsGeneralView;

public class BroadcastSmsFragment extends BaseFragment implements View.OnClickListener{

    private TextView tb_general, tb_essential;
    private View tb_line_general, tb_line_essential;

    LinearLayout ll_home_view;

    View view_home;

    /**
     * Only the essential tab's view object is kept in a field. It is replaced by a new instance
     * each time that tab is opened.
     */
    SmsEssentialView itemResultView;

    @Override
    protected void setActionBar(){


    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    FragmentActivity activity;
    @Override
    public void actionBarItemClickEvent(MenuItem item){
        switch (item.getItemId()){
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater,container,savedInstanceState);
        // mView must be set here, because initUIFirstTime finds every tab view through it.
        mView = inflater.inflate(R.layout.tabsms_pager_fragment,null);
        return mView;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void initUIFirstTime(){
        ll_home_view = (LinearLayout)mView.findViewById(R.id.ll_smsList);
        tb_essential = (TextView) mView.findViewById(R.id.tb_essential);
        tb_general = (TextView) mView.findViewById(R.id.tb_general);

        tb_line_essential = (View) mView.findViewById(R.id.tb_line_essential);
        tb_line_general = (View) mView.findViewById(R.id.tb_line_general);

        tb_essential.setOnClickListener(this);
        tb_general.setOnClickListener(this);

        // The essential tab is the starting tab.
        initTabView();
    }

    private void initTabView(){
        addEssentialView();
    }



    private void addGeneralView(){
        tb_line_essential.setVisibility(View.INVISIBLE);
        tb_line_general.setVisibility(View.VISIBLE);

        SmsGeneralView resultView = new SmsGeneralView(mContext);
        view_home = resultView.getNewView(R.layout.broadcast_sms_general, ll_home_view);
        // Clearing before adding leaves exactly one content child. Because a new view is built on
        // every click, nothing entered in a tab is kept between switches.
        ll_home_view.removeAllViews();
        ll_home_view.addView(view_home);
    }

    private void addEssentialView(){
        tb_line_general.setVisibility(View.INVISIBLE);
        tb_line_essential.setVisibility(View.VISIBLE);

        itemResultView = new SmsEssentialView(mContext);
        view_home = itemResultView.getNewView(R.layout.list_fragment, ll_home_view);
        ll_home_view.removeAllViews();
        ll_home_view.addView(view_home);
    }


    @Override
    public void onClick(View view){
        // Only the two tab ids are handled. Any other view id does nothing.
        switch (view.getId()){
            case R.id.tb_essential:
                addEssentialView();
                break;
            case R.id.tb_general:
                addGeneralView();
                break;
            default:
                break;
        }
    }

}
