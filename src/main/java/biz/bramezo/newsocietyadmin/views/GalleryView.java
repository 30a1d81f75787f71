/*
 * Shows a society's images in a two-column grid and opens a slideshow when one is tapped.
 * getNewView builds the grid around an empty list that it shares with GalleryAdapter, shows a
 * blocking progress dialog and calls fetchImages. fetchImages posts the society ID read from
 * shared preferences. The response callback clears and refills that same list, dismisses the
 * dialog and notifies the adapter. The grid and the slideshow bundle both read this one list,
 * which this class owns.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.adapters.GalleryAdapter;
import biz.bramezo.newsocietyadmin.fragments.SlideshowDialogFragment;
import biz.bramezo.newsocietyadmin.models.Image;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GalleryView extends BaseView {

    private ProgressDialog pdialog;
    private String strTitle, strDate, strLoginType, strNoticeSel, strUserId, strEmail, strSId, strEnableId, strEnable, TAG = "Gallery View";
    private RecyclerView recyclerView;
    private GalleryAdapter mAdapter;
    /**
     * Owned here and handed to GalleryAdapter by reference, so refilling it and then calling
     * notifyDataSetChanged is how the grid updates.
     */
    private ArrayList<Image> images;

    public GalleryView(Context context) {
        super(context);
    }

    @Override
    public View getNewView(int layout, ViewGroup adapter) {

        View view = mInflater.inflate(layout, adapter, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        images = new ArrayList<>();
        mAdapter = new GalleryAdapter(mContext, images);

        // Two columns per row.
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The user cannot cancel this dialog; the success, empty-body, failure and JSONException
        // branches of the fetch callback each dismiss it.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Fetching Images...");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();

        Log.v(TAG, "Calling fetch Images");
        fetchImages();

        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(mContext, recyclerView, new GalleryAdapter.ClickListener() {

            @Override

            public void onClick(View view, final int position) {

                Bundle bundle = new Bundle();
                // The slideshow receives the whole list along with the index of the tapped image.
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);

                // mContext must be a MainActivity, because the new fragment is handed to its
                // changeFragmentMain.
                SlideshowDialogFragment newFragment = new SlideshowDialogFragment();
                newFragment.setArguments(bundle);
                ((MainActivity) mContext).changeFragmentMain(newFragment);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Posts the society ID as JSON to the AboutUsGetImage endpoint with JSON Accept and
     * Content-type headers. Results arrive later in onDataProcessed, not as a return value.
     */
    private void fetchImages() {

        DeviceResourceManager manager = new DeviceResourceManager(getContext());
        // The society ID must already be stored in shared preferences; it becomes the only field
        // of the request body, e.g. {"SocietyId":"12"}.
        strSId = manager.getDataFromSharedPref("SocietyID", true);

        String path = Society360AdminDataStore.URL + "AboutUsGetImage";

        final List<BasicNameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity se = null;
        try {
            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .endObject();
            // If building the body throws, se stays null and the request at the end is still
            // executed with that null entity.
            se = new StringEntity(jsonStringer.toString());
            Log.e("Images Gallery", jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder mParams = new FeedParams.PostParamBuilder(
                path, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // Every backslash is removed before parsing, so characters escaped
                            // inside the reply lose their escapes.
                            String str = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("response", str);
                            // Strip the wrapping characters around the JSON array
                            str = str.substring(2, str.length() - 2);
                            final JSONArray jsonArray = new JSONArray(str);
                            // Clearing before adding means a repeated response replaces the grid
                            // contents rather than appending to them.
                            images.clear();
                            pdialog.dismiss();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                final JSONObject jsonObject = jsonArray.getJSONObject(i);

                                Image image = new Image();
                                if (jsonObject.has("ImagePath")) {
                                    // ImagePath is made absolute by dropping every ".." and
                                    // prefixing URLForImg; e.g. "../Uploads/a.jpg" becomes
                                    // URLForImg followed by "/Uploads/a.jpg".
                                    image.setMedium(Society360AdminDataStore.URLForImg + jsonObject.getString("ImagePath").replace("..", ""));
                                }
                                // Entries without ImagePath are still added, as an Image with no
                                // medium URL set.
                                images.add(image);
                            }
                            // One full refresh after the loop instead of a notification per item.
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                    }
                } else {
                    pdialog.dismiss();
                }
            }
        })
                .setActivityTaskId(this.hashCode())
                .setHttpHeaderParams(httpHeaderParams);
        // setActivityTaskId tags the request with this view's hash code; the callback above
        // receives the reply.
        FeedManager.getInstance().executeRequest(mParams.build(), se);
    }
}
