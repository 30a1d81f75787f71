/*
 * Shows a dialog where the user picks PDF, DOC or image with radio buttons, then presses Upload to
 * open a system picker for that type. On Android M and later, Upload first checks storage write
 * permission and, if it is missing, requests it; the picker then opens from
 * onRequestPermissionsResult. The picked content is copied into a fixed-name file in the cache
 * directory and shown in the preview view, and a FileInputStream is opened on that copy. The
 * result handler then dismisses the dialog and hands the stream and a name taken from the URI path
 * to the registered listener. fileType, fileInputStream and selectedFileName are shared across
 * these callbacks, so the radio choice must be made before Upload. The preview view from
 * newInstance must be set before a result arrives.
 */
package biz.bramezo.newsocietyadmin.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.listener.FileSelectedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class FileChooserDialog extends DialogFragment implements View.OnClickListener {
    private String TAG = "FileChoosesDialog";
    private TextView tvError;
    private View mView;
    private Button btnCancel;
    private Button btnUpload;
    private RadioGroup grpFileType;
    /**
     * NONE is the value until a radio button is checked; selectTypedFile then shows an error
     * instead of opening a picker.
     */
    enum FileType {
        PDF, DOC, IMAGE, NONE
    }
    private FileType fileType = FileType.NONE;
    /**
     * These request codes are final fields with constant initializers, so they are compile-time
     * constants and can serve as case labels in saveAndGetStream; onActivityResult routes on them.
     */
    private final int PDF_FILE_REQUEST = 0;
    private final int DOC_FILE_REQUEST = 1;
    private final int IMAGE_FILE_REQUEST = 2;
    private ImageView imgPreview;
    /**
     * Holds the stream from the latest saveAndGetStream call, or null after a failed copy. It is
     * passed to the listener, and the dialog never closes it.
     */
    private FileInputStream fileInputStream;
    /**
     * Set only by getFileName, which runs before the copy, so the name is set even when the copy
     * fails.
     */
    private String selectedFileName;

    private FileSelectedListener fileSelectedListener;

    /**
     * The framework recreates the dialog through this constructor, without a preview view.
     */
    public FileChooserDialog() {
    }

    /**
     * Stores the preview view that saveAndGetStream writes into. An exception from a missing view
     * is caught there and gives a null stream.
     */
    private FileChooserDialog(ImageView imgPreview){
        this.imgPreview = imgPreview;
    }

    public static FileChooserDialog newInstance(ImageView imageView){
        return new FileChooserDialog(imageView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in mView because onActivityCreated, which runs after this, looks up the
        // child views through it.
        mView = inflater.inflate(R.layout.dialog_file_chooser, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvError = (TextView) mView.findViewById(R.id.tv_fileChooser_error);
        btnCancel = (Button) mView.findViewById(R.id.btn_fileChooser_cancel);
        btnCancel.setOnClickListener(this);
        btnUpload = (Button) mView.findViewById(R.id.btn_fileChooser_upload);
        btnUpload.setOnClickListener(this);
        grpFileType = (RadioGroup) mView.findViewById(R.id.rgrp_fileChooser_fileType);
        // Maps the checked button id to fileType. Any other id, such as -1 when the group is
        // cleared, falls to default and resets the type to NONE.
        grpFileType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbtn_fileChooser_pdf:
                        fileType = FileType.PDF;
                        break;
                    case R.id.rbtn_fileChooser_doc:
                        fileType = FileType.DOC;
                        break;
                    case R.id.rbtn_fileChooser_image:
                        fileType = FileType.IMAGE;
                        break;
                    default:
                        fileType = FileType.NONE;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_fileChooser_cancel:
                dismiss();
                break;
            case R.id.btn_fileChooser_upload:
                // Below M the permission is granted at install time, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    int permissionCheck = getContext().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getContext().getPackageName());
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    {
                        // Code 100 must match the case in onRequestPermissionsResult. Returning
                        // here skips the picker; after a grant, the result handler opens the
                        // picker for the selected type.
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                100);
                        return;
                    }
                    else {
                        selectTypedFile();
                    }

                }
                else {
                    selectTypedFile();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("inReqPer","Requespermethod");
        switch (requestCode){
            case 100:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before indexing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectTypedFile();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            // "Never ask again" was selected, so the user has to grant it in the settings
                            Toast.makeText(getContext() , "Go to Settings and Grant the permission to use download.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        }
    }

    /** Opens the picker for the chosen file type. */
    private void selectTypedFile() {
        // Enum constants are singletons, so equals here behaves like ==.
        if (fileType.equals(FileType.PDF))
            selectPdfFile();
        else if(fileType.equals(FileType.DOC))
            selectDocFile();
        else if(fileType.equals(FileType.IMAGE))
            selectImageFile();
        else
            tvError.setText("Please select file type.");
    }

    protected int REQUEST_CODE_FILE = 10;
    private boolean isKitKat = false;
    /**
     * Builds one GET_CONTENT intent that accepts ten document, image and archive MIME types, and
     * starts it with REQUEST_CODE_FILE. It records in isKitKat which of the two type-passing
     * styles was used.
     */
    protected void selectFile(){
        String[] mimeTypes = {"application/msword", "image/*",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/plain", "application/pdf", "application/zip"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isKitKat = true;

            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        } else {
            isKitKat = false;
            // older versions take the types joined with "|"
            StringBuilder mimeTypesStr = new StringBuilder();
            for (String mimeType : mimeTypes) {
                mimeTypesStr.append(mimeType).append("|");
            }

            // The substring drops the trailing separator, so "a|b|" becomes "a|b".
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), REQUEST_CODE_FILE);
    }
    /**
     * This intent is started without a chooser, so a device with no matching app throws
     * ActivityNotFoundException here. The catch then closes the dialog and shows a toast.
     */
    public void selectDocFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/msword");

            startActivityForResult(intent, DOC_FILE_REQUEST);

        } catch (ActivityNotFoundException nofm) {
            nofm.printStackTrace();
            dismiss();
            Toast.makeText(getActivity(),
                    "No File (Manager/Explorer) found in your device",
                    Toast.LENGTH_SHORT).show();
        }
    }



    public void selectPdfFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf"); // Setting the type of the
            // content to pick

            startActivityForResult(
                    Intent.createChooser(intent, "select Pdf file from"), PDF_FILE_REQUEST);
        } catch (ActivityNotFoundException adfnfe) {
            adfnfe.printStackTrace();
            dismiss();
            Toast.makeText(getActivity(),
                    "No File (Manager/Explorer) found in your device",
                    Toast.LENGTH_SHORT).show();
        }
    }



    public void selectImageFile() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Select an image"),
                    IMAGE_FILE_REQUEST);
        } catch (ActivityNotFoundException afnf) {
            afnf.printStackTrace();
            dismiss();
            Toast.makeText(getActivity(),
                    "No File (Manager/Explorer) found in your device",
                    Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * resultCode is not checked; only a null data intent, as on cancel, skips the copy. Every
     * result, including unmatched codes, ends by dismissing and notifying, so the listener can
     * receive a null stream or the values left from an earlier pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PDF_FILE_REQUEST){
            if (data != null) {

                try {
                    saveAndGetStream(data.getData(), PDF_FILE_REQUEST);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "onActivityResult: null data receieved");
            }
        }else if(requestCode == DOC_FILE_REQUEST){
            if (data != null) {

                try {
                    saveAndGetStream(data.getData(), DOC_FILE_REQUEST);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "onActivityResult: null data receieved");
            }
        }else if(requestCode == IMAGE_FILE_REQUEST){
            if (data != null) {

                try {
                    saveAndGetStream(data.getData(), IMAGE_FILE_REQUEST);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "onActivityResult: null data receieved");
            }
        }
        dismiss();
        notifyFileSelectedListener();
    }

    /**
     * Keeps the text after the last ':' and stores it in selectedFileName. For example,
     * "/document/image:42" gives "42", and a path with no ':' is returned whole.
     */
    public String getFileName(String path){
        String[] pathSplit = path.split(":");
        selectedFileName = pathSplit[pathSplit.length-1];
        return selectedFileName;
    }

    /**
     * Reads the DATA column of the first row. loadInBackground runs the query on the calling
     * thread, and the result is null when the query gives no cursor.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null){
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }
    /**
     * Each request code maps to one fixed cache file name, so a new pick of the same type
     * overwrites the previous copy. On success it returns the stream and also stores it in
     * fileInputStream.
     */
    public FileInputStream saveAndGetStream(Uri break_path, int code) {
        String filePath = "";
        switch (code) {
            case PDF_FILE_REQUEST:
                filePath = "TEMP_FILE.pdf";
                break;
            case DOC_FILE_REQUEST:
                filePath = "TEMP_FILE.doc";
                break;
            case IMAGE_FILE_REQUEST:
                filePath = "TEMP_FILE.jpg";
                break;
        }
        try {
            // Called for its side effect of setting selectedFileName.
            getFileName(break_path.getPath());
            imgPreview.setImageURI(break_path);
            imgPreview.setVisibility(View.VISIBLE);
            // When the resolver gives no stream, this returns null without updating
            // fileInputStream.
            InputStream inputStream = getActivity().getContentResolver().openInputStream(break_path);
            if (inputStream == null) {
                return null;
            }
            try {
                // The nested finally blocks close both streams even when the copy throws; the
                // exception then reaches the outer catch.
                File tempFile = new File(getActivity().getCacheDir(), filePath);
                FileOutputStream fos = new FileOutputStream(tempFile);
                try {
                    IOUtils.copy(inputStream, fos);
                } finally {
                    fos.close();
                }
            } finally {
                inputStream.close();
            }

            // Reads from the cache copy rather than from the provider. On any exception no
            // stream is held and null is returned.
            fileInputStream = new FileInputStream(
                    new File(getActivity().getCacheDir() + "/" + filePath));
        } catch (Exception e) {
            e.printStackTrace();
            fileInputStream = null;
        }
        return fileInputStream;
    }
    /**
     * Same lookup as getRealPathFromURI_API11to18, but it queries the hosting activity's resolver
     * directly. getColumnIndexOrThrow throws if the provider has no DATA column.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    public void setFileSelectedListener(FileSelectedListener fileSelectedListener){
        this.fileSelectedListener = fileSelectedListener;
    }

    /**
     * After this call, notifyFileSelectedListener does nothing.
     */
    public void removeFileSelectedListener(){
        this.fileSelectedListener = null;
    }

    /**
     * Passes the stream as it stands. The receiver gets an open stream, or null, and is
     * responsible for closing it.
     */
    public void notifyFileSelectedListener(){
        if(this.fileSelectedListener != null)
            fileSelectedListener.onFileSelected(fileInputStream,selectedFileName);
    }
}
