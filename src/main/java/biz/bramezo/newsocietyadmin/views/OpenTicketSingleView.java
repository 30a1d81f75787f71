/*
 * Builds one list row that shows an open ticket, and sends JSON POST requests about a society user
 * to the admin web service. getNewView fills five text fields from a TicketModel and keeps that
 * model in curUnApprove. DeleteUser, EditDetail, Deactivate and Approve each read the society and
 * user ids from shared preferences, POST them to Society360AdminDataStore.URL plus an endpoint
 * name, and show the first result's Message_Description in a toast. The request methods share the
 * userId field, which each of them and getNewView overwrite, and none of them depend on getNewView
 * having run first.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.TicketModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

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

/**
 * A single instance can be reused for several rows: each getNewView call rebinds the view fields
 * and curUnApprove to the newest row.
 */
public class OpenTicketSingleView extends BaseView {

	private TextView ticket, flatNo, status, raise_by, date_raise, flat, ownr_ten, joined_on;
	 
	private Button btnApprove, btnDeactivate;  private ImageButton btnEdit, btnDelete;
	/**
	 * userId holds the last value read from the Ref_User_ID preference; every request method
	 * rereads it before building its body, so a changed preference is picked up on the next call.
	 */
	private String userId, userName;

	/**
	 * Stays null until getNewView is first called, then refers to the ticket of the most recently
	 * built row.
	 */
	private TicketModel curUnApprove = null;

	public OpenTicketSingleView(Context context) {
		super(context);
	}

	/**
	 * unApproveObj must not be null, because its getters are called without a check; position and
	 * parent are passed through to BaseView to get the row view.
	 */
	public View getNewView(int position, ViewGroup parent, TicketModel unApproveObj) {
		
		View newView = super.getNewView(position, parent);
		
		DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
		userId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
		deviceResourceManager.getDataFromSharedPref("UserName", true);
		String society_id = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
		
		// The lookups use the row just returned by super.getNewView, so the fields point at this
		// row's widgets until the next call replaces them.
		ticket = (TextView) newView.findViewById(R.id.et_tickNo);
		flatNo = (TextView) newView.findViewById(R.id.et_flatNo);
		status = (TextView) newView.findViewById(R.id.et_status);
		raise_by = (TextView) newView.findViewById(R.id.et_raise_by);
		date_raise = (TextView) newView.findViewById(R.id.et_date_raised);

		// Stored before the text is set so the field and the displayed row always describe the
		// same ticket.
		curUnApprove = unApproveObj;
		ticket.setText(curUnApprove.getTicketNo());
		flatNo.setText(curUnApprove.getFlatNo());
		status.setText(curUnApprove.getStatus());
		raise_by.setText(curUnApprove.getCreateBy());
		date_raise.setText(curUnApprove.getOpenedOn());
		
		return newView;
	}

	
	/**
	 * Posts the society id and the stored user id to ManageUserUnapprovedDelete; the user id is
	 * sent both as the affected user and as the one making the change.
	 */
	private void DeleteUser()
	{
		DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
		userId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
		deviceResourceManager.getDataFromSharedPref("UserName", true);
		String society_id = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
	
		String URL_UPDATE = Society360AdminDataStore.URL+"ManageUserUnapprovedDelete";

		// These name/value pairs go to setHttpHeaderParams below, so they are sent as HTTP headers
		// that declare a JSON body and ask for JSON back.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Accept", "application/json"));
		params.add(new BasicNameValuePair("Content-type", "application/json"));

		StringEntity entity = null;
		try {

			// JSONStringer writes the keys in call order, giving
			// {"SocietyId":…,"SocietyUserID":…,"CreatedBy":…}; a null preference value is written
			// as JSON null.
			JSONStringer postData = new JSONStringer().object()

					.key("SocietyId").value(society_id).key("SocietyUserID").value(userId).key("CreatedBy")
					.value(userId).endObject();
			Log.e("Login user", postData.toString());


			// If anything above throws, the catch only prints the trace and entity stays null when
			// it is handed to executeRequest.
			entity = new StringEntity(postData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity entity1 = null;
		try {
			entity1 = new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The callback runs when FeedManager has finished the request; setActivityTaskId tags the
		// request with this view's hash code.
		FeedParams feedParams = new FeedParams.PostParamBuilder(URL_UPDATE, new FeedManager.OnDataProcessed() {
			@Override
			public void onDataProcessed(Response response) {
				FeedResponse productCategoryListFeedResponse = (FeedResponse) response;
				Log.e("Status", String.valueOf(productCategoryListFeedResponse.getStatusCode()));
				// Nothing is shown to the user unless the response reports success and carries a
				// body.
				if (productCategoryListFeedResponse.hasSucceeded()) {
					// process data
					if (productCategoryListFeedResponse.getResonseString() != null) {
						try {

							DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

							String resultText = productCategoryListFeedResponse.getResonseString();

							// The regex \\ matches one literal backslash, so every backslash is
							// removed, turning escaped quotes such as \" into plain ".
							resultText = resultText.replaceAll("\\\\", "");
							// Drops the first two and last two characters: a 10-character string
							// keeps indices 2 to 7, six characters. A string of 4 characters
							// becomes empty and fails in JSONArray with a JSONException; one
							// shorter than 4 makes substring throw
							// StringIndexOutOfBoundsException, which this catch block does not
							// handle.
							resultText = resultText.substring(2, resultText.length() - 2);

							JSONArray response1 = new JSONArray(resultText);

							Log.v("Login Fragment", response1.toString());
							// Only the first element is read; an empty array or a missing
							// Message_Description key raises JSONException and ends in the catch
							// below.
							JSONObject obj1 = response1.getJSONObject(0);

							Toast.makeText(getContext(), obj1.getString("Message_Description"),
									Toast.LENGTH_LONG).show();

						} catch (JSONException e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}
					}

				}
			}
		}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(params).build();

		// The body built above is what gets posted; FeedManager is used as a shared singleton for
		// all four request methods.
		FeedManager.getInstance().executeRequest(feedParams, entity);
	}
	
	
	
	/**
	 * Posts only SocietyId and SocietyUserID to ManageUserEditGetDetails, without CreatedBy, and
	 * handles the reply exactly as DeleteUser does, so the fetched details only surface as the
	 * toast message.
	 */
	private void EditDetail()
	{
		DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
		userId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
		deviceResourceManager.getDataFromSharedPref("UserName", true);
		String society_id = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
	
		String URL_UPDATE = Society360AdminDataStore.URL+"ManageUserEditGetDetails";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Accept", "application/json"));
		params.add(new BasicNameValuePair("Content-type", "application/json"));

		StringEntity entity = null;
		try {

			// Same body as the other requests minus CreatedBy: {"SocietyId":…,"SocietyUserID":…}.
			JSONStringer postData = new JSONStringer().object()

					.key("SocietyId").value(society_id).key("SocietyUserID").value(userId)
					.endObject();
			Log.e("Login user", postData.toString());


			entity = new StringEntity(postData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity entity1 = null;
		try {
			entity1 = new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FeedParams feedParams = new FeedParams.PostParamBuilder(URL_UPDATE, new FeedManager.OnDataProcessed() {
			@Override
			public void onDataProcessed(Response response) {
				FeedResponse productCategoryListFeedResponse = (FeedResponse) response;
				Log.e("Status", String.valueOf(productCategoryListFeedResponse.getStatusCode()));
				if (productCategoryListFeedResponse.hasSucceeded()) {
					// process data
					if (productCategoryListFeedResponse.getResonseString() != null) {
						try {

							DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

							String resultText = productCategoryListFeedResponse.getResonseString();

							resultText = resultText.replaceAll("\\\\", "");
							// Same trimming as in DeleteUser: two characters are cut from each end
							// after backslashes are removed, so the remaining text must be a JSON
							// array.
							resultText = resultText.substring(2, resultText.length() - 2);

							JSONArray response1 = new JSONArray(resultText);

							Log.v("Login Fragment", response1.toString());
							JSONObject obj1 = response1.getJSONObject(0);

							Toast.makeText(getContext(), obj1.getString("Message_Description"),
									Toast.LENGTH_LONG).show();

						} catch (JSONException e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}
					}

				}
			}
		}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(params).build();

		// entity here carries the two-key body; if its construction failed it is null at this
		// point.
		FeedManager.getInstance().executeRequest(feedParams, entity);
	}

	/**
	 * Posts to ManageUserDeActivate with the same three-key body as DeleteUser, with the stored
	 * user id in both SocietyUserID and CreatedBy.
	 */
	private void Deactivate()
	{
		DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
		userId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
		deviceResourceManager.getDataFromSharedPref("UserName", true);
		String society_id = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
	
		String URL_UPDATE = Society360AdminDataStore.URL+"ManageUserDeActivate";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Accept", "application/json"));
		params.add(new BasicNameValuePair("Content-type", "application/json"));

		StringEntity entity = null;
		try {

			JSONStringer postData = new JSONStringer().object()

					.key("SocietyId").value(society_id).key("SocietyUserID").value(userId).key("CreatedBy")
					.value(userId).endObject();
			Log.e("Login user", postData.toString());


			entity = new StringEntity(postData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity entity1 = null;
		try {
			entity1 = new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FeedParams feedParams = new FeedParams.PostParamBuilder(URL_UPDATE, new FeedManager.OnDataProcessed() {
			@Override
			public void onDataProcessed(Response response) {
				FeedResponse productCategoryListFeedResponse = (FeedResponse) response;
				Log.e("Status", String.valueOf(productCategoryListFeedResponse.getStatusCode()));
				if (productCategoryListFeedResponse.hasSucceeded()) {
					// process data
					if (productCategoryListFeedResponse.getResonseString() != null) {
						try {

							DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

							String resultText = productCategoryListFeedResponse.getResonseString();

							resultText = resultText.replaceAll("\\\\", "");
							// The reply must have at least four characters after backslash
							// removal, or substring throws before any JSON parsing.
							resultText = resultText.substring(2, resultText.length() - 2);

							JSONArray response1 = new JSONArray(resultText);

							Log.v("deactivatet", response1.toString());
							// The toast shows whatever message the service put in the first array
							// element.
							JSONObject obj1 = response1.getJSONObject(0);

							Toast.makeText(getContext(), obj1.getString("Message_Description"),
									Toast.LENGTH_LONG).show();

						} catch (JSONException e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}
					}

				}
			}
		}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(params).build();

		// Sends the request with the three-key body; the response is handled in the callback
		// above.
		FeedManager.getInstance().executeRequest(feedParams, entity);
	}
	
	
	/**
	 * Posts to ManageUserApprove with SocietyId, SocietyUserID and CreatedBy, the last two both
	 * set to the stored user id, and toasts the first result's Message_Description.
	 */
	private void Approve()
	{
		DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
		userId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
		deviceResourceManager.getDataFromSharedPref("UserName", true);
		String society_id = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
	
		String URL_UPDATE = Society360AdminDataStore.URL+"ManageUserApprove";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Accept", "application/json"));
		params.add(new BasicNameValuePair("Content-type", "application/json"));

		StringEntity entity = null;
		try {

			JSONStringer postData = new JSONStringer().object()

					.key("SocietyId").value(society_id).key("SocietyUserID").value(userId).key("CreatedBy")
					.value(userId).endObject();
			Log.e("Login user", postData.toString());


			entity = new StringEntity(postData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity entity1 = null;
		try {
			entity1 = new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FeedParams feedParams = new FeedParams.PostParamBuilder(URL_UPDATE, new FeedManager.OnDataProcessed() {
			@Override
			public void onDataProcessed(Response response) {
				FeedResponse productCategoryListFeedResponse = (FeedResponse) response;
				Log.e("Status", String.valueOf(productCategoryListFeedResponse.getStatusCode()));
				if (productCategoryListFeedResponse.hasSucceeded()) {
					// process data
					if (productCategoryListFeedResponse.getResonseString() != null) {
						try {

							DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

							String resultText = productCategoryListFeedResponse.getResonseString();

							resultText = resultText.replaceAll("\\\\", "");
							// Same trimming as the other handlers: backslashes removed, then two
							// characters cut from each end before the text is parsed as a JSON
							// array.
							resultText = resultText.substring(2, resultText.length() - 2);

							JSONArray response1 = new JSONArray(resultText);

							Log.v("unapprove approve", response1.toString());
							// JSONException from an empty array or a missing key is caught below,
							// so the user sees no toast in those cases.
							JSONObject obj1 = response1.getJSONObject(0);

							Toast.makeText(getContext(), obj1.getString("Message_Description"),
									Toast.LENGTH_LONG).show();

						} catch (JSONException e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}
					}

				}
			}
		}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(params).build();

		// entity is the three-key body built above, or null if building it failed.
		FeedManager.getInstance().executeRequest(feedParams, entity);
	}
}
