/*
 * Takes a content URI, reads its display name and size from the provider, and rejects files that
 * format above 8 Mb by showing a message and clearing the results. Otherwise it Base64-encodes the
 * content into base64String, which callers read through the getters after getFileAndBuildString.
 * Images are decoded, scaled and re-encoded as JPEG. Other files are Base64-encoded twice. Unless
 * withoutUrlEncoder is set, the result is also URL-encoded. The static withoutUrlEncoder is reset
 * to false by every constructor, so it must be set after construction.
 */
package biz.bramezo.newsocietyadmin.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileUtility {
	/**
	 * US symbols force '.' as the decimal separator, which the Double.parseDouble of the "Mb" text
	 * depends on. "#.##" keeps up to two decimals: 1,100,000 bytes / 1,048,576 = 1.049, which
	 * formats as "1.05".
	 */
	private static final DecimalFormat format = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	private static final long MiB = 1024 * 1024;
	private static final long KiB = 1024;
	private Context context;
	private String fileName = "";
	private String base64String = "";
	/**
	 * Static, so every instance and the static ConvertBitmapToString share the last value set.
	 */
	public static boolean withoutUrlEncoder;

	// this method creates a string like "1.05 Mb"
	private String getFileSize(double size) {
		// The comparisons are strict, so exactly 1,048,576 bytes gives "1024 Kb". Sizes up to 1024
		// bytes get no unit.
		if (size > MiB) {
			Log.v("mb", "Mb");
			return format.format(size / MiB) + " Mb";
		} else if (size > KiB) {
			Log.v("kb", "kb");
			return format.format(size / KiB) + " Kb";
		} else {
			return format.format(size);
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void getFileAndBuildString(Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				Log.i("ContentValues", "Display Name: " + displayName);
				int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
				String size = null;
				if (!cursor.isNull(sizeIndex)) {
					size = cursor.getString(sizeIndex);
				} else {
					size = "Unknown";
				}
				Log.i("ContentValues", "Size: " + size);
				// An unknown size is measured as 0. Only results in Mb can exceed the limit.
				String fileSize = getFileSize(cursor.isNull(sizeIndex) ? 0 : Double.parseDouble(size));
				if (fileSize.contains("Mb")) {
					String[] fileSplit = fileSize.split(" ");
					double fileInMb = Double.parseDouble(fileSplit[0]);
					Log.v("size", String.valueOf(fileInMb));
					// The limit is tested on the rounded text. A file of 8.004 MiB shows "8" and
					// passes, while 8.006 MiB shows "8.01" and is rejected.
					if (fileInMb > 8.0) {
						tvFileName.setVisibility(View.VISIBLE);
						tvFileName.setText("File should be less than 8mb");
						fileName = "";
						base64String = "";
						iVuploaded.setVisibility(View.GONE);
					} else {
						fileName = displayName;
						base64String = convertFileToSting(context, displayName, uri, iVuploaded, tvFileName);
						Log.v("base64", String.valueOf(base64String.length()));
					}

				} else {
					fileName = displayName;
					base64String = convertFileToSting(context, displayName, uri, iVuploaded, tvFileName);
					Log.v("base64", String.valueOf(base64String.length()));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public String getFileName() {
		return fileName;
	}

	public String getBase64String() {
		return base64String;
	}

	private TextView tvFileName;
	private ImageView iVuploaded;

	public FileUtility(Context context, TextView tvFileName, ImageView iVuploaded) {
		this.context = context;
		this.tvFileName = tvFileName;
		this.iVuploaded = iVuploaded;
		withoutUrlEncoder = false;

	}

	/**
	 * Compresses at quality 100. Base64.DEFAULT adds line breaks, and URL encoding turns those,
	 * along with '+', '/' and '=', into percent escapes. An encoding failure returns "".
	 */
	private static String ConvertBitmapToString(Bitmap bitmap) {
		String encodedImage = "";

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

		byte[] byteArrayImage = byteArrayOutputStream.toByteArray();
		try {
			if (withoutUrlEncoder)
				encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
			else
				encodedImage = URLEncoder.encode(Base64.encodeToString(byteArrayImage, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedImage;
	}

	private String convertFileToSting(Context context, String displayName, Uri fileUri, ImageView imagePreview,
			TextView txtView) {

		// The test is case-sensitive, and the last two suffixes have no dot, so ".PNG" takes the
		// byte-stream branch.
		if (displayName.endsWith(".jpg") || displayName.endsWith(".png") || displayName.endsWith("jpeg")
				|| displayName.endsWith("gif")) {
			try {
				InputStream imageStream = context.getContentResolver().openInputStream(fileUri);
				Bitmap bm;
				try {
					bm = BitmapFactory
							.decodeStream(imageStream);
				} finally {
					imageStream.close();
				}
				if (bm == null) {
					throw new IOException("Cannot decode " + displayName);
				}
				// Scales to exactly 500 by 500 pixels regardless of aspect ratio, without
				// filtering.
				bm = Bitmap.createScaledBitmap(bm, 500, 500, false);
				String encodedStr = ConvertBitmapToString(bm);

				Log.v("encodedStr", encodedStr);
				imagePreview.setImageURI(fileUri);
				imagePreview.setVisibility(View.VISIBLE);
				txtView.setVisibility(View.GONE);
				return encodedStr;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			try {
				InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
				byte[] buffer = new byte[8192];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Base64OutputStream output = new Base64OutputStream(baos, Base64.DEFAULT);

				int bytesRead;
				try {
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						output.write(buffer, 0, bytesRead);
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				} finally {
					inputStream.close();
				}
				// Closing flushes the final Base64 block and padding, so it must come before
				// baos.toString.
				output.close();
				String encodedStr = baos.toString();
				Log.v("encodedStr", encodedStr);

				String url;
				// encodedStr is already Base64 text, and it is encoded a second time here, so
				// non-image files are double-encoded while images are encoded once.
				if(withoutUrlEncoder)
					url=Base64.encodeToString(encodedStr.getBytes(), Base64.DEFAULT);
				else
				 url=URLEncoder.encode(Base64.encodeToString(encodedStr.getBytes(), Base64.DEFAULT), "UTF-8");
				Log.v("url", url);
				txtView.setText("File to upload: " + displayName);
				txtView.setVisibility(View.VISIBLE);
				imagePreview.setVisibility(View.GONE);
				return url;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when the content cannot be opened or read; then no file is attached.
		fileName = "";
		return "";
	}
}
