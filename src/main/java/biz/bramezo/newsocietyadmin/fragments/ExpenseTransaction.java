/*
 * Shows expense transactions as tabs bound to a ViewPager, whose pages come from
 * ExpenseTransactionVpAdapter, plus a floating button that opens the purchase request form.
 * initUIFirstTime reads the society id, wires the button to the host MainActivity, then attaches
 * the adapter before linking the tabs to the pager.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.adapters.ExpenseTransactionVpAdapter;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;

public class ExpenseTransaction extends BaseFragment {
    /**
     * Filled with the stored SocietyID preference in initUIFirstTime.
     */
    String userId;


    private ViewPager vP;
    private TabLayout tL;
    private TextView tvCreatePurchase;
    public FloatingActionButton fab_goToCreatePurchase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching; the fragment framework adds the returned
        // view.
        mView = inflater.inflate(R.layout.fragment_expense_transaction, container, false);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {

        userId= new DeviceResourceManager(getContext()).getDataFromSharedPref("SocietyID", true);
        tL = mView.findViewById(R.id.tL);
        vP = mView.findViewById(R.id.vP);
        fab_goToCreatePurchase = mView.findViewById(R.id.fab_goToCreatePurchase);

        fab_goToCreatePurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be MainActivity, or the cast below throws ClassCastException.
                CreatePurchaseRequestFragment createPurchaseRequestFragment = new CreatePurchaseRequestFragment();
                ((MainActivity)getContext()).changeFragmentMain(createPurchaseRequestFragment);
            }
        });


        // The child fragment manager is used because the pager's pages are fragments nested inside
        // this one.
        ExpenseTransactionVpAdapter vPAdp = new ExpenseTransactionVpAdapter(getChildFragmentManager());
        vP.setAdapter(vPAdp);
        // Must follow setAdapter, since TabLayout builds one tab per adapter page, titled from the
        // adapter's page titles.
        tL.setupWithViewPager(vP);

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
