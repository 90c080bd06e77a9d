/*
 * Previews the picture named by the uri extra. On confirm it saves the picture as a JPEG in the
 * stepic folder, uploads it and records its local path under the uri key. Either way the screen
 * ends by broadcasting NORIFY_RECEIVER with a pic extra of confirm or cancel, so the receiver
 * knows whether a new picture was taken.
 */
package com.example.freemove;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import comm.FileUtils;

import constant.Cons;

import helper.HttpHelper;
import helper.SPHelper;
import helper.ToastManager;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PhotoActivity extends Activity implements View.OnClickListener {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_photo);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("uri")));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves width and height, so a 4000 x 3000 image decodes as 2000 x
			// 1500, a quarter of the pixels.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(bitmap);
		findViewById(R.id.bt_conf).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A picture that failed to decode leaves bitmap null, and that case is treated as a
		// cancel.
		if (v.getId() == R.id.bt_cancel || bitmap == null) {
			back("cancel");
			return;
		}
		// Disabling the button keeps a second tap from starting another save and upload.
		v.setEnabled(false);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				FileUtils filetool = new FileUtils("stepic");
				String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				filetool.saveMyBitmap(name, bitmap);
				// The local path is recorded before the upload, so it stays set even when the
				// upload fails.
				SPHelper.setDetailMsg(PhotoActivity.this, "uri", filetool.getFilePath() + name);
				String s = HttpHelper.uploadFile(params[0], filetool.getFilePath() + name, "filedata", PhotoActivity.this);
				try {
					JSONObject object = new JSONObject(s);
					String filenm = object.getString("filename");
					// The stored path switches to the server's file name only when status is 0 and
					// the rename succeeds. A reply that is not JSON, or that lacks filename, makes
					// s empty.
					if (object.getInt("status") == 0 && new File(filetool.getFilePath() + name).renameTo(new File(filetool.getFilePath() + filenm)))
						SPHelper.setDetailMsg(PhotoActivity.this, "uri", filetool.getFilePath() + filenm);
				} catch (Exception e) {
					s = "";
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty result shows a network error toast, but the screen still closes with
				// confirm.
				if (result.equals(""))
					ToastManager.show(PhotoActivity.this, getString(R.string.wangluoyic), 2000);
				back("confirm");
			}
		}.execute("http://www.app.example/api/upload/save_mem_pic");
	}

	@Override
	public void onBackPressed() {
		back("cancel");
	}

	private void back(String pic) {
		sendBroadcast(new Intent(Cons.NORIFY_RECEIVER).putExtra("pic", pic));
		finish();
	}
}
