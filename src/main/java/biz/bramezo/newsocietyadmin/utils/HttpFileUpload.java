/*
 * Uploads one image stream to a server as a hand-built multipart/form-data POST and reports the
 * HTTP status to an optional listener. The constructor stores the URL, the ids and the open
 * stream. execute() then runs sendingFiles on a background thread and keeps the result in
 * mStatusCode. onPostExecute hands that status, with memberId and imageName, to the listener on
 * the UI thread. getFileStatus is a separate asynchronous JSON request whose reply is parsed and
 * logged inside its own callback.
 */
package biz.bramezo.newsocietyadmin.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import biz.bramezo.newsocietyadmin.listener.FileUploadFinishedListener;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpFileUpload extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "IMAGE_UPLOAD";
    FileInputStream fileInputStream = null;
    byte[] dataToServer;
    String responseString;
    /**
     * HTTP status of the upload. It stays 0 when no status was read, either because the task has
     * not run or because it failed before the server answered.
     */
    private int mStatusCode = 0;
    URL connectURL;
    String memberId, imageName;
    private Context mContext;
    /**
     * Caller-supplied image index. The upload does not send it; only getFileStatus copies it into
     * its Bundle.
     */
    private int imageNo = 0;
    private FileUploadFinishedListener fileUploadFinishedListener;

    /**
     * Constructor for HttpFileUpload class
     *
     * @param vurlServer Server address, where the file need to be uploaded
     * @param memberId memberId Parameter value for the server
     * @param imageName imageName Parameter value for the server
     * @param fStream  FileInputStream value of the file, need to be uploaded
     */
    public HttpFileUpload(Context context, String vurlServer, int imgNo,
                          String memberId, String imageName, FileInputStream fStream) {
        // The URL is built first, so a malformed address throws before any field is assigned. The
        // exception is logged and every field keeps its default of null or 0.
        try {
            connectURL = new URL(vurlServer);
            this.memberId = memberId;
            this.imageName = imageName;
            fileInputStream = fStream;
            mContext = context;
            imageNo = imgNo;
            Log.e(TAG, "HttpFileUpload: inside constructor ");
        } catch (Exception ex) {
            Log.i("HttpFileUpload", "MASOXT_SERVICE_URL Malformatted");
        }

    }

    /**
     * Writes three parts separated by the boundary: Memberid and ImageName as text fields, then
     * the file bytes under uploadedfile. Returns the HTTP status, or 0 if an IOException occurs
     * before one is read.
     */
    int sendingFiles() {
        int serverResponseCode = 0;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream is = null;
        try {

            Log.e("fSnd", "Starting Http File Sending to MASOXT_SERVICE_URL");

            conn = (HttpURLConnection) connectURL.openConnection();

            // Each part starts with twoHyphens + boundary + crlf, and the Content-Type header
            // below declares the same boundary value.
            String boundary = "*****";
            String crlf = "\r\n";
            String twoHyphens = "--";


            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            dos = new DataOutputStream(conn
                    .getOutputStream());

            dos.writeBytes(twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"Memberid\"" + crlf);

            dos.writeBytes(crlf);

            // writeBytes keeps only the low byte of each char, so ids and names arrive intact only
            // if they are single-byte text such as ASCII.
            dos.writeBytes(memberId);

            dos.writeBytes(crlf);

            dos.writeBytes(twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"ImageName\""
                    + crlf);

            dos.writeBytes(crlf);

            dos.writeBytes(imageName);

            dos.writeBytes(crlf);

            dos.writeBytes(twoHyphens + boundary + crlf);

            // The file part always carries the same fixed filename; the real name travels only in
            // the ImageName field.
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
                    + "ovicam_temp_vid.mp4" + "\"" + crlf);

            dos.writeBytes(crlf);

            Log.e("fSnd", "Headers are written");

            // create a buffer of maximum size

            int bytesAvailable = fileInputStream.available();

            int maxBufferSize = 1024;
            // Each chunk is capped at 1024 bytes and shrunk to what available() reports; with 2500
            // bytes available, the reads are 1024, 1024 and 452.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);

            byte[] buffer = new byte[bufferSize];

            // read file and write it into MASOXT_SERVICE_URL connection
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // The loop stops on a read returning 0 or -1. Once available() reports 0, the next
            // read asks for 0 bytes, returns 0 and ends the loop.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            // send multipart form data necesssary after file
            // data...

            dos.writeBytes(crlf);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

            // close streams

            fileInputStream.close();

            dos.flush();

            // getResponseCode sends the request if needed and blocks until the status line
            // arrives. The Integer wrapping yields the same int.
            serverResponseCode = new Integer(String.valueOf(conn.getResponseCode()));

            Log.e("fSnd", "File Sent, Response: " + serverResponseCode);

            is = conn.getInputStream();
            // The body is read byte by byte, cast to chars and only logged. For a status of 400 or
            // above, the getInputStream call above throws instead, and the status already stored
            // is still returned.
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            String s = b.toString();
            Log.i("Response", s);

            dos.close();
            return serverResponseCode;

        } catch (IOException ioe) {
            Log.e("fSnd", "IO error: " + ioe.getMessage(), ioe);
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(dos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after an IOException. It returns 0 if the failure came before the status
        // was read, otherwise the status the server sent.
        return serverResponseCode;
    }

    /**
     * Ignores null and any IOException, so cleanup in the finally block cannot throw over the
     * method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Posts MEMBERID and ImageName as JSON to the imageupload endpoint and returns at once; the
     * replies arrive in the handler callbacks. Nothing reaches the caller or the listener:
     * failures print a stack trace, and successes are parsed and logged.
     */
    public void getFileStatus() {

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            JSONObject post_data = new JSONObject();
            post_data.put("MEMBERID", memberId);
            post_data.put("ImageName", imageName);
            Log.e(TAG, "getFileStatus: params: " + post_data.toString());
            Log.e(TAG, "getFileStatus: URL: " + Society360AdminDataStore.URL);
            StringEntity entity = new StringEntity(post_data.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            client.post(mContext, Society360AdminDataStore.URL + "imageupload", entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        // Each known status becomes an exception with a readable message only so
                        // it can be printed. The catch below swallows it.
                        if (statusCode == 400) {
                            throw new Exception("Wrong service input");
                        } else if (statusCode == 404) {
                            throw new Exception("Service not found");
                        } else if (statusCode == 413) {
                            throw new Exception("Request body too long");
                        } else if (statusCode == 500) {
                            throw new Exception("Internal server Error");
                        } else {
                            throw new Exception("Unknown Error code : " + statusCode + "\n OR Check internet Connection");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // called when response HTTP status is "200 OK"
                    if (statusCode == 200) {
                        try {
                            Log.e(TAG, "successFully executed" + responseString);
                            // Backslashes are removed and two characters are cut from each end; a
                            // 20-character string keeps substring(2, 18). A string shorter than 4
                            // characters makes substring throw, and the catch absorbs it.
                            responseString = responseString.replaceAll("\\\\", "");
                            String json = responseString.substring(2, responseString.length() - 2);
                            JSONArray data_array = new JSONArray(json);

                            // Fields are read through getDataFromJsonObj, so a missing key gives
                            // an empty string, and an empty or null value gives N/A.
                            for (int i = 0; i < data_array.length(); i++) {
                                JSONObject resObj = data_array.getJSONObject(i);
                                Log.e(TAG, "onSuccess: " + resObj.toString());
                                String message = ServiceUtils.getDataFromJsonObj(resObj, "msg");
                                Bundle data = new Bundle();

                                //Save data to respective variables.
                                data.putString("imageId", ServiceUtils.getDataFromJsonObj(resObj, "ImageID"));
                                data.putString("memberID", ServiceUtils.getDataFromJsonObj(resObj, "MEMBERID"));
                                data.putString("imageName", ServiceUtils.getDataFromJsonObj(resObj, "ImageName"));
                                data.putString("imageNo", imageNo + "");
                                data.putString("status", ServiceUtils.getDataFromJsonObj(resObj, "msg") + "");

                                Log.e(TAG, "msg:\t" + message);
                                Log.e(TAG, "ImageID\t" + ServiceUtils.getDataFromJsonObj(resObj, "ImageID"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mStatusCode = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on the background thread. The status goes into a field because the task's declared
        // result type is Void.
        mStatusCode = sendingFiles();
        return null;
    }

    @Override
    protected void onPostExecute(Void params) {
        super.onPostExecute(params);
        // Runs on the UI thread after doInBackground; when no listener is set, nothing happens.
        notifyFileUploaded(mStatusCode, memberId, imageName);
    }

    public void setFileUploadFinishedListener(FileUploadFinishedListener fileUploadFinishedListener) {
        // A null argument is ignored rather than clearing the listener;
        // removeFileUploadFinishedListener is the way to detach it.
        if (fileUploadFinishedListener != null)
            this.fileUploadFinishedListener = fileUploadFinishedListener;
    }

    public void removeFileUploadFinishedListener() {
        if (this.fileUploadFinishedListener != null)
            this.fileUploadFinishedListener = null;
    }

    public void notifyFileUploaded(int statusCode, String memberId, String imageName) {
        if (fileUploadFinishedListener != null) {
            fileUploadFinishedListener.fileUploadFinished(statusCode, memberId, imageName);
        }
    }
}
