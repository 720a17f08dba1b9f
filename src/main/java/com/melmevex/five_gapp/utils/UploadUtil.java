/*
 * Builds a one-part multipart POST on a worker thread and reports the outcome through the caller's
 * Handler. startPostReq owns the thread. upload picks the bytes (a JPEG re-encode of
 * getSmallBitmap or the raw file), writes the body and parses the JSON reply, while readFile and
 * readAll collect streams into byte arrays. Every failure path ends in the same message with a
 * null obj, so the handler must treat null as failure.
 */
package com.melmevex.five_gapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melmevex.five_gapp.http.RequestCode;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads one picture as multipart/form-data (field "file") and hands the stored picture's URL,
 * read from the reply's data.url, to the handler as message 1005; null when the upload fails.
 */
public class UploadUtil {

	private File mFile;
	private String mUrl;
	private Handler mHandler;

	public UploadUtil(Context context, File file, String url, Handler handler) {
		mFile = file;
		mUrl = url;
		mHandler = handler;
	}

	/** isCompress: send the picture scaled down by getSmallBitmap instead of the file's own bytes. */
	public void startPostReq(final boolean isCompress) {
		new Thread() {
			public void run() {
				String url = null;
				try {
					url = upload(isCompress);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted on every outcome, including an exception, so the handler hears back
				// exactly once per call.
				Message msg = mHandler.obtainMessage();
				msg.what = RequestCode.GET_UP_LOAD_PICS_URLS;
				msg.obj = url;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private String upload(boolean isCompress) throws Exception {
		byte[] data = null;
		if (isCompress) {
			Bitmap small = getSmallBitmap(mFile.getPath());
			// If the picture can't be decoded, the file's own bytes are sent instead.
			if (small != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Re-encodes as JPEG at quality 80 whatever the original format was.
				small.compress(Bitmap.CompressFormat.JPEG, 80, out);
				data = out.toByteArray();
			}
		}
		if (data == null) {
			data = readFile(mFile);
		}
		// A random UUID as boundary makes a clash with the file bytes unlikely.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.writeBytes("--" + boundary + "\r\n");
		// writeBytes keeps only the low byte of each char, so the header carrying the file name is
		// encoded as UTF-8 to keep non-ASCII names intact.
		out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"\r\n").getBytes("UTF-8"));
		out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
		out.write(data);
		// The CRLF separates the file bytes from the closing delimiter, which ends with two
		// dashes.
		out.writeBytes("\r\n--" + boundary + "--\r\n");
		out.flush();
		out.close();
		String reply = new String(readAll(conn.getInputStream()), "UTF-8");
		Log.i("test", "upload reply = " + reply);
		JSONObject root = new JSONObject(reply);
		// A non-zero code counts as a failed upload.
		if (root.getInt("code") != 0) {
			return null;
		}
		return root.getJSONObject("data").getString("url");
	}

	private static byte[] readFile(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops when read returns -1 at end of stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Decodes the picture at path scaled down to fit about 480x800. */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the size is read into options, and no pixels are
		// decoded.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size until both halved sides drop below 480 by 800. A 3000x4000
		// picture goes to 2, then 4, since 3000/8 = 375 and 4000/8 = 500 are both under the
		// bounds, and it decodes to about 750x1000.
		while (options.outWidth / (inSampleSize * 2) >= 480 || options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
