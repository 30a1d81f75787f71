/*
 * Presents a meeting-type picker made of five radio buttons and a search button. The radio
 * listener records the chosen label (Resolution, Topic, Minutes, Agenda or All) in
 * strTypeSelected. The search click reads that label: it either asks for confirmation and then
 * opens CloseMeetingFragment with the label, or prompts the user to pick an option first. The
 * label is the only state the two handlers share.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.fragments.CloseMeetingFragment;

import org.apache.http.util.TextUtils;

public class SelectMeetingView extends BaseView {
    private LinearLayout ll_unapprov;
    private Button btnSearch;
    private RadioGroup rgMeetingType;
    private RadioButton rbtnTopic, rbtnAgenda, rbtnResolution, rbtnMinutes,rbtnAll;
    /**
     * Null until a button is checked; it is the only value the search click tests and passes on.
     */
    private String strTypeSelected;

    View view_home;

    public SelectMeetingView(Context context) {
        super(context);
    }

    @Override
    public View getNewView(int layoutResID, ViewGroup parent) {
        // Inflated without attaching, so the caller adds the view to parent.
        View retView = mInflater.inflate(layoutResID, parent, false);
        ll_unapprov = (LinearLayout) retView.findViewById(R.id.fragmentViewMerge_sel);
        rgMeetingType = (RadioGroup) retView.findViewById(R.id.rg_meetType);
        rbtnResolution = (RadioButton) retView.findViewById(R.id.rbtn_resolution);
        rbtnTopic = (RadioButton) retView.findViewById(R.id.rbtn_topic);
        rbtnAgenda = (RadioButton) retView.findViewById(R.id.rbtn_agenda);
        rbtnMinutes = (RadioButton) retView.findViewById(R.id.rbtn_min);
        rbtnAll = (RadioButton) retView.findViewById(R.id.rbtn_all);

        btnSearch = (Button) retView.findViewById(R.id.meeting_btnSearch);

        btnSearch.setOnClickListener(this);
        // Each case clears the other four buttons by hand and stores its label. An id outside
        // these five, such as -1 when the group is cleared, leaves the last label in place.
        rgMeetingType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_resolution:
                        rbtnTopic.setChecked(false);
                        rbtnMinutes.setChecked(false);
                        rbtnAgenda.setChecked(false);
                        rbtnAll.setChecked(false);
                        strTypeSelected = "Resolution";
                        break;

                    case R.id.rbtn_topic:
                        rbtnResolution.setChecked(false);
                        rbtnMinutes.setChecked(false);
                        rbtnAgenda.setChecked(false);
                        rbtnAll.setChecked(false);
                        strTypeSelected = "Topic";
                        break;

                    case R.id.rbtn_min:
                        rbtnResolution.setChecked(false);
                        rbtnAgenda.setChecked(false);
                        rbtnAll.setChecked(false);
                        rbtnTopic.setChecked(false);
                        strTypeSelected = "Minutes";
                        break;

                    case R.id.rbtn_agenda:
                        rbtnResolution.setChecked(false);
                        rbtnAll.setChecked(false);
                        rbtnTopic.setChecked(false);
                        rbtnMinutes.setChecked(false);
                        strTypeSelected = "Agenda";
                        break;

                    case R.id.rbtn_all:
                        rbtnAgenda.setChecked(false);
                        rbtnTopic.setChecked(false);
                        rbtnMinutes.setChecked(false);
                        rbtnResolution.setChecked(false);
                        strTypeSelected = "All";
                        break;
                }
            }
        });
        return retView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.meeting_btnSearch) {

            Log.v("meeting type", String.valueOf(rgMeetingType.isSelected()));

            // Apache TextUtils.isEmpty is true for null or "", so nothing is sent until the
            // listener has stored a label at least once.
            if (!TextUtils.isEmpty(strTypeSelected)) {
                // mContext here is the one inherited from BaseView.
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Proceed :");
                alertDialog.setMessage("Do you want to proceed.");
                // This is the dialog's only button. Tapping it closes the dialog and switches the
                // screen; closing the dialog any other way does nothing.
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Bundle bundle = new Bundle();
                                // The label is passed under the key strSelection; for example,
                                // picking Agenda passes "Agenda".
                                bundle.putString("strSelection",strTypeSelected);
                                CloseMeetingFragment fragment = new CloseMeetingFragment();
                                // mContext must be a MainActivity, because the next step casts it
                                // to switch the main fragment.
                                fragment.setArguments(bundle);
                                ((MainActivity) mContext).changeFragmentMain(fragment);
                            }
                        });
                alertDialog.show();

            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Selection :");
                alertDialog.setMessage("Please Select the option to search for meetings.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            // Empty handler: OK only dismisses the prompt and leaves the selection
                            // unset.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertDialog.show();
            }
        }
    }
}
