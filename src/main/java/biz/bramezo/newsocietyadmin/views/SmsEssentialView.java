/*
 * Fills a vertical container with one row for each of a fixed set of SMS topics. getNewView binds
 * the container and calls getMember. getMember builds twelve numbered SmsEssentialModel entries,
 * then calls loadList, which inflates a row for each entry through BroadcastSmsView.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.SmsEssentialModel;

import java.util.ArrayList;

public class SmsEssentialView extends BaseView {
    private LinearLayout ll_List;
    /**
     * A field, not a local, so a second getNewView on the same instance appends twelve more
     * entries and that layout gets all 24 rows.
     */
    private ArrayList<SmsEssentialModel> memberList = new ArrayList<>();

    public SmsEssentialView(Context context) {
        super(context);
    }

    @Override
    public View getNewView(int layoutResID, ViewGroup parent) {
        View retview = mInflater.inflate(layoutResID, parent, false);

        ll_List = (LinearLayout) retview.findViewById(R.id.fragmentViewMerge);
        // Must come after ll_List is bound, because getMember ends by adding rows to it.
        getMember();
        return retview;
    }

    private void loadList(){
        // One BroadcastSmsView builds every row. Each call returns the view for the model at index
        // i, and rows are added in list order.
        BroadcastSmsView singleView = new BroadcastSmsView(mContext);
        Log.e("List size",String.valueOf(memberList.size()));
        for(int i=0;i<memberList.size();i++)
        {
            Log.e("Number",String.valueOf(i));
            ll_List.addView(singleView.getNewView(R.layout.broadcast_essential_list_itemview,ll_List,memberList.get(i)));
        }
    }

    private void getMember()
    {
        // Ids are the strings "1" to "12", matching the order in the list.
        SmsEssentialModel smsEssentialModel1 = new SmsEssentialModel("1","Meeting");
        SmsEssentialModel smsEssentialModel2 = new SmsEssentialModel("2","Water Disruption");
        SmsEssentialModel smsEssentialModel3 = new SmsEssentialModel("3","Power Outage");
        SmsEssentialModel smsEssentialModel4 = new SmsEssentialModel("4","Lift Outage");
        SmsEssentialModel smsEssentialModel5 = new SmsEssentialModel("5","Honey-Bees Removal");
        SmsEssentialModel smsEssentialModel6 = new SmsEssentialModel("6","Fire Drill");
        SmsEssentialModel smsEssentialModel7 = new SmsEssentialModel("7","Emergency Evacuation");
        SmsEssentialModel smsEssentialModel8 = new SmsEssentialModel("8","Lost");
        SmsEssentialModel smsEssentialModel9 = new SmsEssentialModel("9","Found");
        SmsEssentialModel smsEssentialModel10 = new SmsEssentialModel("10","Important Communication");
        SmsEssentialModel smsEssentialModel11 = new SmsEssentialModel("11","Service Down");
        SmsEssentialModel smsEssentialModel12 = new SmsEssentialModel("12","Event");

        memberList.add(smsEssentialModel1);
        memberList.add(smsEssentialModel2);
        memberList.add(smsEssentialModel3);
        memberList.add(smsEssentialModel4);
        memberList.add(smsEssentialModel5);
        memberList.add(smsEssentialModel6);
        memberList.add(smsEssentialModel7);
        memberList.add(smsEssentialModel8);
        memberList.add(smsEssentialModel9);
        memberList.add(smsEssentialModel10);
        memberList.add(smsEssentialModel11);
        memberList.add(smsEssentialModel12);

        // Rows are built only once all twelve entries are in the list.
        loadList();
    }
}
