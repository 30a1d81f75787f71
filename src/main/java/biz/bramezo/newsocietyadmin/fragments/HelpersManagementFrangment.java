/*
 * Collects search criteria for helpers and passes them to the next screen. The spinner gives a
 * category, the radio group fills searchBy with the checked button's label, and the text box gives
 * an optional term. Search checks the category and searchBy, asks for confirmation in a dialog,
 * then opens SearchDetailsFragment with the three values through MainActivity. Show All opens
 * ShowAllMemberDetailsFragment directly. Only searchBy is kept between events; the other two
 * values are read when Search is pressed.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;

public class HelpersManagementFrangment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private Activity mActivity;
    private EditText et_searchBox;
    private Spinner spinner_category;

    private RadioGroup radioGroup01;
    private RadioButton rbtn_badge, rbtn_flat, rbtn_name,
            rbtn_category, rbtn_phone, rbtn_any;
    private Button btn_search, btn_showAll;

    /**
     * All start empty. searchBy stays empty until a radio button is checked, and while it is
     * empty, search is blocked.
     */
    private String searchCategory = "";
    private String searchBy = "";
    private String searchTerm = "";

    public HelpersManagementFrangment() {
        // required empty constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the XML root's layout params are ignored.
        mView = inflater.inflate(R.layout.layout_helpers_management, null);
        return mView;
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    protected void initUIFirstTime() {
        // Lookups go through the activity, so this fragment's layout must already be attached to
        // the activity's view hierarchy.
        et_searchBox = (EditText) mActivity.findViewById(R.id.et_searchMember_searchField);
        spinner_category = (Spinner) mActivity.findViewById(R.id.spinner_helpersManagement_searchSection);

        radioGroup01 = (RadioGroup) mActivity.findViewById(R.id.rbtn_helpersManagement_radioGroup1);
        // Registering the listener does not report the current state, so a button that is checked
        // by default in the XML leaves searchBy empty until the user changes the selection.
        radioGroup01.setOnCheckedChangeListener(this);

        rbtn_badge = (RadioButton) mActivity.findViewById(R.id.rbtn_helpersManagement_badge);
        rbtn_flat = (RadioButton) mActivity.findViewById(R.id.rbtn_helpersManagement_flat);
        rbtn_name = (RadioButton) mActivity.findViewById(R.id.rbtn_helpersManagement_name);
        rbtn_category = (RadioButton) mActivity.findViewById(R.id.rbtn_helpersManagement_category);
        rbtn_phone = (RadioButton) mActivity.findViewById(R.id.rbtn_helpersManagement_phone);
        rbtn_any = (RadioButton) mActivity.findViewById(R.id.rbtn_helpersManagement_any);

        btn_search = (Button) mActivity.findViewById(R.id.btn_helpersManagement_search);
        btn_search.setOnClickListener(this);
        btn_showAll = (Button) mActivity.findViewById(R.id.btn_helpersManagement_ShowAll);
        btn_showAll.setOnClickListener(this);
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Stores the button's visible label, so the value sent depends on the layout text; for
        // example, a button labelled " Name " gives "Name". After clearCheck, checkedId is -1,
        // which falls to default and blocks search again.
        switch (checkedId) {
            case R.id.rbtn_helpersManagement_badge:
                searchBy = rbtn_badge.getText().toString().trim();
                break;
            case R.id.rbtn_helpersManagement_flat:
                searchBy = rbtn_flat.getText().toString().trim();
                break;
            case R.id.rbtn_helpersManagement_name:
                searchBy = rbtn_name.getText().toString().trim();
                break;
            case R.id.rbtn_helpersManagement_category:
                searchBy = rbtn_category.getText().toString().trim();
                break;
            case R.id.rbtn_helpersManagement_phone:
                searchBy = rbtn_phone.getText().toString().trim();
                break;
            case R.id.rbtn_helpersManagement_any:
                searchBy = rbtn_any.getText().toString().trim();
                break;
            default:
                searchBy = "";
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_helpersManagement_ShowAll:
                // Skips validation and the confirmation dialog completely.
                ShowAllMemberDetailsFragment fragment = new ShowAllMemberDetailsFragment();
                ((MainActivity) getContext()).changeFragmentMain(fragment);
                break;
            case R.id.btn_helpersManagement_search:
                validateAndSearch();
                break;
        }
    }

    public void validateAndSearch() {
        // Needs the spinner to have a selected item, whose toString label becomes the category.
        searchCategory = spinner_category.getSelectedItem().toString().trim();
        // An empty term is allowed; only the category and searchBy are required.
        searchTerm = et_searchBox.getText().toString().trim();
        if (!searchCategory.isEmpty() && !searchBy.isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            // The listener reads the fields when the button is pressed. setSearchData runs before
            // the swap so the new fragment already has its data.
            alertDialog.setPositiveButton("search", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SearchDetailsFragment fragment = new SearchDetailsFragment();
                    fragment.setSearchData(searchCategory, searchBy, searchTerm);
                    ((MainActivity) getContext()).changeFragmentMain(fragment);
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling keeps the form and the chosen searchBy as they are, so the user
                    // can change them and search again.
                    dialog.cancel();
                }
            });
            alertDialog.setTitle("Are you sure? ");
            alertDialog.setMessage("Complete search Using " + searchBy + "?");
            alertDialog.create().show();
        } else {
            // Shown when the category or searchBy is empty; the search term alone never triggers
            // it.
            Toast.makeText(mActivity, "Fill all available field", Toast.LENGTH_SHORT).show();
        }
    }
}
