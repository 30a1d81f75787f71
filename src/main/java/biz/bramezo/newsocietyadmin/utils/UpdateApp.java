/*
 * Downloads a file from a URL into the app's external Downloads folder, then opens the package
 * installer on it. setContext must be called before execute, because onPreExecute shows the given
 * dialog and apkFile needs the context. doInBackground records 2 for a finished download and 1 for
 * any exception. onPostExecute dismisses the dialog and then shows an error toast or starts the
 * install intent.
 */
package biz.bramezo.newsocietyadmin.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AsyncTask< String,Void,Void >{
    private Context context;
    ProgressDialog progressDialog;
    /**
     * Stays 0 until doInBackground sets it; any value other than 1 or 2 leads to the generic error
     * toast.
     */
    int status = 0;
    public void setContext(Context context, ProgressDialog progressDialog){
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onPreExecute() {

        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... arg0) {
        try {
            // Only the first argument is used; executing with no arguments throws inside the try
            // and sets status 1.
            URL url = new URL(arg0[0]);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            // Must be the same file that onPostExecute hands to the installer
            File outputFile = apkFile();
            File dir = outputFile.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            if( outputFile.exists()){
                outputFile.delete();
            }
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                fos = new FileOutputStream(outputFile);

                is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.flush();
            } finally {
                // The nested finally blocks run each close even if an earlier one throws, and the
                // connection is always disconnected.
                try {
                    if (fos != null) fos.close();
                } finally {
                    try {
                        if (is != null) is.close();
                    } finally {
                        c.disconnect();
                    }
                }
            }
            // Set only after the whole body has been written and flushed.
            status =2;

        } catch (FileNotFoundException e) {
            // HttpURLConnection throws FileNotFoundException from getInputStream for a 404, so a
            // missing remote file lands here.
            status =1;
            Log.e("File", "FileNotFoundException! " + e );

        } catch (Exception e) {
            status =1;
            Log.e("UpdateAPP", "Update error! " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        progressDialog.dismiss();

        if(status==1){
            Toast.makeText(context, "APK not Available", Toast.LENGTH_LONG).show();
        }
        else if(status==2){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Toast.makeText(context, "About to install new file." , Toast.LENGTH_LONG).show();
            context.startActivity(intent);
        }
        else
            Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG).show();
    }

    private File apkFile() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, "app-release.apk");
    }
}
