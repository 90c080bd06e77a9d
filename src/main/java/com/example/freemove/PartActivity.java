/*
 * Shows the classes for one body part, loaded from a remote service, and lets the user narrow them
 * with two dropdown filters. onCreate builds the views, then loadData reads the part id and title
 * from the launching Intent, shows a loading dialog and calls loadPartData, whose async handler
 * closes the dialog and fills either the list or an empty placeholder. Tapping a filter header
 * goes through onClick and show2dismiss, which builds a fresh popup with initmPopupWindowView.
 * Picking a popup item stores the choice in toolsel or qiangsel and reloads with both current
 * filters, while tapping a class opens AddCourceActivity.
 */
package com.example.freemove;

import adapter.FlterAdapter;
import adapter.PartItemAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.BaseReturnData;
import bean.PlanClass;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.HttpType;

import helper.SPHelper;
import helper.ToastManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartActivity extends Activity implements OnClickListener {

	private String[] tools, powers;
	private ListView classlist;
	private int partid;
	/**
	 * An empty string means no filter; loadPartData then leaves that parameter out of the request.
	 */
	private String toolsel = "", qiangsel = "";
	private RelativeLayout layout_actionbar;
	private LinearLayout shadow, noremind;
	private LinearLayout layoutTool;
	private TextView tvTool,tvPower, tvTitle;
	private ImageView ivTool,ivPower;
	private PopupWindow popupwindow;
	FlterAdapter filterAdapter, powerAdapter;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static PartActivity instance;
	/**
	 * Replaced on each successful load, and the row click handler indexes into it, so it has to
	 * stay the list the current adapter was built from.
	 */
	private List<PlanClass> myplans;
	private PartItemAdapter itemAdapter;
	private Dialog mydialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_part);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		instance = this;
		initView();
		loadData();
	}

	private void initView() {
		tools = new String[] { getResources().getString(R.string.tool_item1),
				getResources().getString(R.string.tool_item2),
				getResources().getString(R.string.tool_item3), };
		powers = new String[] { getResources().getString(R.string.power_item1),
				getResources().getString(R.string.power_item2),
				getResources().getString(R.string.power_item3),
				getResources().getString(R.string.power_item4), };
		filterAdapter = new FlterAdapter(PartActivity.this);
		powerAdapter = new FlterAdapter(PartActivity.this);
		findViewById(R.id.ll_exit).setOnClickListener(this);
		classlist = (ListView) findViewById(R.id.classlist);
		layout_actionbar = (RelativeLayout) findViewById(R.id.layout_actionbar);
		layout_actionbar
				.setBackgroundResource(CommHelper.getSysColor(CommHelper
						.getGender(this)));
		layoutTool = (LinearLayout) findViewById(R.id.layout_tool);
		layoutTool.setOnClickListener(this);
		LinearLayout layoutPower = (LinearLayout) findViewById(R.id.layout_power);
		layoutPower.setOnClickListener(this);
		tvTool=(TextView)findViewById(R.id.tv_tool);
		tvPower=(TextView)findViewById(R.id.tv_power);
		ivTool = (ImageView) findViewById(R.id.iv_tool);
		ivPower = (ImageView) findViewById(R.id.iv_power);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		shadow = (LinearLayout) findViewById(R.id.pop_shadow);
		shadow.setOnClickListener(this);
		noremind = (LinearLayout) findViewById(R.id.noremind);
		CommHelper.insert_visit(this, "musclepg");
	}

	void loadData() {
		Intent intent = getIntent();
		// Falls back to -1 when the extra is missing; the value is sent as "partid" unchanged.
		partid = intent.getIntExtra("part", -1);
		String partnm = intent.getStringExtra("partnm");
		tvTitle.setText(partnm);

		mydialog = CommHelper.createLoadingDialog(PartActivity.this, "",
				CommHelper.getGender(PartActivity.this));
		mydialog.show();

		// The first load sends no tool or level filter; "typ" comes from the stored "cource"
		// value, defaulting to 0.
		loadPartData(partid, SPHelper.getDetailMsg(PartActivity.this, "cource",
				0), "", "");
		classlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes myplans directly because the adapter was built from
				// that same list.
				int cID = myplans.get(position).getId();
				Intent intent = new Intent(PartActivity.this,
						AddCourceActivity.class);
				intent.putExtra("key", cID);
				intent.putExtra("partid", partid);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	void loadPartData(int muscleid, int Typ, String intrument, String qiangdu) {
		// Only "Instrument" and "level" are optional. For example, toolsel "1" with qiangsel ""
		// sends partid, typ and Instrument=1 but no level key.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("partid", muscleid);
		maps.put("typ", Typ);
		if (!intrument.equals(""))
			maps.put("Instrument", intrument);
		if (!qiangdu.equals(""))
			maps.put("level", qiangdu);

		new BaseAsyncTask("http://www.fitness-api.example/api/phone/get_classes", maps,
				HttpType.Get, "", PartActivity.this) {
			@Override
			public void handler(String result) {
				try {
					// Dismissed before parsing so the dialog closes on an error status or a JSON
					// failure as well as on success.
					mydialog.dismiss();
					JSONObject jsonObject = new JSONObject(result);
					// A status of 0 is treated as success; any other status only shows the network
					// toast and leaves the current list as it was.
					if (jsonObject.getInt("status") == 0) {
						Gson gson = new Gson();
						BaseReturnData<PlanClass> _bean = gson.fromJson(result, new TypeToken<BaseReturnData<PlanClass>>(){}.getType());
						myplans = _bean.getData();

						// An empty result hides the list and shows the noremind placeholder; a
						// non-empty one does the reverse.
						if (myplans.size() == 0) {
							noremind.setVisibility(View.VISIBLE);
							classlist.setVisibility(View.GONE);
						} else {
							classlist.setVisibility(View.VISIBLE);
							noremind.setVisibility(View.GONE);
						}

						// A new adapter is built on every load instead of updating the old one.
						itemAdapter = new PartItemAdapter(PartActivity.this,
								myplans);
						classlist.setAdapter(itemAdapter);
					} else {
						ToastManager.show(
								PartActivity.this,
								getResources().getString(R.string.wangluoyic),
								2000);
					}
				} catch (JSONException e) {
					ToastManager.show(PartActivity.this, getResources()
							.getString(R.string.wangluoyic), 2000);
				}
			}
		}.execute("");
	}

	/**
	 * Builds a new PopupWindow on every call and replaces the field. sel "tool" or "power" picks
	 * the item array and adapter, and any other value leaves the inner list without an adapter.
	 */
	public void initmPopupWindowView(final String sel) {
		View customView = getLayoutInflater().inflate(
				R.layout.content_popupwindow, null, false);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.setFocusable(true);
        // 设置弹窗外可点击
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// The dismiss listener resets both arrow icons and hides the shadow, whichever popup was
		// open.
		popupwindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				shadow.setVisibility(View.GONE);
				ivTool.setImageResource(R.drawable.pop_out);
				ivPower.setImageResource(R.drawable.pop_out);
			}
		});
		ListView lvContent = (ListView) customView.findViewById(R.id.lv_content);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each pick opens a new loading dialog in mydialog, which the request handler then
				// dismisses.
				mydialog = CommHelper.createLoadingDialog(PartActivity.this, "",
						CommHelper.getGender(PartActivity.this));
				mydialog.show();

				// 窗口消失
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}

				if (sel.equals("tool")) {
					tvTool.setText(tools[position]);
					// The header text turns blue unless the stored gender is "F", in which case it
					// turns red.
					tvTool.setTextColor(!CommHelper.getGender(PartActivity.this)
							.equals("F") ? Color.rgb(0x3d, 0x98, 0xff)
							: Color.RED);
					
					changeUiForPop(true, ivTool);
					
					// Index 0 clears the filter. This list's choice goes into toolsel, which
					// loadPartData sends under "Instrument". For example, the second item sends
					// "1" and the third sends "0".
					if (position == 0)
						toolsel = "";
					else if (position == 1)
						toolsel = "1";
					else if (position == 2)
						toolsel = "0";
					// Marking the selected row in the adapter keeps that row highlighted the next
					// time this popup is built.
					filterAdapter.setSelItem(position);
					filterAdapter.refleshDataSource(tools);
				}else if (sel.equals("power")) {
					tvPower.setText(powers[position]);
					tvPower.setTextColor(!CommHelper.getGender(PartActivity.this)
							.equals("F") ? Color.rgb(0x3d, 0x98, 0xff)
							: Color.RED);
					changeUiForPop(true, ivPower);
					// This list's choice goes into qiangsel, which is sent under "level". Values
					// count down, so the second item sends "2" and the fourth sends "0".
					if (position == 0)
						qiangsel = "";
					else if (position == 1)
						qiangsel = "2";
					else if (position == 2)
						qiangsel = "1";
					else if (position == 3)
						qiangsel = "0";
					
					powerAdapter.setSelItem(position);
					powerAdapter.refleshDataSource(powers);
				}

				// Both stored filters are sent again, so choosing a power level keeps an earlier
				// tool choice and the reverse.
				loadPartData(partid, SPHelper.getDetailMsg(PartActivity.this,
						"cource", 0), toolsel, qiangsel);
			}
		});
		
		if (sel.equals("tool")) {
			filterAdapter.setSource(tools);
			// setHeight runs before setAdapter so the inner list is sized to the adapter's rows.
			CommHelper.setHeight(lvContent, filterAdapter);
			lvContent.setAdapter(filterAdapter);
		}
		else if(sel.equals("power")){
			powerAdapter.setSource(powers);
			CommHelper.setHeight(lvContent, powerAdapter);
			lvContent.setAdapter(powerAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_exit:
			finish();
			break;
		case R.id.layout_tool:
			show2dismiss(ivTool, "tool");
			break;
		case R.id.layout_power:
			show2dismiss(ivPower, "power");
			break;
		}
	}

	/**
	 * Acts as a toggle. If a popup is showing it is closed and the arrow restored; otherwise the
	 * shadow appears, the arrow flips and a new popup opens. Both popups drop below layoutTool, 5
	 * px down.
	 */
	void show2dismiss(ImageView changeIcon,String sel) {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			changeUiForPop(true, changeIcon);
		} else {
			changeUiForPop(false, changeIcon);
			initmPopupWindowView(sel);
			popupwindow.showAsDropDown(layoutTool, 0, 5);
		}
	}

	/**
	 * true gives the closed look (out arrow, no shadow) and false the open look (in arrow, shadow
	 * visible).
	 */
	void changeUiForPop(boolean status,ImageView changeIcon) {
		if (status) {
			changeIcon.setImageResource(R.drawable.pop_out);
			shadow.setVisibility(View.GONE);
		} else {
			changeIcon.setImageResource(R.drawable.pop_in);
			shadow.setVisibility(View.VISIBLE);
		}
	}

}
