/*
 * Compares the server's version record with the installed versionCode and, once the user confirms
 * in a dialog, downloads and opens the new APK. checkUpdateInfo's handler chooses between the
 * dialog and a toast. The dialog's positive button calls downloadApk, which runs on its own
 * thread, so its outcome reaches the user through ToastManager or an installer activity.
 */
package helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.freemove.R;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import comm.BaseAsyncTask;
import comm.FileUtils;
import comm.HttpType;
import constant.Cons;

public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdateInfo() {
		new BaseAsyncTask(Cons.GET_APPVERSION, new HashMap<String, Object>(), HttpType.Get, "", context) {
			@Override
			public void handler(String body) {
				try {
					JSONObject json = new JSONObject(body);
					int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// An update is offered only when status is 0 and the server's versioncode is
					// strictly greater: 12 over an installed 11 offers it, while 11 over 11 toasts
					// noupdate. A parse error, a missing key or a failed package lookup toasts
					// wangluoyic instead.
					if (json.getInt("status") == 0 && json.getInt("versioncode") > current)
						showNoticeDialog(json.getString("versionname"));
					else
						ToastManager.show(context, context.getResources().getString(R.string.noupdate), 2000);
				} catch (Exception e) {
					ToastManager.show(context, context.getResources().getString(R.string.wangluoyic), 2000);
				}
			}
		}.execute("");
	}

	private void showNoticeDialog(String versionname) {
		new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("发现新版本 " + versionname + "，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread, where network access is allowed. The stream is
					// written into the store directory before the connection is closed.
					HttpURLConnection conn = (HttpURLConnection) new URL(Cons.DOWN_APP_URL).openConnection();
					File apk = new FileUtils("store").writeToSDfromInput("MoveFreedom.apk", conn.getInputStream());
					conn.disconnect();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK lets the installer start even when context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					ToastManager.show(context, context.getResources().getString(R.string.wangluoyic), 2000);
				}
			}
		}).start();
	}
}
