/*
 * Builds the meeting screen as three tabs, Open, Create and Close, whose labels swap the content
 * of one container. Each tab click creates a fresh view helper, inflates its layout into
 * ll_mtgList after clearing it, and shows only that tab's underline; Create is the tab shown
 * first. File picks and permission replies reach this fragment and are passed on: a picked file
 * goes to the current Create view, and a granted permission opens the file picker. The helpers
 * receive this fragment, and changeFragment opens the editor for a given meeting id.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.views.CloseMeetingView;
import biz.bramezo.newsocietyadmin.views.CreateMeetingView;
import biz.bramezo.newsocietyadmin.views.OpenMeetingView;

public class MeetingFragment extends BaseFragment implements View.OnClickListener {

    private TextView tb_mtgOpen, tb_mtgCreate, tb_mtgClose;

    private View tb_line_mtgOpen, tb_line_mtgCreate, tb_line_mtgClose;

    LinearLayout ll_mtgList;

    /**
     * Holds the latest CreateMeetingView; onActivityResult sends picked files to it. initTabView
     * sets it before any tab click.
     */
    CreateMeetingView unapproveMemView;

    /**
     * The most recently inflated tab view, which is the only child of ll_mtgList.
     */
    View view_home;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.tabmtg_pager_fragment, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {

        // The single container that every tab's view replaces.
        ll_mtgList = (LinearLayout) mView.findViewById(R.id.ll_mtgList);
        getActivity().setTitle("Meeting");
        tb_mtgOpen = (TextView) mView.findViewById(R.id.tb_mtgOpen);
        tb_mtgCreate = (TextView) mView.findViewById(R.id.tb_mtgCreate);
        tb_mtgClose = (TextView) mView.findViewById(R.id.tb_mtgClose);
        tb_line_mtgOpen = (View) mView.findViewById(R.id.tb_line_mtgOpen);
        tb_line_mtgClose = (View) mView.findViewById(R.id.tb_line_mtgClose);
        tb_line_mtgCreate = (View) mView.findViewById(R.id.tb_line_mtgCreate);
        tb_mtgOpen.setOnClickListener(this);
        tb_mtgCreate.setOnClickListener(this);
        tb_mtgClose.setOnClickListener(this);
        // Shows the Create tab first.
        initTabView();
    }

    private void initTabView() {
        addMtgCreateView();
    }

    private void addMtgOpenView() {
        tb_line_mtgClose.setVisibility(View.INVISIBLE);
        tb_line_mtgOpen.setVisibility(View.VISIBLE);
        tb_line_mtgCreate.setVisibility(View.INVISIBLE);
        // The Open and Close tabs inflate the same select_meeting_view layout; only the helper
        // class differs.
        OpenMeetingView openMemberView = new OpenMeetingView(mContext, this);
        view_home = openMemberView.getNewView(R.layout.select_meeting_view,
                ll_mtgList);
        // Clearing first keeps exactly one tab view in the container.
        ll_mtgList.removeAllViews();
        ll_mtgList.addView(view_home);
    }

    private void addMtgCloseView() {
        tb_line_mtgClose.setVisibility(View.VISIBLE);
        tb_line_mtgOpen.setVisibility(View.INVISIBLE);
        tb_line_mtgCreate.setVisibility(View.INVISIBLE);
        CloseMeetingView closerMemberView = new CloseMeetingView(mContext, this);
        view_home = closerMemberView.getNewView(R.layout.select_meeting_view,
                ll_mtgList);
        ll_mtgList.removeAllViews();
        ll_mtgList.addView(view_home);
    }

    private void addMtgCreateView() {
        tb_line_mtgClose.setVisibility(View.INVISIBLE);
        tb_line_mtgOpen.setVisibility(View.INVISIBLE);
        tb_line_mtgCreate.setVisibility(View.VISIBLE);
        // Replacing the field means an earlier Create view stops receiving file results.
        unapproveMemView = new CreateMeetingView(mContext, this);
        view_home = unapproveMemView.getNewView(R.layout.creat_meeting,
                ll_mtgList);
        ll_mtgList.removeAllViews();
        ll_mtgList.addView(view_home);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is passed on only with a non-null Uri and RESULT_OK, so a cancelled pick is
        // ignored.
        if (requestCode == REQUEST_CODE_FILE) {
            if (data != null) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null && resultCode == getActivity().RESULT_OK) {
                    unapproveMemView.onActivityResult(selectedImageUri);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 comes from checkPermisssion (the Create tab's upload): once granted,
        // the file picker opens.
        if (requestCode == 100) {
            // On denial, the toast appears only on API 23 and up when no rationale may be shown,
            // as after "don't ask again"; any other denial is silent.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectFile();
            } else if (Build.VERSION.SDK_INT >= 23 && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                Toast.makeText(getContext(), "Go to Settings and Grant the permission to use download.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void optionMenuCreated(Menu menu) {
    }

    @Override
    protected void setActionBar() {
        ((MainActivity) mContext).getSupportActionBar().setTitle("Meeting");
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
        item.getItemId();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three tab labels fall through and do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.tb_mtgOpen:
                addMtgOpenView();
                break;

            case R.id.tb_mtgCreate:
                addMtgCreateView();
                break;

            case R.id.tb_mtgClose:
                addMtgCloseView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, including a return through the back stack, so the activity's title
        // tracks this fragment.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    /**
     * Opens EditMeetingFragment with the meeting id in its arguments under "myId", through
     * MainActivity's own fragment switch.
     */
    public void changeFragment(String meetingId) {
        EditMeetingFragment fragment = new EditMeetingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("myId", meetingId);
        fragment.setArguments(bundle);
        MainActivity act = (MainActivity) getActivity();
        act.changeFragmentMain(fragment);
    }
}
