/*
 * Shows a member-type radio group above a container that holds one ActiveView list. The container
 * starts with the Member list and is rebuilt as the Member or NonMember list whenever the checked
 * button changes. Each switch creates a fresh ActiveView and inflates R.layout.list_fragment for
 * the container.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import biz.bramezo.newsocietyadmin.R;

/**
 * Layout view that switches the active list between members and non-members.
 */
public class ActiveSelectionView extends BaseView {
    private String strSId, strBlockName,strBlockId,strResidentType,strUserId,strIntercomm,strAccessName,strInvites;
    private String strAccessId, strDOB, strIncludeManager, strUserType;
    private RadioGroup rgMemberType;
    private LinearLayout ll_unapprov;
    private RadioButton rbtnMember, rbtnNonMember;

    public ActiveSelectionView(Context context) {
        super(context);
    }

    @Override
    public View getNewView(int viewLayoutId, ViewGroup parent) {
        //Inflate your view
        View newView = mInflater.inflate(viewLayoutId, parent, false);


        ll_unapprov = (LinearLayout) newView.findViewById(R.id.fragmentViewMerge_sel);
        rgMemberType = (RadioGroup) newView.findViewById(R.id.rg_membType);
        rbtnMember = (RadioButton) newView.findViewById(R.id.rbtn_member);
        rbtnNonMember = (RadioButton) newView.findViewById(R.id.rbtn_nonMem);

        // The container is cleared before inflating and again before adding, so it ends up holding
        // only view1, whatever getNewView did with the parent it was given.
        ll_unapprov.removeAllViews();
        ActiveView a = new ActiveView(mContext, "Member");
        View view1 = a.getNewView(R.layout.list_fragment, ll_unapprov);
        ll_unapprov.removeAllViews();
        ll_unapprov.addView(view1);


        rgMemberType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known ids act; any other checked id leaves the current list in
                // place.
                switch (checkedId) {
                    case R.id.rbtn_member:
                        // The other button is unchecked explicitly before the list is replaced
                        // with a new Member ActiveView.
                        rbtnNonMember.setChecked(false);
                        ll_unapprov.removeAllViews();
                        ActiveView a = new ActiveView(mContext, "Member");
                        View view1 = a.getNewView(R.layout.list_fragment, ll_unapprov);
                        ll_unapprov.removeAllViews();
                        ll_unapprov.addView(view1);

                        break;
                    case R.id.rbtn_nonMem:
                        rbtnMember.setChecked(false);
                        ll_unapprov.removeAllViews();
                        // Same replacement as above, using the NonMember type string.
                        ActiveView a1 = new ActiveView(mContext, "NonMember");
                        View view2 = a1.getNewView(R.layout.list_fragment, ll_unapprov);
                        ll_unapprov.removeAllViews();
                        ll_unapprov.addView(view2);

                        break;

                }

            }
        });

        return newView;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

    }


}
