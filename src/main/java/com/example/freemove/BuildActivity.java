/*
 * Shows the user's plans with planstatus "0" in a list. onCreate hides the action bar, then
 * iniView wires the exit button, tints the header by gender and records a "mileage" visit. getdata
 * then requests the plans and, on status 0, turns each entry of "data" into a Fitness object and
 * binds the list to lv_finish through BuildAdapter. A parse error shows a network-error toast. A
 * non-zero status or a reply without "status" leaves the list empty without a message.
 */
package com.example.freemove;

import adapter.BuildAdapter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bean.Fitness;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.HttpType;
import helper.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildActivity extends Activity {
	private RelativeLayout layout_actionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_build);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		iniView();
		getdata();
	}

	private void getdata() {
		Map<String, Object> maps = new HashMap<String, Object>();
		// Asks the server only for plans whose planstatus is "0".
		maps.put("planstatus", "0");
		BaseAsyncTask bst = new BaseAsyncTask(
				"http://www.fitness-api.example/api/phone/get_user_plans", maps,
				HttpType.Get, "", this) {

			@Override
			public void handler(String param) {
				// A null reply or one without "status" skips all parsing and shows nothing.
				boolean bl = param != null && param.contains("status");
				try {
					if (bl) {
						JSONObject jsonObject = new JSONObject(param);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							List<Fitness> fits = new ArrayList<Fitness>();
							JSONArray data = jsonObject.getJSONArray("data");
							// Every entry must hold all twelve keys; one missing key makes getInt
							// or getString throw, which drops the whole list and shows the error
							// toast.
							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = (JSONObject) data.get(i);
								int apm_class_id = obj.getInt("apm_class_id");
								int id = obj.getInt("id");
								int status1 = obj.getInt("status");
								int plantyp = obj.getInt("plantyp");
								int planid = obj.getInt("planid");
								int planstatus = obj.getInt("planstatus");
								String classnm = obj.getString("classnm");
								int classcnt = obj.getInt("classcnt");
								int eachdaycnt = obj.getInt("eachdaycnt");
								int totaldays = obj.getInt("totaldays");
								int finisheddays = obj.getInt("finisheddays");
								String created_at = obj.getString("created_at");
								Fitness fitness = new Fitness(apm_class_id, id,
										status1, plantyp, planid, planstatus,
										classnm, classcnt, eachdaycnt,
										totaldays, finisheddays, created_at);
								fits.add(fitness);
							}
							// The list view is looked up inside the callback, and each completed
							// request sets a new adapter.
							ListView lv_finish = (ListView) findViewById(R.id.lv_finish);
							BuildAdapter adapter = new BuildAdapter(BuildActivity.this,fits);
							lv_finish.setAdapter(adapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.show(BuildActivity.this, getResources().getString(R.string.wangluoyic), 2000);
				}
			}
		};
		bst.execute("");
	}

	void iniView() {
		findViewById(R.id.ll_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_actionbar = (RelativeLayout) findViewById(R.id.layout_actionbar);
		// Header colour comes from the stored gender through CommHelper.getSysColor.
		layout_actionbar.setBackgroundResource(CommHelper.getSysColor(CommHelper.getGender(this)));
		CommHelper.insert_visit(BuildActivity.this, "mileage");
	}
}
