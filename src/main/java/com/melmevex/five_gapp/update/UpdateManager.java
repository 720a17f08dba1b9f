/*
 * Runs the update check and download as a chain driven by one Handler. checkUpdate sends the
 * request, and the reply comes back as CHECK_UPDATE_FINISH and is judged in checkVersion. The
 * notice dialog leads to the download dialog, whose worker thread streams the file and posts
 * DOWNLOAD, DOWNLOAD_FINISH or DOWNLOAD_FAILED back. The worker and the handler share progress,
 * mApkFile and cancelUpdate. The UI fields are set before the worker starts, and all dialog and
 * toast work happens on the handler's thread.
 */
package com.melmevex.five_gapp.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新: GET /zother/version answers the newest version's code, name, notes and file URL.
 * A code above the package's versionCode offers the update; the file is downloaded with a
 * progress dialog and handed to the package installer.
 */
public class UpdateManager {
	private static final String CHECK_URL = "http://app.service.example/zother/version";
	/**
	 * Message codes used only between the download thread and mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;

	private Context mContext;
	private boolean isToastEnable = false;
	private String mApkUrl;
	private File mApkFile;
	private int progress;
	/**
	 * Set by the download dialog's cancel button and polled by the download loop after every
	 * chunk.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private TextView mProgressText;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the looper of the thread that constructs this object, so an UpdateManager must be
	 * created on a thread with a looper, normally the main thread, for its dialogs and toasts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RequestCode.CHECK_UPDATE_FINISH:
				// The reply text arrives as msg.obj.
				checkVersion((String) msg.obj);
				break;
			case DOWNLOAD:
				mProgress.setProgress(progress);
				mProgressText.setText(progress + "%");
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setUpdateToastEnable(boolean enable) {
		isToastEnable = enable;
	}

	public void checkUpdate() {
		// mHandler is handed over so the reply returns through its CHECK_UPDATE_FINISH case.
		HttpReqData hrd = new HttpReqData(mContext, mHandler, CHECK_URL, "", RequestCode.CHECK_UPDATE_FINISH);
		hrd.startCheckUpdate();
	}

	private void checkVersion(String reply) {
		try {
			JSONObject root = new JSONObject(reply);
			// A non-zero code ends the check silently, even when toasts are enabled.
			if (root.getInt("code") != 0) {
				return;
			}
			JSONObject data = root.getJSONObject("data");
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Only a strictly higher server version offers the update. With versionCode 11, a
			// reply of 12 opens the notice, while 11 only toasts, and only after
			// setUpdateToastEnable(true).
			if (data.getInt("version") > versionCode) {
				mApkUrl = data.getString("url");
				showNoticeDialog(data.getString("vname"), data.getString("notes"));
			} else if (isToastEnable) {
				Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNoticeDialog(String versionName, String notes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(mContext.getString(R.string.soft_update_info) + "\n" + versionName + "\n" + notes);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		// These views must be assigned before downloadApk starts, since the DOWNLOAD case writes
		// to them.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.progress_text);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File dir = new File(FileUtils.SAVE_DIR);
					dir.mkdirs();
					// The file takes the last path segment of the URL, so a URL ending in /a.apk
					// is saved as a.apk in SAVE_DIR.
					mApkFile = new File(dir, mApkUrl.substring(mApkUrl.lastIndexOf('/') + 1));
					FileOutputStream fos = new FileOutputStream(mApkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					int numread;
					// Stops at end of stream or at the next chunk after cancel is pressed; a
					// cancelled download closes the streams and posts nothing more.
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						count += numread;
						fos.write(buf, 0, numread);
						// Percent done from the byte count and Content-Length: 500000 of 2000000
						// bytes gives 25. One DOWNLOAD message is posted per chunk read.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}.start();
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Needed when mContext is not an Activity, since starting an activity from another context
		// requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
