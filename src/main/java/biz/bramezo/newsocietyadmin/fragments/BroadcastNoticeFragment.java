/*
 * Shows a notice screen with four tabs (create, unapproved, active and category) above one
 * LinearLayout that holds the current tab's content. A tab click lights that tab's underline,
 * builds a new content view and swaps it in. The active tab is shown first. The category view is
 * given this fragment as its NoticeCategoryClickListener, so a category click can come back
 * through onNoticeClicked, which opens a details fragment on the back stack. The permission and
 * activity-result callbacks finish a file pick and store the chosen file's name and Base64 text in
 * public fields.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.listener.NoticeCategoryClickListener;
import biz.bramezo.newsocietyadmin.utils.FileUtility;
import biz.bramezo.newsocietyadmin.views.ActiveSelectionView;
import biz.bramezo.newsocietyadmin.views.CreateNoticeView;
import biz.bramezo.newsocietyadmin.views.NoticeCategoryView;
import biz.bramezo.newsocietyadmin.views.UnapproveNoticeView;

/**
 * Acts as the click listener for all four tab labels and as the NoticeCategoryClickListener handed
 * to the create and category views.
 */
public class BroadcastNoticeFragment extends BaseFragment implements View.OnClickListener, NoticeCategoryClickListener {

    /**
     * Each label pairs with the underline view on the next line. Every add*View method makes
     * exactly one underline VISIBLE and the other three INVISIBLE, so the underline marks the tab
     * whose content is showing.
     */
    private TextView tb_notSend, tb_notUnapp, tb_notActive, tb_noticeCategory;
    private View tb_line_notSend, tb_line_notUnapp, tb_line_notActive, tb_line_noticeCategory;

    LinearLayout ll_notList;
    View view_home;

    @Override
    protected void setActionBar() {
        ((MainActivity) mContext).getSupportActionBar().setTitle("Notice");
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
        switch (item.getItemId()) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated into mView, and initUIFirstTime reads every tab view from it, so
        // those lookups need this to have run first.
        mView = inflater.inflate(R.layout.tabnotice_pager_fragment, null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void initUIFirstTime() {
        ll_notList = (LinearLayout) mView.findViewById(R.id.ll_notList);

        tb_notSend = (TextView) mView.findViewById(R.id.tb_notSend);
        tb_notUnapp = (TextView) mView.findViewById(R.id.tb_notUnapp);
        tb_notActive = (TextView) mView.findViewById(R.id.tb_notAct);

        tb_line_notSend = (View) mView.findViewById(R.id.tb_line_notSend);
        tb_line_notUnapp = (View) mView.findViewById(R.id.tb_line_notUnApp);
        tb_line_notActive = (View) mView.findViewById(R.id.tb_line_notAct);

        tb_noticeCategory = (TextView) mView.findViewById(R.id.tb_category);
        tb_line_noticeCategory = (View) mView.findViewById(R.id.tb_line_noticeCategory);

        tb_noticeCategory.setOnClickListener(this);
        tb_notSend.setOnClickListener(this);
        tb_notUnapp.setOnClickListener(this);
        tb_notActive.setOnClickListener(this);

        // The Active tab is the opening tab, so its underline and content are set before any
        // click.
        initTabView();
    }

    private void initTabView() {
        addActiveView();
    }

    private void addSendView() {
        tb_line_notUnapp.setVisibility(View.INVISIBLE);
        tb_line_notSend.setVisibility(View.VISIBLE);
        tb_line_notActive.setVisibility(View.INVISIBLE);
        tb_line_noticeCategory.setVisibility(View.INVISIBLE);

        // The create view is given this fragment along with the context.
        CreateNoticeView resultViewNotice = new CreateNoticeView(mContext, this);
        view_home = resultViewNotice.getNewView(R.layout.create_notice, ll_notList);
        // The new content is built before the old one is removed. Clearing and then adding leaves
        // exactly one child in ll_notList. Each tab click builds a fresh view, so nothing typed in
        // a tab survives switching away and back.
        ll_notList.removeAllViews();
        ll_notList.addView(view_home);
    }

    private void addUnappView() {
        tb_line_notUnapp.setVisibility(View.VISIBLE);
        tb_line_notSend.setVisibility(View.INVISIBLE);
        tb_line_notActive.setVisibility(View.INVISIBLE);
        tb_line_noticeCategory.setVisibility(View.INVISIBLE);

        UnapproveNoticeView resultViewUnapprove = new UnapproveNoticeView(mContext);
        view_home = resultViewUnapprove.getNewView(R.layout.list_fragment, ll_notList);
        ll_notList.removeAllViews();
        ll_notList.addView(view_home);
    }

    private void addActiveView() {
        tb_line_notUnapp.setVisibility(View.INVISIBLE);
        tb_line_notSend.setVisibility(View.INVISIBLE);
        tb_line_notActive.setVisibility(View.VISIBLE);
        tb_line_noticeCategory.setVisibility(View.INVISIBLE);

        ActiveSelectionView resultViewActive = new ActiveSelectionView(mContext);
        view_home = resultViewActive.getNewView(R.layout.notice_approve_selection, ll_notList);
        ll_notList.removeAllViews();
        ll_notList.addView(view_home);
    }

    private void addNoticeCategoryView() {
        tb_line_notUnapp.setVisibility(View.INVISIBLE);
        tb_line_notSend.setVisibility(View.INVISIBLE);
        tb_line_notActive.setVisibility(View.INVISIBLE);
        tb_line_noticeCategory.setVisibility(View.VISIBLE);

        // This fragment is passed as the NoticeCategoryClickListener, which is how category clicks
        // can reach onNoticeClicked.
        NoticeCategoryView resultViewActive = new NoticeCategoryView(mContext, this);
        view_home = resultViewActive.getNewView(R.layout.list_fragment, ll_notList);
        ll_notList.removeAllViews();
        ll_notList.addView(view_home);
    }

    @Override
    public void onClick(View view) {
        // Each case matches the id a tab label was found by in initUIFirstTime. A click from any
        // other view falls through and does nothing.
        switch (view.getId()) {
            case R.id.tb_notSend:
                addSendView();
                break;
            case R.id.tb_notUnapp:
                addUnappView();
                break;
            case R.id.tb_notAct:
                addActiveView();
                break;
            case R.id.tb_category:
                addNoticeCategoryView();
                break;
        }
    }

    @Override
    public void onNoticeClicked(Bundle data) {
        // A null bundle is only logged. A non-null bundle becomes the details fragment's arguments
        // unchanged.
        if (data != null) {
            Log.e("notice data", "onNoticeClicked: " + data.getString("data"));
            NoticeCategoryDetailsFragment noticeFragment = new NoticeCategoryDetailsFragment();
            noticeFragment.setArguments(data);
            changeFragmentMain(noticeFragment);
        } else {
            Log.e("Notice data", "onNoticeClicked: Null or empty data passed");
        }
    }

    /**
     * Replaces whatever is in content_frame and adds the change to the back stack, so Back returns
     * to this screen. commitAllowingStateLoss lets the commit go through after the activity's
     * state is saved, but then the change can be lost if that state is restored.
     */
    public void changeFragmentMain(Fragment fragmentMain) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.content_frame, fragmentMain, "tag")
                .commitAllowingStateLoss();
    }

    /**
     * selectFile runs only when checkPermisssion returns true. Otherwise nothing more happens
     * here, and selectFile can only be reached later through onRequestPermissionsResult.
     */
    public void getPermission() {
        if (checkPermisssion()) {
            selectFile();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("inReqPer", "Requespermethod");
        // Only request code 100 is handled. Results for any other code are ignored after the super
        // call.
        switch (requestCode) {
            case 100:
                // An empty grantResults array, as when the request is cancelled, is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectFile();
                } else {
                    // The settings toast appears only on API 23 or later when the rationale check
                    // is false after a denial. That is the case where the system will no longer
                    // show the permission prompt.
                    if (Build.VERSION.SDK_INT >= 23 && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        Toast.makeText(getContext(), "Go to Settings and Grant the permission to use download.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs the file request code and a non-null Uri. A cancelled pick fails the RESULT_OK
        // check, so filename and base64String keep their earlier values.
        if (requestCode == REQUEST_CODE_FILE && data != null && data.getData() != null) {
            if (resultCode == Activity.RESULT_OK) {
                // FileUtility is given the file-name TextView and the preview ImageView. The name
                // and Base64 text are read back only after getFileAndBuildString has processed the
                // Uri.
                FileUtility fileUtility = new FileUtility(mContext, tvFileName, iVuploaded);
                fileUtility.getFileAndBuildString(data.getData());
                filename = fileUtility.getFileName();
                base64String = fileUtility.getBase64String();
            }
        }
    }

    /**
     * These public fields hold the result of the last successful pick. filename and base64String
     * start as empty strings and are overwritten in onActivityResult.
     */
    public ImageView iVuploaded;
    public TextView tvFileName;
    public String filename ="";
    public String base64String = "";

}
