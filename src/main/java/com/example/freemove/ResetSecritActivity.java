/*
 * Resets a password in two requests. bt_send posts the phone number to SEND_CODE and, on status 0,
 * locks the button for a 60 second countdown. bt_conf posts the number, code and new password to
 * CHANGE_CODE and closes the screen on status 0. Any non-zero status shows the server's
 * description, and a reply that is not JSON shows a network error.
 */
package com.example.freemove;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.HttpType;

import constant.Cons;

import helper.ToastManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetSecritActivity extends Activity implements View.OnClickListener {
	private EditText et_phone, et_code, et_pwd;
	private Button bt_send;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_reset_secrit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		String gender = CommHelper.getGender(this);
		findViewById(R.id.layout_actionbar).setBackgroundResource(CommHelper.getSysColor(gender));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.pg_reset);
		findViewById(R.id.ll_exit).setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_send.setOnClickListener(this);
		Button bt_conf = (Button) findViewById(R.id.bt_conf);
		bt_conf.setBackgroundResource(CommHelper.getBtnImage(gender));
		bt_conf.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including exit, since both request branches need it.
		String uid = et_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ll_exit:
			finish();
			break;
		case R.id.bt_send:
			if (uid.equals(""))
				toast(getString(R.string.enter_phone));
			else
				post(Cons.SEND_CODE, uid, null, null);
			break;
		case R.id.bt_conf:
			String code = et_code.getText().toString().trim();
			String pwd = et_pwd.getText().toString();
			// The password is not trimmed, so surrounding spaces are sent as typed.
			if (uid.equals("") || code.equals("") || pwd.equals(""))
				toast(getString(R.string.userpwderror));
			else
				post(Cons.CHANGE_CODE, uid, code, pwd);
			break;
		}
	}

	private void post(String url, String uid, String code, final String pwd) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("uid", uid);
		// A null code marks a code request, which sends only uid.
		if (code != null) {
			maps.put("code", code);
			maps.put("pwd", pwd);
		}
		new BaseAsyncTask(url, maps, HttpType.Post, "", this) {
			@Override
			public void handler(String param) {
				try {
					JSONObject object = new JSONObject(param);
					if (object.getInt("status") != 0) {
						toast(object.getString("description"));
					} else if (pwd == null) {
						countDown();
					} else {
						toast(getString(R.string.pg_reset_ok));
						ResetSecritActivity.this.finish();
					}
				} catch (JSONException e) {
					toast(getString(R.string.wangluoyic));
				}
			}
		}.execute("");
	}

	private void countDown() {
		bt_send.setEnabled(false);
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long ms) {
				// Rounds up to whole seconds: (59400 + 999) / 1000 = 60, so the label never shows
				// 0 while ticking.
				bt_send.setText((ms + 999) / 1000 + getString(R.string.send_time));
			}

			@Override
			public void onFinish() {
				bt_send.setEnabled(true);
				bt_send.setText(R.string.send_code);
			}
		}.start();
	}

	private void toast(String msg) {
		ToastManager.show(this, msg, 2000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from touching the button after the screen is gone.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
