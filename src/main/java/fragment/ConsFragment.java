/*
 * Edits a user's profile (gender, age, height, weight and home province and city) and an avatar
 * image. The values live in SPHelper preferences. Each picker popup writes its field on confirm
 * through initMyData; logicInfo then rereads every field into display strings, and refresh pushes
 * those strings into the InfoAdapter list. Province and city names come from a JSON location file
 * parsed with Gson and are stored as numeric codes. The next button posts the stored values to a
 * remote endpoint and opens MainActivity on success. The avatar flows through onActivityResult, a
 * background copy-rotate-upload task, and a broadcast receiver that drives a Handler.
 */
package fragment;

import adapter.InfoAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.Address;
import bean.Citys;
import bean.LocationData;
import bean.LocationInfo;
import bean.Provinces;

import com.example.freemove.MainActivity;
import com.example.freemove.PhotoActivity;
import com.example.freemove.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.FileUtils;
import comm.HttpType;

import constant.Cons;

import helper.HttpHelper;
import helper.NotifyReceiver;
import helper.SPHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.OnMyItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import view.CircleImageView;
import view.PickerView;
import view.PickerView.onSelectListener;
import helper.ToastManager;

/**
 * Fragment that also serves as the click listener for its own views and as the row-click listener
 * handed to InfoAdapter.
 */
public class ConsFragment extends Fragment implements OnClickListener, OnMyItemClickListener {

	/**
	 * Holds the most recently created view's fragment; it is reassigned on every onCreateView.
	 */
	public static ConsFragment instance;
	/**
	 * Row positions in the info list; they follow the order in which initView adds the row names,
	 * so OnItemClick's switch depends on that order.
	 */
	final static int GENDER = 0;
	final static int AGE = 1;
	final static int HEIGHT = 2;
	final static int WEIGHT = 3;
	final static int LIVING = 4;
	private CircleImageView iv_pic;
	/**
	 * Display strings for the five rows, in the same order as the row names; logicInfo rebuilds
	 * this list from preferences each time it runs.
	 */
	private List<String> infomation;
	ListView lvInfo;
	private InfoAdapter adapter;
	Button bt_next;
	RelativeLayout layout_actionbar;
	private LinearLayout shadow;
	private PopupWindow popSex, genderWindow, popAge, popHeight, popWeight,
			popCity, headWindow;
	private TextView tv_unitage;
	private RelativeLayout rel_age_pop_age;
	/**
	 * Current values as strings; picker listeners overwrite them while scrolling, and the confirm
	 * handlers persist whatever they hold at that moment.
	 */
	private String sGender, mAge, mHeight, mweight;
	private View rootView;
	/**
	 * Names (not codes) of the chosen province and city; they start empty and are filled either
	 * from the stored address or by the city pickers.
	 */
	private String province, city;
	/**
	 * Shared loading dialog; each confirm path creates a new one and replaces the reference, and
	 * cancelDialog or initMyData closes the latest one.
	 */
	private Dialog dialogwin;
	private LocationInfo locationInfo;
	private NotifyReceiver notifyReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The static instance is set after inflation, so it always points at the fragment whose
		// view was built last.
		rootView = inflater.inflate(R.layout.fragment_cons, null);
		instance = this;
		initView();
		return rootView;
	}

	public void initView() {
		iv_pic = (CircleImageView) rootView.findViewById(R.id.iv_pic);
		// Tapping the head area opens the avatar source popup in onClick.
		rootView.findViewById(R.id.layout_head).setOnClickListener(this);
		bt_next = (Button) rootView.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		Resources resources = getResources();
		layout_actionbar = (RelativeLayout) rootView.findViewById(R.id.layout_actionbar);
		rootView.findViewById(R.id.ll_exit).setOnClickListener(this);
		shadow = (LinearLayout) rootView.findViewById(R.id.shadow);
		ImageView pic = (ImageView) rootView.findViewById(R.id.iv_pic);
		// Starts with a fixed placeholder drawable; loadPicture replaces it with the stored avatar
		// once an upload finishes or the receiver confirms.
		pic.setImageResource(R.drawable.regist_women);
		ListView lvInfo = (ListView) rootView.findViewById(R.id.lv_info);
		List<String> names = new ArrayList<String>();
		names.add(resources.getString(R.string.gender));
		names.add(resources.getString(R.string.age));
		names.add(resources.getString(R.string.height));
		names.add(resources.getString(R.string.weight));
		names.add(resources.getString(R.string.location));
		// The fields are cleared before logicInfo so that no stored address means a blank location
		// row, not names left over from an earlier view.
		province = "";
		city = "";
		// Must run before the adapter is built, because it creates the infomation list that the
		// adapter receives.
		logicInfo();
		adapter = new InfoAdapter(getActivity(), names, infomation, this);
		adapter.setOnClickable(true);
		lvInfo.setAdapter(adapter);
		// Receives broadcasts on Cons.NORIFY_RECEIVER carrying a "pic" extra and turns them into
		// Handler messages: "confirm" with that action becomes -1 (reload the avatar and close the
		// dialog), and "cancel" becomes -2 (close the dialog only). Any other value sends what 0,
		// which the handler ignores.
		notifyReceiver = new NotifyReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				String res = intent.getStringExtra("pic");
				Message msg = new Message();
				if (action.equals(Cons.NORIFY_RECEIVER) && res.equals("confirm")) {
					msg.what = -1;
				} else if (res.equals("cancel")) {
					msg.what = -2;
				}
				handler.sendMessage(msg);
			}
		};
		IntentFilter intentFilter = new IntentFilter(Cons.NORIFY_RECEIVER);
		// Registered here once per view creation; onDestroyView unregisters it, so the two calls
		// must stay paired with the view lifecycle.
		getActivity().registerReceiver(notifyReceiver, intentFilter);
	}

	/**
	 * Turns a province name and a city name into their codes by reparsing the location file. For
	 * example, province "A" with code 11 and city "B" with parent 11 and code 1101 gives [11,
	 * 1101]. An unknown name gives -1 in its slot, and an unknown province makes the city lookup
	 * give -1 as well.
	 */
	int[] getAddressCd(String proNm, String cityNm) {
		int[] arr = new int[2];
		String location = getLocation();
		LocationInfo locationInfo = jsonLocationInfo(location);
		int procd = getPro(proNm, locationInfo.getData().getProvinces());
		int citycd = getCity(procd, cityNm, locationInfo.getData().getCitys());
		arr[0] = procd;
		arr[1] = citycd;
		return arr;
	}

	/**
	 * A city matches only when both its parent code and its name agree, because the same city name
	 * may appear under different provinces.
	 */
	int getCity(int cd, String nm, List<Citys> list) {
		int citycd = -1;
		for (Citys item : list) {
			if (item.getParent() == cd && item.getNm().equals(nm)) {
				citycd = item.getCd();
				break;
			}
		}
		return citycd;
	}

	int getPro(String nm, List<Provinces> list) {
		int cd = -1;
		for (Provinces item : list) {
			if (item.getNm().equals(nm)) {
				cd = item.getCd();
				break;
			}
		}
		return cd;
	}

	/**
	 * Reverse lookups from stored codes back to display names; when nothing matches they return an
	 * empty string, which leaves that part of the location row blank.
	 */
	String getProv(int procd, List<Provinces> list) {
		String nm = "";
		for (Provinces item : list) {
			if (item.getCd() == procd) {
				nm = item.getNm();
				break;
			}
		}
		return nm;
	}

	String getCityNm(int cd, int citycd, List<Citys> list) {
		String nm = "";
		for (Citys item : list) {
			if (item.getParent() == cd && item.getCd() == citycd) {
				nm = item.getNm();
				break;
			}
		}
		return nm;
	}

	/**
	 * Reads the whole Cons.LOCAL file from the "store" directory, one line at a time, adding "\n"
	 * after each line. Any exception is swallowed, so the caller gets whatever was read before the
	 * failure, or an empty string.
	 */
	private String getLocation() {
		String content = "";
		FileUtils fileutils = new FileUtils("store");
		fileutils.createSDDir();
		File file = fileutils.createSDFile(Cons.LOCAL);
		try {
			InputStream instream = new FileInputStream(file);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				while (true) {
					line = buffreader.readLine();
					if (line != null) {
						content += line + "\n";
					} else {
						break;
					}
				}
				instream.close();
			}
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Builds the two-column province/city picker popup. The province list comes from the location
	 * file. Choosing a province looks up its code and loads that province's city names into the
	 * city picker, so the city column is filled only through the province listener.
	 */
	private void initCity() {
		String location = getLocation();
		locationInfo = jsonLocationInfo(location);
		final List<String> provinces = getProvinceByLocation(locationInfo);
		final Map<String, List<String>> cityMaps = getCityByLocation(locationInfo);
		CityCallBack cityCallBack = new CityCallBack();
		View cityView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_living, null);
		final PickerView pvProvince = (PickerView) cityView
				.findViewById(R.id.pv_province);
		pvProvince.setMSize(30);
		pvProvince.setOtherSize(25);
		final PickerView pvCity = (PickerView) cityView
				.findViewById(R.id.pv_city);
		pvCity.setMSize(30);
		pvCity.setOtherSize(25);
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// On screens wider than 800 pixels, the centre and side text sizes go up from 30/25 to
		// 45/35.
		if (wm.getDefaultDisplay().getWidth() > 800) {
			pvProvince.setMSize(45);
			pvCity.setMSize(45);
			pvProvince.setOtherSize(35);
			pvCity.setOtherSize(35);
		}
		pvProvince.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				province = text;
				int cd = getCdFromProvinces(locationInfo, text);
				if (cd != -1) {
					List<String> list = cityMaps.get(cd + "");
					pvCity.setData(list);
				}
			}
		});
		// The province listener is attached before the data is set, so any selection event raised
		// by setData or setSelected already updates the city column.
		pvProvince.setData(provinces);
		pvCity.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				city = text;
			}
		});
		// Restores the previous choice by name when there is one, otherwise selects the first
		// entry.
		if (province.equals("")) {
			pvProvince.setSelected(0);
		} else {
			pvProvince.setSelected(province);
		}
		if (city.equals("")) {
			pvCity.setSelected(0);
		} else {
			pvCity.setSelected(city);
		}
		TextView tv_cancel = (TextView) cityView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(cityCallBack);
		TextView tv_confirm = (TextView) cityView.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(cityCallBack);
		RelativeLayout rel_living = (RelativeLayout) cityView.findViewById(R.id.rel_living);
		rel_living.setBackgroundResource(CommHelper.getSysColor(CommHelper
				.getGender(getActivity())));
		popCity = new PopupWindow(cityView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		createPopWindow(popCity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listenPop(popCity);
	}

	/**
	 * Linear search by name; -1 tells the province listener to leave the city column unchanged.
	 */
	private int getCdFromProvinces(LocationInfo locationInfo, String key) {
		int cd = -1;
		List<Provinces> provinces = locationInfo.getData().getProvinces();
		for (Provinces province : provinces) {
			if (province.getNm().equals(key)) {
				cd = province.getCd();
				break;
			}
		}
		return cd;
	}

	/**
	 * Maps each province code, as a string, to the names of the cities whose parent is that code,
	 * in file order. For example, "11" maps to ["B", "C"] when both cities have parent 11. A
	 * province with no cities maps to an empty list, never to null.
	 */
	private Map<String, List<String>> getCityByLocation(
			LocationInfo locationInfo) {
		Map<String, List<String>> cityMaps = new HashMap<String, List<String>>();
		LocationData data = locationInfo.getData();
		List<Provinces> provinces = data.getProvinces();
		List<Citys> citys = data.getCitys();
		for (Provinces province : provinces) {
			List<String> cityNames = new ArrayList<String>();
			int cd = province.getCd();
			for (Citys city : citys) {
				if (province.getCd() == city.getParent()) {
					cityNames.add(city.getNm());
				}
			}
			cityMaps.put(String.valueOf(cd), cityNames);
		}
		return cityMaps;
	}

	private List<String> getProvinceByLocation(LocationInfo locationInfo) {
		List<String> proList = new ArrayList<String>();
		List<Provinces> provinces = locationInfo.getData().getProvinces();
		for (Provinces province : provinces) {
			proList.add(province.getNm());
		}
		return proList;
	}

	/**
	 * Parses the location JSON into LocationInfo through a TypeToken; the caller has to handle a
	 * malformed document or an empty one.
	 */
	private LocationInfo jsonLocationInfo(String jsonString) {
		Gson gson = new Gson();
		Type type = new TypeToken<LocationInfo>() {
		}.getType();
		return gson.fromJson(jsonString, type);
	}

	/**
	 * Common confirm step for every picker. It stores the value as a string when isstr is true and
	 * as an int otherwise, so non-numeric text with isstr false throws NumberFormatException. It
	 * then rereads all fields, redraws the list and closes both the popup and dialogwin. dialogwin
	 * must therefore be set before the call, which each confirm handler does just beforehand.
	 */
	void initMyData(String key, String value, boolean isstr, PopupWindow windown) {
		if (isstr) {
			SPHelper.setDetailMsg(getActivity(), key, value);
		} else {
			SPHelper.setDetailMsg(getActivity(), key, Integer.parseInt(value));
		}
		logicInfo();
		refresh();
		windown.dismiss();
		dialogwin.dismiss();
	}

	/**
	 * Reloads the fields from preferences before upload. With gender "F" the height and weight
	 * defaults are 160 and 45; any other gender gets 170 and 70.
	 */
	void initData() {
		sGender = SPHelper.getDetailMsg(getActivity(), "gender",
				"F");
		mAge = SPHelper.getDetailMsg(getActivity(), "age", 25) + "";
		mHeight = SPHelper.getDetailMsg(getActivity(), "height",
				sGender.equals("F") ? 160 : 170)
				+ "";
		mweight = SPHelper.getDetailMsg(getActivity(), "weight",
				sGender.equals("F") ? 45 : 70)
				+ "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_exit:
			getActivity().finish();
			break;
		// Reuses the gender popup layout for the avatar source choice: the man and woman rows are
		// relabelled as the two head options and handled by HeadListener.
		case R.id.layout_head:
			HeadListener headListener = new HeadListener();
			View head = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_sex, null);
			LinearLayout linear_man = (LinearLayout) head
					.findViewById(R.id.linear_man);
			LinearLayout linear_woman = (LinearLayout) head
					.findViewById(R.id.linear_woman);
			LinearLayout linear_exit = (LinearLayout) head
					.findViewById(R.id.linear_exit);
			linear_man.setOnClickListener(headListener);
			linear_woman.setOnClickListener(headListener);
			linear_exit.setOnClickListener(headListener);
			TextView photo = (TextView) head.findViewById(R.id.tv_man);
			photo.setText(getResources().getString(R.string.pop_head_item0));
			TextView picture = (TextView) head.findViewById(R.id.tv_woman);
			picture.setText(getResources().getString(R.string.pop_head_item1));

			TextView cancel = (TextView) head.findViewById(R.id.tv_cancel);
			int color = CommHelper.getSysColor(CommHelper.getGender(getActivity()));
			photo.setTextColor(color);
			picture.setTextColor(color);
			cancel.setTextColor(color);
			headWindow = new PopupWindow(head, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			createPopWindow(headWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			listenPop(headWindow);
			headWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		// Sends gender, age, height and weight, plus the address JSON only when a city was
		// confirmed in this fragment instance, since address starts empty.
		case R.id.bt_next:
			initData();
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("gender", sGender);
			map.put("age", mAge);
			map.put("height", mHeight);
			map.put("weight", mweight);
			if (!address.equals("")) {
				map.put("address", address);
			}
			new BaseAsyncTask("http://www.member-service.example/api/mem/up_mem_info", map, HttpType.Post, "",
					getActivity()) {
				@Override
				public void handler(String param) {
					// A reply that is null or has no "status" text is ignored silently. Status 0
					// writes the sent values back as ints, sets "ischecked" to "0", opens
					// MainActivity and finishes this activity. Any other status shows a failure
					// toast, and unparsable JSON shows the network error toast.
					if (param != null && param.contains("status")) {
						try {
							JSONObject object = new JSONObject(param);
							int status = object.getInt("status");
							if (status == 0) {
								// 成功
								SPHelper.setDetailMsg(getActivity(),
										"gender", sGender);
								SPHelper.setDetailMsg(getActivity(), "age",
										Integer.parseInt(mAge));
								SPHelper.setDetailMsg(getActivity(),
										"height",
										Integer.parseInt(mHeight));
								SPHelper.setDetailMsg(getActivity(),
										"weight",
										Integer.parseInt(mweight));
								SPHelper.setDetailMsg(getActivity(), "ischecked", "0");
								Intent home = new Intent(getActivity(), MainActivity.class);
								startActivity(home);
								getActivity().finish();
							} else {
								ToastManager.show(getActivity(),
										getResources().getString(
												R.string.losser),
										2000);
							}
						} catch (JSONException e) {
							ToastManager.show(getActivity(), getResources()
									.getString(R.string.wangluoyic),
									2000);
						}
					}
				}
			}.execute("");
			break;
		}
	}

	/**
	 * Builds a fresh gender popup on every call. listenPop installs a shadow-hiding dismiss
	 * listener first and the diss argument then replaces it, because a PopupWindow keeps only one
	 * dismiss listener.
	 */
	private PopupWindow initPopSex(PopupWindow.OnDismissListener diss) {
		View sexView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_sex, null);
		LinearLayout linear_man = (LinearLayout) sexView
				.findViewById(R.id.linear_man);
		linear_man.setOnClickListener(new GenderListener());
		LinearLayout linear_woman = (LinearLayout) sexView
				.findViewById(R.id.linear_woman);
		linear_woman.setOnClickListener(new GenderListener());
		LinearLayout linear_exit = (LinearLayout) sexView
				.findViewById(R.id.linear_exit);
		linear_exit.setOnClickListener(new GenderListener());
		popSex = new PopupWindow(sexView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		createPopWindow(popSex, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listenPop(popSex);
		popSex.setOnDismissListener(diss);
		return popSex;
	}

	/**
	 * Reads every profile field from preferences and rebuilds infomation in row order. Gender "M"
	 * gives height and weight defaults of 170 and 70; anything else gives 160 and 45. A stored
	 * address is JSON holding province and city codes as strings; those codes are turned back into
	 * names through the location file. Any parse or lookup error is swallowed and keeps the
	 * previous province and city names.
	 */
	public void logicInfo() {
		sGender = SPHelper.getDetailMsg(getActivity(), "gender", "F");
		mAge = SPHelper.getDetailMsg(getActivity(), "age", 25) + "";
		mHeight = SPHelper.getDetailMsg(getActivity(), "height", sGender.equals("M") ? 170 : 160) + "";
		mweight = SPHelper.getDetailMsg(getActivity(), "weight", sGender.equals("M") ? 70 : 45) + "";
		String address = SPHelper.getDetailMsg(getActivity(), "address", "");
		if (!address.equals("")) {
			try {
				JSONObject object = new JSONObject(address);
				String location = getLocation();
				locationInfo = jsonLocationInfo(location);
				int prokey = Integer.parseInt(object.getString("province"));
				int citykey = Integer.parseInt(object.getString("city"));
				province = getProv(prokey, locationInfo.getData().getProvinces());
				city = getCityNm(prokey, citykey, locationInfo.getData().getCitys());
			} catch (Exception e) {

			}
		}
		infomation = new ArrayList<String>();
		// Only the exact value "M" shows the man label; every other value, including the default
		// "F", shows the woman label.
		infomation.add(sGender.equals("M") ? getResources().getString(R.string.man) : getResources().getString(R.string.woman));
		infomation.add(mAge);
		infomation.add(mHeight + getResources().getString(R.string.cm));
		infomation.add(mweight + getResources().getString(R.string.kg));
		infomation.add(province + " " + city);
	}

	/**
	 * Pushes the rebuilt strings to the adapter and recolours the button and action bar, because a
	 * gender change alters the theme returned by CommHelper.
	 */
	public void refresh() {
		adapter.refreshList(infomation);
		bt_next.setBackgroundResource(CommHelper.getBtnImage(CommHelper.getGender(getActivity())));
		layout_actionbar.setBackgroundResource(CommHelper.getSysColor(CommHelper.getGender(getActivity())));
	}

	/**
	 * Confirm persists the weight currently held in mweight, as an int, and cancel only dismisses
	 * the popup.
	 */
	class WeigListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				popWeight.dismiss();
				break;
			case R.id.tv_confirm:
				dialogwin = CommHelper.createLoadingDialog(getActivity(), "",
						SPHelper.getDetailMsg(getActivity(), "gender",
								"F"));
				dialogwin.show();
				initMyData("weight", mweight, false, popWeight);
				break;
			}
		}
	}

	/**
	 * Builds the weight picker on the shared popup_age layout with values 20 to 149. The unit text
	 * is red when the stored gender is "F" and takes a fixed ARGB colour otherwise. The wheel is
	 * positioned on the current mweight string, so a stored value outside the range matches no
	 * entry.
	 */
	private void initPopWeight() {
		int mColorText;
		if (SPHelper.getDetailMsg(getActivity(), "gender", "F").equals(
		"F"))
			mColorText = Color.RED;
		else {
			mColorText = 0xFF3D98FF;
		}
		WeigListener weigListener = new WeigListener();
		View weight = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_age, null);
		PickerView pv_weight = (PickerView) weight.findViewById(R.id.pv_age);
		pv_weight.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				mweight =  text;
			}
		});
		TextView tv_cancel = (TextView) weight.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(weigListener);
		TextView tv_confirm = (TextView) weight.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new WeigListener());
		RelativeLayout rel_age_popweight = (RelativeLayout) weight
				.findViewById(R.id.rel_age_pop);
		rel_age_popweight.setBackgroundResource(CommHelper.getSysColor(CommHelper
				.getGender(getActivity())));
		tv_confirm.setOnClickListener(weigListener);
		TextView tv_unitweight = (TextView) weight.findViewById(R.id.tv_unit);
		tv_unitweight.setText(getResources().getString(R.string.picker_weight));
		tv_unitweight.setTextColor(mColorText);
		// 设置滚轮的资料
		PickerView pv_weight1 = (PickerView) weight.findViewById(R.id.pv_age);
		List<String> datas = new ArrayList<String>();
		for (int j = 20; j < 150; j++) {
			datas.add(String.valueOf(j));
		}
		pv_weight1.setData(datas);
		pv_weight1.setSelected(mweight);
		popWeight = new PopupWindow(weight, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		createPopWindow(popWeight, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listenPop(popWeight);
	}

	/**
	 * Confirm persists the height currently held in mHeight, as an int, and cancel only dismisses
	 * the popup.
	 */
	class HeigListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				popHeight.dismiss();
				break;
			case R.id.tv_confirm:
				dialogwin = CommHelper.createLoadingDialog(getActivity(), "",
						SPHelper.getDetailMsg(getActivity(), "gender",
						"F"));
				dialogwin.show();
				initMyData("height", mHeight, false, popHeight);
				break;
			}
		}
	}

	/**
	 * Height picker on the same layout with values 130 to 229 (100 entries), positioned on the
	 * current mHeight string.
	 */
	private void initPopHeight() {
		int mColorText;
		if (SPHelper.getDetailMsg(getActivity(), "gender", "F").equals(
		"F"))
			mColorText = Color.RED;
		else {
			mColorText = 0xFF3D98FF;
		}
		HeigListener heigListener = new HeigListener();
		View height = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_age, null);
		PickerView pv_height = (PickerView) height.findViewById(R.id.pv_age);
		pv_height.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				mHeight = text + "";
				Log.i("mHeight", mHeight);
			}
		});
		TextView tv_cancel = (TextView) height.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(heigListener);
		TextView tv_confirm = (TextView) height.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(heigListener);
		RelativeLayout rel_age_popheight = (RelativeLayout) height.findViewById(R.id.rel_age_pop);
		rel_age_popheight.setBackgroundResource(CommHelper.getSysColor(CommHelper
				.getGender(getActivity())));
		TextView tv_unitheight = (TextView) height.findViewById(R.id.tv_unit);
		tv_unitheight.setText(getResources().getString(R.string.picker_height));
		tv_unitheight.setTextColor(mColorText);
		// 设置滚轮的资料
		List<String> datas = new ArrayList<String>();
		for (int j = 130; j < 230; j++) {
			datas.add(String.valueOf(j));
		}
		pv_height.setData(datas);
		pv_height.setSelected(mHeight);
		popHeight = new PopupWindow(height, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		createPopWindow(popHeight, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// This listener is replaced by the one listenPop installs below; both hide the shadow.
		popHeight.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				shadow.setVisibility(View.GONE);
			}
		});
		listenPop(popHeight);
	}

	/**
	 * Confirm persists the age currently held in mAge, as an int, and cancel only dismisses the
	 * popup.
	 */
	class AgeListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				popAge.dismiss();
				break;
			case R.id.tv_confirm:
				dialogwin = CommHelper.createLoadingDialog(getActivity(), "",
						SPHelper.getDetailMsg(getActivity(), "gender",
								"F"));
				dialogwin.show();
				initMyData("age", mAge, false, popAge);
				break;
			}
		}
	}

	/**
	 * Age picker with values 14 to 100 inclusive (87 entries). The initial selection comes from
	 * the stored age, and a stored age below 14 falls back to 25, so a value of 10 opens on 25.
	 */
	private void initPopAge() {
		int mColorText;
		if (SPHelper.getDetailMsg(getActivity(), "gender", "F").equals(
		"F"))
			mColorText = Color.RED;
		else {
			mColorText = 0xFF3D98FF;
		}
		AgeListener ageListener = new AgeListener();
		View age = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_age, null);
		PickerView pv_age = (PickerView) age.findViewById(R.id.pv_age);
		TextView tv_cancel = (TextView) age.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(ageListener);
		pv_age.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				mAge = text;
			}
		});
		TextView tv_confirm = (TextView) age.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(ageListener);
		rel_age_pop_age = (RelativeLayout) age.findViewById(R.id.rel_age_pop);
		rel_age_pop_age
				.setBackgroundResource(CommHelper.getSysColor(CommHelper
						.getGender(getActivity())));
		tv_unitage = (TextView) age.findViewById(R.id.tv_unit);
		tv_unitage.setText(getResources().getString(R.string.picker_age));
		tv_unitage.setTextColor(mColorText);
		// 设置滚轮的资料
		List<String> datas = new ArrayList<String>();
		for (int i = 14; i <= 100; i++) {
			datas.add(String.valueOf(i));
		}
		pv_age.setData(datas);
		pv_age.setSelected((SPHelper
				.getDetailMsg(getActivity(), "age", 25) < 14 ? 25 : SPHelper
				.getDetailMsg(getActivity(), "age", 25)) + "");
		popAge = new PopupWindow(age, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popAge.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				shadow.setVisibility(View.GONE);
			}
		});
		createPopWindow(popAge, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listenPop(popAge);
	}

	/**
	 * Only focus, animation style and a fully transparent background drawable are applied; the
	 * size comes from the PopupWindow constructor instead.
	 */
	private void createPopWindow(PopupWindow pw, int width, int height) {
		pw.setFocusable(true);
		pw.setAnimationStyle(R.style.info_popwindow);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pw.setBackgroundDrawable(dw);
	}

	/**
	 * Every popup hides the dim shadow view when it closes, whether by a button or an outside
	 * touch.
	 */
	private void listenPop(PopupWindow pw) {
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				shadow.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Selecting a gender stores "M" or "F" as a string through initMyData, which also recolours
	 * the screen; the exit row only closes the popup.
	 */
	class GenderListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linear_man:
				genderWindow.dismiss();
				dialogwin = CommHelper.createLoadingDialog(getActivity(), "",
						SPHelper.getDetailMsg(getActivity(), "gender",
								"F"));
				dialogwin.show();
				initMyData("gender", "M", true, genderWindow);
				shadow.setVisibility(View.GONE);
				break;
			case R.id.linear_woman:
				genderWindow.dismiss();
				dialogwin = CommHelper.createLoadingDialog(getActivity(), "",
						SPHelper.getDetailMsg(getActivity(), "gender",
						"F"));
				dialogwin.show();
				initMyData("gender", "F", true, genderWindow);
				shadow.setVisibility(View.GONE);
				break;
			case R.id.linear_exit:// 如果点击切换性别弹出框的取消控件，收回弹出框
				genderWindow.dismiss();
				shadow.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * The man row launches the camera. It first inserts an empty MediaStore image entry titled
	 * with the current timestamp, then passes that URI as the capture output and uses request code
	 * 1. The woman row opens the gallery picker with request code 111. The loading dialog shown
	 * for the camera is closed later by the receiver or by a cancelled result.
	 */
	class HeadListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linear_man:
				headWindow.dismiss();
				showDialog();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"yyyy_MM_dd_HH_mm_ss");
				String filename = timeStampFormat.format(new Date());
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, filename);
				photoUri = getActivity().getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, 1);

				break;
			case R.id.linear_woman:
				Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, 111);
				headWindow.dismiss();
				break;
			case R.id.linear_exit:
				headWindow.dismiss();
				break;
			}
		}
	}

	/**
	 * Decodes the file path stored under "uri" at half width and half height (inSampleSize 2, so
	 * 4000x3000 becomes 2000x1500). An empty or missing path yields no bitmap and leaves the
	 * current image in place.
	 */
	private void loadPicture() {
		try {
			String uri = SPHelper.getDetailMsg(getActivity(), "uri", "");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
			if (bitmap != null)
				iv_pic.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise angle of 0, 90, 180 or 270 degrees; flipped
	 * orientations, untagged files and read errors all give 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Renames inside one directory. It does nothing when the names are equal, when the old file is
	 * missing or when the new name is already taken, and prints a message in the first and last
	 * cases.
	 */
	public void renameFile(String path, String oldname, String newname) {
		if (!oldname.equals(newname)) {
			File oldfile = new File(path + "/" + oldname);
			File newfile = new File(path + "/" + newname);
			if (oldfile.exists()) {
				if (newfile.exists())
					System.out.println(newname + "已经存在！");
				else
					oldfile.renameTo(newfile);
			}
		} else {
			System.out.println("新文件名和旧文件名相同...");
		}
	}

	/**
	 * Resolves both paths canonically and returns true only when the name lands directly inside
	 * the folder. For example, "a.jpg" passes, while "../a.jpg" or "x/a.jpg" fails, as does any IO
	 * error.
	 */
	private boolean isDirectChild(String folder, String name) {
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Safe to call before any dialog exists; it closes only the most recent one.
	 */
	void cancelDialog() {
		if (dialogwin != null) {
			dialogwin.dismiss();
		}
	}

	void showDialog() {
		dialogwin = CommHelper.createLoadingDialog(getActivity(), "",
				SPHelper.getDetailMsg(getActivity(), "gender",
						"F"));
		dialogwin.show();
	}

	/**
	 * Created with the fragment, so the receiver can post to it from initView onwards: -1 reloads
	 * the avatar and then closes the dialog, and -2 only closes the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				loadPicture();
				cancelDialog();
				break;
			case -2:
				cancelDialog();
				break;
			}
		};
	};

	/**
	 * Accepts a path when its lowercased form contains "jpg", "png" or "jpeg" anywhere, not only
	 * as the extension; "IMG.JPG" passes through lowercasing.
	 */
	boolean isvalidPic(String pUri) {
		String[] kuozhan = { "jpg", "png", "jpeg" };
		String xuri = pUri.toLowerCase();
		for (String item : kuozhan) {
			if (xuri.contains(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Address JSON from the last confirmed city choice; the next button sends it only when it is
	 * non-empty.
	 */
	private String address = "";
	/**
	 * Target of the camera capture; it is used when the camera result carries no data URI.
	 */
	private Uri photoUri = null;

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(notifyReceiver);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result (code 1) opens PhotoActivity with the image URI, preferring the URI in
		// the result and falling back to photoUri; when neither exists nothing opens. A cancelled
		// capture closes the loading dialog.
		Intent photo = new Intent(getActivity(), PhotoActivity.class);
		String cUri = "";
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					cUri = data.getData().toString();
				} else {
					if (photoUri != null) {
						cUri = photoUri.toString();
					}
				}
				if (!cUri.equals("")) {
					photo.putExtra("uri", cUri);
					startActivity(photo);
				}
			} else {
				cancelDialog();
			}
			break;
		// The gallery result (code 111) resolves a file path and rejects non-image names with a
		// toast. It then reloads the current avatar, shows the dialog and starts the upload task
		// with the endpoint as params[0].
		case 111:
			if (data != null) {
				String pUri = data.getData().toString();
				final String path = HttpHelper.getRealPathFromURI(Uri
						.parse(pUri), getActivity());
				if (!isvalidPic(path)) {
					ToastManager.show(getActivity(),
							getResources().getString(R.string.errorpic),
							2000);
					return;
				}
				loadPicture();
				showDialog();
				new AsyncTask<String, Void, String>() {
					@Override
					protected void onPostExecute(String result) {
						// "isnotexit" means the source file vanished. Any other non-empty result,
						// including a reply whose name check failed, reloads the avatar from the
						// stored "uri". An empty result means an exception or an empty reply.
						if (result.equals("isnotexit")) {
							ToastManager.show(
									getActivity(),
									getResources().getString(R.string.filemiss),
									2000);
						} else if (!result.equals("")) {
							loadPicture();
						} else {
							ToastManager.show(getActivity(), getResources()
									.getString(R.string.wangluoyic),
									2000);
						}
						cancelDialog();
					}

					@Override
					protected String doInBackground(String... params) {
						String s = "";
						try {
							File file = new File(path);
							if (!file.exists()) {
								s = "isnotexit";
							} else {
								int angle = getBitmapDegree(path);
								Date currentTime = new Date();
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								String dateString = formatter
										.format(currentTime);
								FileUtils filetool = new FileUtils(
										"stepic");
								File saveFile = filetool.createSDDir();
								FileInputStream stream = new FileInputStream(
										file);
								File oldfile = filetool.writeToSDfromInput(
										dateString + "." + "jpg", stream);
								String fullpath = oldfile.getAbsolutePath();
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = 2;
								Bitmap mp = BitmapFactory.decodeFile(fullpath, options);
								Matrix matrix = new Matrix();
								matrix.setRotate(angle);
								Bitmap saveBitmap = Bitmap.createBitmap(mp, 0, 0, mp.getWidth(), mp.getHeight(), matrix, true);
								filetool.saveMyBitmap(oldfile.getName(), saveBitmap);
								if (saveBitmap != null && mp != null) {
									saveBitmap.recycle();
									mp.recycle();
								}
								s = HttpHelper.uploadFile(params[0], oldfile.getAbsolutePath(), "filedata", getActivity());
								JSONObject jsonObject = new JSONObject(s);
								// On status 0 the server's filename is used only when it resolves
								// to a direct child of the "stepic" directory; the local copy is
								// then renamed to it, and its full path becomes the stored avatar
								// "uri" that loadPicture reads.
								if (jsonObject.getInt("status") == 0) {
									String filenm = jsonObject.getString("filename");
									if (!isDirectChild(filetool.getFilePath(), filenm)) {
										return s;
									}
									renameFile(filetool.getFilePath(),
											oldfile.getName(), filenm);
									SPHelper.setDetailMsg(
											getActivity(),
											"uri",
											saveFile.getAbsolutePath() + "/"
													+ filenm);
								}
							}
						} catch (Exception e) {
							ToastManager.show(getActivity(), e.getMessage(), 4000);
							s = "";
						}
						return s;
					}
				}.execute("http://www.member-service.example/api/upload/save_mem_pic");
			} else {
				cancelDialog();
			}
			break;
		}
	}

	/**
	 * Opens the popup for the tapped row, rebuilding it each time so it starts from the current
	 * values, and shows the dim shadow behind it.
	 */
	@Override
	public void OnItemClick(int position, View view) {
		switch (position) {
		case GENDER:
			genderWindow = initPopSex(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					shadow.setVisibility(View.GONE);
				}
			});
			genderWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		case AGE:
			initPopAge();
			popAge.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		case HEIGHT:
			initPopHeight();
			popHeight.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		case WEIGHT:
			initPopWeight();
			popWeight.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		case LIVING:
			initCity();
			popCity.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Confirm converts the selected names into codes and serialises them with Gson into the
	 * address field. It then stores that JSON string through initMyData; logicInfo reads it back
	 * expecting "province" and "city" keys. Cancel only closes the popup.
	 */
	class CityCallBack implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				popCity.dismiss();
				shadow.setVisibility(View.GONE);
				break;
			case R.id.tv_confirm:
				int[] arr = getAddressCd(province, city);
				Address dress = new Address(arr[0] + "", arr[1] + "", "");
				Gson gson = new Gson();
				address = gson.toJson(dress);
				dialogwin = CommHelper.createLoadingDialog(getActivity(), "",
						SPHelper.getDetailMsg(getActivity(), "gender",
								"F"));
				dialogwin.show();
				initMyData("address", address, true, popCity);
				shadow.setVisibility(View.GONE);
				break;
			}
		}
	}

}
