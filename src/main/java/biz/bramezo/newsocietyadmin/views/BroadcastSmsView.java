/*
 * Builds one row of the broadcast SMS menu from a SmsEssentialModel: the row shows the model's
 * description and a tap opens the SMS fragment matching the model's numeric id. Inflation goes
 * through BaseView.getNewView and each tap creates a fresh fragment passed to
 * MainActivity.changeFragmentMain, so the view's context must be a MainActivity or the cast throws
 * ClassCastException.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.fragments.SMSEmerEvacFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSEventFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSFireDrillFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSFoundFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSHoneyBeesRemFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSImportantCommFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSLiftOutageFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSLostFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSMeetingFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSPowerOutageFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSServiceDownFragment;
import biz.bramezo.newsocietyadmin.fragments.SMSWaterDisruptionFragment;
import biz.bramezo.newsocietyadmin.models.SmsEssentialModel;

public class BroadcastSmsView extends BaseView{
    private TextView item_name;
    private String userId;
    private String userName;
    /**
     * Set on each getNewView call; the click handler reads the final parameter, not this field.
     */
    private SmsEssentialModel curSms = null;
    public BroadcastSmsView(Context context) {
        super(context);
    }

    /**
     * The activity argument is not stored; this behaves like the one-argument constructor.
     */
    public BroadcastSmsView(Context context, FragmentActivity activity) {
        super(context);
    }

    public View getNewView(int res, ViewGroup root, final SmsEssentialModel curUnApprove) {
        final View view = super.getNewView(res, root);
        // The layout must contain a TextView with id name; otherwise findViewById returns null and
        // setText throws.
        item_name = (TextView) view.findViewById(R.id.name);
        curSms = curUnApprove;
        item_name.setText(curUnApprove.getDescription());
        // The listener sits on the whole inflated row, so a tap anywhere in it runs the switch.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id text is parsed on every tap; a non-numeric id throws
                // NumberFormatException, and a number outside 1 to 12 matches no case, so the tap
                // does nothing. For example id "7" opens SMSEmerEvacFragment.
                switch(Integer.parseInt(curUnApprove.getId().toString())) {
                    // Each case creates a new fragment without arguments, so the opened screen
                    // gets nothing from this model beyond which case was chosen.
                    case 1:
                        SMSMeetingFragment smsFrag1 = new SMSMeetingFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag1);

                        break;

                    case 2:
                        SMSWaterDisruptionFragment smsFrag2 = new SMSWaterDisruptionFragment();
                          ((MainActivity)getContext()).changeFragmentMain(smsFrag2);
                        break;
                    case 3:
                        SMSPowerOutageFragment smsFrag3 = new SMSPowerOutageFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag3);
                        break;
                    case 4:
                        SMSLiftOutageFragment smsFrag4 = new SMSLiftOutageFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag4);
                        break;
                    case 5:
                        SMSHoneyBeesRemFragment smsFrag5 = new SMSHoneyBeesRemFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag5);
                        break;
                    case 6:
                        SMSFireDrillFragment smsFrag6 = new SMSFireDrillFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag6);
                        break;
                    case 7:
                        SMSEmerEvacFragment smsFrag7 = new SMSEmerEvacFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag7);
                        break;
                    case 8:
                        SMSLostFragment smsFrag8 = new SMSLostFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag8);
                        break;
                    case 9:
                        SMSFoundFragment smsFrag9 = new SMSFoundFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag9);
                        break;
                    case 10:
                        SMSImportantCommFragment smsFrag10 = new SMSImportantCommFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag10);
                        break;
                    case 11:
                        SMSServiceDownFragment smsFrag11 = new SMSServiceDownFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag11);
                        break;
                    case 12:
                        SMSEventFragment smsFrag12 = new SMSEventFragment();
                        ((MainActivity)getContext()).changeFragmentMain(smsFrag12);
                        break;
                }
           }
        });
        return view;
    }
}
