/*
 * Lets the admin pick a block of the society in a spinner and lists that block's members.
 * initUIFirstTime reads SocietyID, Ref_User_ID and SocietyName from shared preferences, shows a
 * progress dialog and calls addBlocks, which POSTs the society id and fills blockList from the
 * reply. loadBlock feeds the block names to spnBlock; each selection stores that block's id in
 * strBlockId and calls addViewMember, which POSTs the society and block ids and parses the members
 * into ListApprove. loadCustomer then inflates one row per member into ll_unapprov, and blankView
 * puts a single placeholder there when nothing usable came back. pdialog is shared by both
 * requests and is replaced on each selection.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.ApproveModel;
import biz.bramezo.newsocietyadmin.models.BlockModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.ServiceUtils;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;
import biz.bramezo.newsocietyadmin.views.ApproveView;
import biz.bramezo.newsocietyadmin.views.BlankView;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class View_Member_Fragment extends BaseFragment {
	/**
	 * strBlockId and strBlockName are set by the spinner listener; strSId is read in
	 * initUIFirstTime and sent with both requests.
	 */
	private String strSId, strUserId, strBlockId, strBlockName, strSocName;
	private Spinner spnBlock;
	private ProgressDialog pdialog;

	/**
	 * addBlocks appends to it without clearing it. Its order matches BlockMem, which the spinner
	 * listener uses to map a position back to a block id.
	 */
	private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
	/**
	 * Cleared before each successful member parse, so the rows shown belong only to the selected
	 * block.
	 */
	private ArrayList<ApproveModel> ListApprove = new ArrayList<ApproveModel>();

	private ArrayList<String> BlockMem = new ArrayList<String>();
	private ArrayAdapter<String> adapterBlock;
	private LinearLayout ll_unapprov;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

			// Inflated with a null parent, so any layout params the XML root declares for its
			// parent are not applied.
			mView = inflater.inflate(R.layout.view_member_fragmnet, null);

		return mView;
	}

	@Override
	protected void initUIFirstTime() {

		spnBlock = (Spinner) mView.findViewById(R.id.view_member_spnBlock);

		// linear layout
		ll_unapprov = (LinearLayout) mView.findViewById(R.id.view_mem_LLlistview);

		// All three values come from shared preferences; the two ids must already be stored for
		// the requests to carry real values.
		DeviceResourceManager drm = new DeviceResourceManager(mContext);
		strSId = drm.getDataFromSharedPref("SocietyID",true);
		strUserId = drm.getDataFromSharedPref("Ref_User_ID",true);
		strSocName = drm.getDataFromSharedPref("SocietyName", true);

		pdialog = new ProgressDialog(mContext);
		pdialog.setMessage("Fetching Data...");
		// Cannot be cancelled by the user while blocks load; loadBlock or an error branch of the
		// addBlocks callback dismisses it.
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.show();

		addBlocks();

	}



	/**
	 * Sends {"SocietyId": strSId} and turns each object in the reply into a BlockModel appended to
	 * blockList.
	 */
	private void addBlocks() {
		String url = Society360AdminDataStore.URL + "ApproveUserBindBlocks";


		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
		nameValuePairs.add(new BasicNameValuePair("Content-type","application/json"));
		StringEntity entity = null;
		try {
			JSONStringer jsonlogin = new JSONStringer().object()
					.key("SocietyId")
					.value(strSId)
					.endObject();

			entity = new StringEntity(jsonlogin.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url,
				new FeedManager.OnDataProcessed() {

					@Override
					public void onDataProcessed(Response response) {
						FeedResponse feedResponse = (FeedResponse) response;
						Log.e("Statuscode",String.valueOf(feedResponse.getStatusCode()));
						if (feedResponse.hasSucceeded()) {
							if (feedResponse.getResonseString() != null) {

								try {
									// Every backslash is stripped and two characters dropped from
									// each end. A reply under four characters becomes [], leaving
									// the spinner empty, while exactly four characters leaves an
									// empty string that JSONArray rejects.
									String output = feedResponse.getResonseString().replaceAll("\\\\", "");
									String finaloutput = output.length() >= 4 ? output.substring(2, output.length() - 2) : "[]";

									Log.v("Block in Member", finaloutput);

									JSONArray requests_list = new JSONArray(finaloutput);

									for (int i = 0; i < requests_list.length(); i++) {

										BlockModel blockModel = new BlockModel();
										JSONObject response_object = requests_list.getJSONObject(i);

										// Ref_AddBlock_ID becomes the block number that
										// addViewMember later sends as the block id.
										if (response_object.has("Ref_AddBlock_ID")) {
											String serviceNo = response_object.getString("Ref_AddBlock_ID");
											blockModel.setBlockNo(serviceNo);
										}

										if (response_object.has("BlockName")) {
											String description = response_object.getString("BlockName");
											blockModel.setBlockName(description);
										}

										blockList.add(blockModel);
									}

									loadBlock();

								} catch (JSONException e) {
									// Only the dialog is dismissed here; the spinner gets no
									// adapter and no message is shown.
									pdialog.dismiss();
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}
							} else {
								pdialog.dismiss();
								Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
							}
						} else {
							pdialog.dismiss();
							Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();


						}
					}
				}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(nameValuePairs);
		FeedManager.getInstance().executeRequest(builder.build(), entity);
	}

	/**
	 * Rebuilds BlockMem from all of blockList, so both lists have the same size and order and a
	 * spinner position indexes blockList directly.
	 */
	private void loadBlock() {
		pdialog.dismiss();
		BlockMem = new ArrayList<String>();
		for (int i = 0; i < blockList.size(); i++) {
			Log.v("Group", blockList.get(i).getBlockName().toString());
			BlockMem.add(blockList.get(i).getBlockName());

		}

		adapterBlock = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, BlockMem);
		adapterBlock.notifyDataSetChanged();
		spnBlock.setAdapter(adapterBlock);
		// With the adapter set, the spinner reports its first selection (position 0) once laid
		// out, so the first block's members load without a tap.
		spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {

				String selpackage = (String) parent.getItemAtPosition(position);

				Log.v("package item", selpackage);
				strBlockName = parent.getItemAtPosition(position).toString();


				// Blocks are matched by position, since BlockMem is built in blockList order, so
				// duplicate names still resolve to the picked block.
				for (int i = 0; i < blockList.size(); i++) {

					if (i == position) {
						strBlockId = blockList.get(i).getBlockNo();
						Log.v("strBlockId", strBlockId);
						Log.v("strBlockName", strBlockName);

						// The running dialog is closed before the field is reassigned, because the
						// callbacks dismiss whichever dialog pdialog holds when they run.
						ServiceUtils.closeProgressDialog(pdialog);
						pdialog = new ProgressDialog(mContext);
						pdialog.setMessage("Fetching Data...");
						pdialog.show();


						addViewMember();

					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Sends the society and the chosen block, for example {"SocietyId":"5","Ref_AddBlock_ID":"3"},
	 * and parses the reply into ListApprove.
	 */
	private void addViewMember() {
		String url = Society360AdminDataStore.URL + "ApproveUserBindInfo";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
		nameValuePairs.add(new BasicNameValuePair("Content-type",
				"application/json"));
		StringEntity entity = null;
		try {
			JSONStringer jsonlogin = new JSONStringer().object()
					.key("SocietyId").value(strSId).key("Ref_AddBlock_ID")
					.value(strBlockId)

					.endObject();

			entity = new StringEntity(jsonlogin.toString());
			Log.e("Approve Fragment", jsonlogin.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url,
				new FeedManager.OnDataProcessed() {

					@Override
					public void onDataProcessed(Response response) {
						FeedResponse feedResponse = (FeedResponse) response;
						Log.v("Response",
								String.valueOf(feedResponse.getStatusCode()));
						if (feedResponse.hasSucceeded()) {
							if (feedResponse.getResonseString() != null) {

								try {
									// Same backslash stripping as addBlocks. A two-character reply
									// such as [] skips parsing and shows the blank view.
									String output = feedResponse.getResonseString().replaceAll("\\\\", "");
									if (output.length() > 2 && output != null) {
										String finaloutput = output.substring(2, output.length() - 2);
										JSONArray requests_list = new JSONArray(finaloutput);
										Log.v("View Member", requests_list.toString());


										// ListApprove is cleared only after the reply has parsed
										// as an array.
										ListApprove.clear();
										pdialog.dismiss();


										for (int i = 0; i < requests_list.length(); i++) {

											JSONObject response_object = requests_list.getJSONObject(i);
											ApproveModel approvemodel = new ApproveModel();

											if (response_object.has("Fullname")) {
												String fullname = response_object.getString("Fullname");
												approvemodel.setFullName(fullname);

											}

											if (response_object.has("mobilenumber")) {
												String mobilenumber = response_object.getString("mobilenumber");
												approvemodel.setMobNo(mobilenumber);
											}

											if (response_object.has("intercomno")) {
												String intercomno = response_object.getString("intercomno");
												approvemodel.setInterCom(intercomno);
											}

											if (response_object.has("ref_user_id")) {
												String ref_user_id = response_object.getString("ref_user_id");
												approvemodel.setRefUesrId(ref_user_id);
											}

											if (response_object.has("emailid")) {
												String emailid = response_object.getString("emailid");
												approvemodel.setEmailId(emailid);
											}

											if (response_object.has("blockname")) {
												String blockname = response_object.getString("blockname");
												approvemodel.setBlockName(blockname);
											}


											if (response_object.has("flatno")) {
												String flatno = response_object.getString("flatno");
												approvemodel.setFlatNo(flatno);
											}

											// Like the other keys, TenantOwner is optional; a row
											// without it keeps that field unset.
											if (response_object.has("TenantOwner")) {
												String tenantowner = response_object.getString("TenantOwner");
												approvemodel.setTenantOwner(tenantowner);
											}

											if (response_object.has("CreatedDate")) {
												String createddate = response_object.getString("CreatedDate");
												approvemodel.setCreateDate(createddate);
											}

											ListApprove.add(approvemodel);
										}
										// Called once, after all rows are added, so the layout is
										// rebuilt a single time per reply.
										loadCustomer();
									} else {
										pdialog.dismiss();
										ll_unapprov.removeAllViews();
										blankView();

									}
								} catch (JSONException e) {
									// blankView also dismisses the dialog, which is still showing
									// when the array failed to parse.
									blankView();
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}
							} else {
								// A null body leaves ll_unapprov with whatever rows it already
								// held and reports it only in a toast.
								pdialog.dismiss();
								// Dismiss Progress Dialog
								Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_LONG).show();
							}
						} else {
							pdialog.dismiss();
							// Dismiss Progress Dialog
							Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();

						}
					}
				}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(nameValuePairs);
		FeedManager.getInstance().executeRequest(builder.build(), entity);
	}

	/**
	 * Replaces all rows in ll_unapprov with one blank_view layout; it dismisses pdialog itself, so
	 * callers don't have to.
	 */
	private void blankView() {
		pdialog.dismiss();
		ll_unapprov.removeAllViews();
		BlankView unviw_approvalview = new BlankView(mContext);
		ll_unapprov
				.addView(unviw_approvalview.getNewView(R.layout.blank_view, ll_unapprov));

	}

	/**
	 * The host context must be a MainActivity, or the cast throws ClassCastException; changeTitle
	 * receives this fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getContext()).changeTitle(this);

	}

	/**
	 * Clears earlier rows, then adds one view_member_listview row per member in ListApprove order,
	 * reusing a single ApproveView for every row.
	 */
	protected void loadCustomer() {

		ll_unapprov.removeAllViews();
		ApproveView unviw_approvalview = new ApproveView(mContext);
		Log.e("List size", String.valueOf(ListApprove.size()));
		for (int i = 0; i < ListApprove.size(); i++) {

			Log.e("Number", String.valueOf(i));
			ll_unapprov.addView(unviw_approvalview.getNewView(
					R.layout.view_member_listview, ll_unapprov, ListApprove.get(i)));


		}


	}

	/**
	 * The menu hooks and setActionBar are left empty, so this screen changes nothing through them.
	 */
	@Override
	public void optionMenuCreated(Menu menu) {

	}

	@Override
	public void actionBarItemClickEvent(MenuItem item) {

	}

	@Override
	protected void setActionBar() {

	}

}
