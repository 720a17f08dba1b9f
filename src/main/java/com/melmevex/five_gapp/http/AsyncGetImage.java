/*
 * Downloads an image from a URL on a background thread, decodes it into a Bitmap, and reports the
 * outcome to the Handler given to the constructor. execute(url) runs doInBackground off the UI
 * thread and then onPostExecute on it. onPostExecute always sends one LOAD_ADVERTISE_PIC_RESULT
 * message whose obj is a map with keys downloadResult and savePath. On success the bitmap is first
 * written out through FileUtils and its path is reported; on failure the path is empty.
 */
package com.melmevex.five_gapp.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.melmevex.five_gapp.utils.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsyncGetImage extends AsyncTask<String, Integer, Bitmap> {
	
	private Handler mHandler = null;
	
	public AsyncGetImage(Handler handler) {
		super();
		mHandler = handler;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// bm stays null if the URL is malformed, the connection fails or times out after 5000 ms,
		// or the stream can't be decoded. The caller receives any of these as a "failed" result.
		Bitmap bm = null;
		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			bm = BitmapFactory.decodeStream(conn.getInputStream());

		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
		return bm;
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		msg.what = RequestCode.LOAD_ADVERTISE_PIC_RESULT;
		HashMap<String, String> map = new HashMap<String, String>();
		if(result != null) {
			String path = FileUtils.saveBitmap(result,"advertise_img.png");
			map.put("downloadResult", "success");
			map.put("savePath", path);
			msg.obj = map;
		} else {
			map.put("downloadResult", "failed");
			map.put("savePath", "");
			msg.obj = map;
		}
		msg.sendToTarget();
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		

	}

}
