/*
 * Shows one course's details and lets the user add it as a plan. The course ids arrive as Intent
 * extras. initData fetches the course with a GET request and passes the JSON "data" string through
 * myHandler, which fills the labels. Pressing btAdd sends classid, partid and the stored "cource"
 * preference with a POST request; on success, close() finishes this screen together with the
 * earlier screens that are still open.
 */
package com.example.freemove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.HttpType;

import helper.SPHelper;
import helper.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个课程详情界面
 * 
 */
public class AddCourceActivity extends Activity implements View.OnClickListener {
	TextView tvPart;
	TextView tvBody;
	Button btAdd;
	TextView tv_finish;
	TextView tv_group;
	LinearLayout layout;
	RelativeLayout layout_actionbar;

	/**
	 * The order matters: setContentView must come before the findViewById calls in initView, and
	 * initView must run before initData, whose early return disables btAdd.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_add_cource);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
		initData();
	}

	TextView tv_title;

	@SuppressLint("NewApi")
	private void initView() {

		SPHelper.getBaseMsg(this, "cource", 0);
		findViewById(R.id.ll_exit).setOnClickListener(this);
		tvPart = (TextView) findViewById(R.id.tv_part);
		tvBody = (TextView) findViewById(R.id.tv_body);
		btAdd = (Button) findViewById(R.id.bt_add);
		btAdd.setOnClickListener(this);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_group = (TextView) findViewById(R.id.tv_group);
		layout = (LinearLayout) findViewById(R.id.ll_plan);
		tv_title = (TextView) findViewById(R.id.tv_title);
		bottom_layouter = (LinearLayout) findViewById(R.id.bottom_layouter);
		layout_actionbar = (RelativeLayout) findViewById(R.id.layout_actionbar);
		String gender = CommHelper.getGender(this);
		int color = CommHelper.getSysColor(gender);
		layout_actionbar.setBackgroundResource(color);
		// Any gender value other than "M" gets the red button; the action bar and the bottom bar
		// share one color resource from CommHelper.
		int btnbg = gender.equals("M") ? R.drawable.bg_bt_blue : R.drawable.bg_bt_red;
		btAdd.setBackground(getResources().getDrawable(btnbg));
		bottom_layouter.setBackgroundResource(color);
	}

	/**
	 * classid and partid are read from the launching Intent and are -1 when the extra is missing.
	 * When either is 0 or below, initData disables btAdd, so addClass cannot send them.
	 */
	private int classid;
	private int partid;

	LinearLayout bottom_layouter;
	private String sex;
	private Dialog mydialog;

	/**
	 * The loading dialog is shown before any check, so every exit path, including the early
	 * return, has to dismiss it.
	 */
	void initData() {
		sex = CommHelper.getGender(this);
		mydialog = CommHelper.createLoadingDialog(this,
				"", sex);
		mydialog.show();
		Intent intent = this.getIntent();
		classid = intent.getIntExtra("key", -1);
		partid = intent.getIntExtra("partid", -1);
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("classid", classid);
		// For example, an Intent with "key"=12 but no "partid" leaves partid at -1, so no request
		// is made and a toast is shown instead.
		if (classid <= 0 || partid <= 0) {
			mydialog.dismiss();
			btAdd.setEnabled(false);
			ToastManager.show(this, getResources().getString(R.string.wangluoyic), 2000);
			return;
		}
		// Only classid is sent here, and partid is kept for addClass. A reply with a non-zero
		// status closes the dialog but shows no message and leaves the labels empty.
		BaseAsyncTask loadTask = new BaseAsyncTask(
				"http://api.freemove.example/api/phone/get_class_by_classid", maps,
				HttpType.Get, "", AddCourceActivity.this) {
			@Override
			public void handler(String param) {
				mydialog.dismiss();
				try {
					JSONObject res = new JSONObject(param);
					if (res.getInt("status") == 0) {
						// The data string goes through myHandler instead of touching views here.
						// The Handler is created while the activity is constructed, so it handles
						// messages on that thread's looper.
						Message msg = new Message();
						Bundle mbuld = new Bundle();
						mbuld.putString("val", res.getString("data"));
						msg.setData(mbuld);
						myHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					ToastManager.show(AddCourceActivity.this, getResources()
							.getString(R.string.wangluoyic), 2000);
				}
			}
		};

		loadTask.execute("");
	}

	/**
	 * Parses classnm, totaldays, classcnt and brief from the data object. A missing key or bad
	 * JSON is caught and ignored, so the labels simply stay as they were.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int cource = SPHelper.getDetailMsg(AddCourceActivity.this,
					"cource", 0);
			// A stored "cource" of 0 picks the icon_home_practice background and any other value
			// picks icon_home_neck; the same preference is sent as plantyp in addClass.
			layout.setBackgroundResource(cource == 0 ? R.drawable.icon_home_practice
					: R.drawable.icon_home_neck);
			String data = msg.getData().getString("val");
			try {
				JSONObject obj = new JSONObject(data);
				String classnm = obj.getString("classnm");
				int totaldays = obj.getInt("totaldays");
				int classcnt = obj.getInt("classcnt");
				String brief = obj.getString("brief");
				tv_finish.setText("\u5171" + totaldays + "\u5929");
				tv_group.setText("\u5171" + classcnt + "\u4e2a\u52a8\u4f5c");
				tvPart.setText(classnm);
				tvBody.setText("\u3000\u3000 " + brief);
				tv_title.setText(classnm);
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_exit:
			finish();
			break;
		case R.id.bt_add:
			// Each click creates a new dialog in the field. The request callback dismisses
			// whichever dialog the field holds when the reply arrives.
			mydialog = CommHelper.createLoadingDialog(this,
					"", sex);
			mydialog.show();
			addClass();
			break;
		default:
			break;
		}
	}

	void addClass() {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("classid", classid);
		maps.put("plantyp", SPHelper.getDetailMsg(this, "cource", 0));
		maps.put("partid", partid);
		BaseAsyncTask loadTask = new BaseAsyncTask(
				"http://api.freemove.example/api/phone/create_mem_plan", maps,
				HttpType.Post, "", AddCourceActivity.this) {
			@Override
			public void handler(String param) {
				try {
					mydialog.dismiss();
					JSONObject res = new JSONObject(param);
					// Status 0 finishes this screen and the earlier screens. Any other status, or
					// a reply that fails to parse, keeps the user here and shows the
					// createplanerror toast.
					if (res.getInt("status") == 0) {
						close();
					} else {
						ToastManager.show(AddCourceActivity.this,
								getResources()
										.getString(R.string.createplanerror),
								2000);
					}
				} catch (JSONException e) {
					ToastManager.show(
							AddCourceActivity.this,
							getResources().getString(R.string.createplanerror),
							2000);
				}
			}
		};
		loadTask.execute("");
	}

	/**
	 * The static instance fields of the other screens can be null when those screens are not open,
	 * and cloceActivity skips nulls. This activity is added last, so it finishes after the others.
	 */
	void close() {
		List<Activity> activities = new ArrayList<Activity>();
		activities.add(CourceActivity.instance);
		activities.add(PartActivity.instance);
		activities.add(SteelActivity.instance);
		activities.add(WeightActivity.instance);
		activities.add(this);
		cloceActivity(activities);
	}

	void cloceActivity(List<Activity> activities) {
		for (Activity activity : activities) {
			if (activity != null)
				activity.finish();
		}
	}
}
