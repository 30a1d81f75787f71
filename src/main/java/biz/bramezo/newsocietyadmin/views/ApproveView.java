/*
 * Fills one member row from an ApproveModel, showing name, flat, intercom, tenant or owner status
 * and block, and makes the row's ll_approve area open AppEditMemberFragment for that member.
 * Inflation goes through BaseView.getNewView and the screen switch through
 * MainActivity.changeFragmentMain, so the view's context must be a MainActivity.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.fragments.AppEditMemberFragment;
import biz.bramezo.newsocietyadmin.models.ApproveModel;

import org.apache.http.util.TextUtils;

public class ApproveView extends BaseView {
    private TextView name;
    private TextView flat;
    private TextView intercom;
    private TextView block;
    private TextView phone;
    private TextView email;
    private TextView joined_on;
    private TextView ownr_ten;
    LinearLayout ll_app;
    /**
     * Overwritten by each getNewView call; the click listener uses the final parameter instead, so
     * each row keeps its own model.
     */
    private ApproveModel curUnApprove = null;

    public ApproveView(Context context) {
        super(context);
    }

    public View getNewView(int res, ViewGroup root, final ApproveModel curUnApprove) {
        final View view = super.getNewView(res, root);
        ll_app = (LinearLayout) view.findViewById(R.id.ll_approve);
        name = (TextView) view.findViewById(R.id.member_name);
        flat = (TextView) view.findViewById(R.id.member_flatno);
        intercom = (TextView) view.findViewById(R.id.member_intercomm);
        block = (TextView) view.findViewById(R.id.member_block);
        ownr_ten = (TextView) view.findViewById(R.id.member_resident);

        this.curUnApprove = curUnApprove;
        name.setText(curUnApprove.getFullName());
        flat.setText(curUnApprove.getFlatNo());

        Log.v("Intercomm",curUnApprove.getInterCom());
        // The intercom shows blank when the value is empty or the literal text null, and is
        // otherwise trimmed, so " 204 " displays as 204.
        if (curUnApprove.getInterCom().equals("null") || curUnApprove.getInterCom().equals("") || curUnApprove.getInterCom().equals(null)|| TextUtils.isEmpty(curUnApprove.getInterCom().toString())) {
            intercom.setText("");
        }else{
            intercom.setText(curUnApprove.getInterCom().toString().trim());
        }

        ownr_ten.setText(curUnApprove.getTenantOwner());
        // The block name gets a fixed label, so a block B shows as "Block: B".
        block.setText("Block: "+curUnApprove.getBlockName());
        // Only the ll_approve area reacts to taps, not the whole inflated row.
        ll_app.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("REf",curUnApprove.getRefUesrId());

                Bundle bundle = new Bundle();
                // The member's reference id travels to the edit fragment under the key Ref_Id.
                bundle.putString("Ref_Id",curUnApprove.getRefUesrId());
                AppEditMemberFragment appEditMemberFragment = new AppEditMemberFragment();
                appEditMemberFragment.setArguments(bundle);
                ((MainActivity) getContext()).changeFragmentMain(appEditMemberFragment);
            }
        });

        return view;
    }
}
