/*
 * Shows and edits the user's profile: name, gender, age, height, weight, a derived BMI line and a
 * province/city address, plus phone and email binding, password change and avatar upload. Stored
 * values are read from SPHelper preferences into two InfoAdapter lists. Each edit opens a
 * PopupWindow or SlidingMenu and posts the changed field through UpdateInfoTask or BaseAsyncTask;
 * on status 0 it writes the value back to preferences and rebuilds the rows. The countdown
 * TimerTask and the avatar broadcast receiver reach the views only through messages to the shared
 * handler. The init calls in onCreate must keep their order, because later steps use views built
 * by earlier ones.
 */
package com.example.freemove;

import adapter.InfoAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Address;
import bean.Citys;
import bean.LocationData;
import bean.LocationInfo;
import bean.Provinces;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.FileUtils;
import comm.HttpType;
import comm.StepTool;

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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import listener.OnMyItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import view.CircleImageView;
import view.PickerView;
import view.PickerView.onSelectListener;
import helper.ToastManager;

/**
 * Implements OnClickListener for the exit row, the gender popup and the password page, and
 * OnMyItemClickListener for taps on the info list, whose positions are the CODE_* constants.
 */
@SuppressLint("ResourceAsColor")
/**
 *我的信息页面
 */
public class InfoActivity extends ActionBarActivity implements
		OnClickListener, OnMyItemClickListener {
	private LinearLayout ll_exit;
	private RelativeLayout layout_actionbar;
	private ListView lv_info;
	private CircleImageView iv_pic;
	private ListView lv_bind;
	private PopupWindow popSex;
	private LinearLayout ll_name_exit;
	private EditText et_mname;
	private LinearLayout layout_head;
	
	private EditText et_old_pwd;
	private EditText et_first_npwd;
	private EditText et_last_npwd;
	private Button btnconfirm;
	private Button btnsendcode;
	private EditText et_entercode;
	private TextView tv_emailtitle;
	private RelativeLayout alterpwd;
	private SlidingMenu secretMenu;
	private SlidingMenu emailMenus;
	private View emailView;
	private EditText et_sendcode;
	private PopupWindow popName;
	private PopupWindow popAge;
	private PopupWindow popCity;
	private RelativeLayout layname; 
	private RelativeLayout layout;
	private PopupWindow popWeight;
	private PopupWindow popHeight;
	private PopupWindow headWindow;

	private TextView tv_man;
	private TextView tv_woman;
	private TextView tv_cancel;
	/**
	 * Row labels for the info list, added in initData in the same order as the CODE_* positions.
	 */
	private List<String> names = new ArrayList<String>();
	/**
	 * Bind-list labels and their status texts are parallel lists: phone, email, password.
	 */
	private List<String> bindNames = new ArrayList<String>();
	private List<String> bindInfomation = new ArrayList<String>();
	private InfoAdapter infoAdapter;
	/**
	 * Still null when infoAdapter is built; logicInfo creates a fresh list on every call and hands
	 * it over through refreshList.
	 */
	private List<String> infomation;

	/**
	 * Holds the stored gender; every branch tests it against "M", and any other value takes the
	 * second style.
	 */
	private String sex; // 性别
	private String mname; // 名字
	/**
	 * mAge, mweight and mHeight are set by each picker's onSelect and reset from preferences by
	 * logicInfo; the confirm listeners send whichever of the two ran last.
	 */
	private String mAge;// 年龄
	private String mweight;// 体重
	private String mHeight;// 身高

	/**
	 * Positions in the info list. CODE_BMI has no case in OnItemClick, so tapping the BMI row does
	 * nothing.
	 */
	private static final int CODE_NAME = 0;
	private static final int CODE_SEX = 1;
	private static final int CODE_AGE = 2;
	private static final int CODE_HEIGHT = 3;
	private static final int CODE_WEIGHT = 4;
	private static final int CODE_BMI = 5;
	private static final int CODE_ARRDESS = 6;

	/**
	 * Positions in the bind list, matching the order of bindNames.
	 */
	private static final int BIND_PHONE = 0;
	private static final int BIND_EMAIL = 1;
	private static final int SET_SECRET = 2;
	private View parent;

	private RelativeLayout rel_age_popheight;
	private RelativeLayout rel_age_pop_age;
	private RelativeLayout rel_age_popweight;

	private InfoAdapter bindAdapter;

	private LinearLayout ll_phone_exit;

	/**
	 * Seconds left in the send-code countdown. The Timer thread writes it and the handler reads it
	 * when it builds the button label.
	 */
	private int times;

	private Timer timer;
	/**
	 * SEND_CODE and STOP_CODE are countdown messages. UPDATE_AGE refreshes the rows when arg1 is
	 * 0. The handler uses -1 and -2 for avatar broadcast results.
	 */
	public static final int SEND_CODE = 0;
	public static final int STOP_CODE = 1;
	public static final int UPDATE_AGE = 100;

	private TimerTask task;

	/**
	 * Screen scale relative to a 480x800 base, set once by initScreeData and used to size the city
	 * picker text.
	 */
	private float RATIO;

	private TextView tv_unitage;

	private TextView tv_unitheight;

	private TextView tv_unitweight;

	/**
	 * province and city hold names, not codes. They are empty when the stored address cannot be
	 * resolved. initCity preselects from them and CityCallBack sends them.
	 */
	private String province;

	private String city;

	/**
	 * Dim overlay shown while a bottom popup is open. The dismiss listener from listenPop hides it
	 * again.
	 */
	private LinearLayout shadow;

	/**
	 * showDialog overwrites this with each new dialog, so cancelDialog only reaches the most
	 * recent one.
	 */
	private Dialog dialogwin;
	
	private NotifyReceiver notifyReceiver; //通知栏接收程序
	
	/*
	 * 倒计时重置
	 */
	void initsendCodeBtn() {
		// Stops further ticks; the caller's label reset below then puts the button back to its
		// idle text.
		if (timer != null) {
			timer.cancel();
		}
		btnsendcode.setClickable(true);
		btnsendcode.setText(getResources().getString(R.string.send_code));
	}

	 /**
	  * Created on the main thread, so all view changes requested by the Timer thread and the
	  * receiver run here.
	  */
	 private Handler handler = new Handler(){
	      @SuppressLint("ResourceAsColor")
		@Override
	      public void handleMessage(Message msg) {
	           switch(msg.what){
	                // -2 means the avatar flow was cancelled and only the loading dialog closes.
	                // -1 reloads the stored avatar first.
	                case -2:
	                	cancelDialog();
	                	break;
	                case -1:
	                	loadPicture();
	                	cancelDialog();
	                	break;
	                case SEND_CODE: {
	                	btnsendcode.setEnabled(false);
	                	// Uses the field rather than msg.arg1; with times at 59 the label is "59"
	                	// followed by the send_time string.
	                	btnsendcode.setText(times + getResources().getString(R.string.send_time));
					}
	                	break; 
	                	
	                case STOP_CODE: {
	                	btnsendcode.setEnabled(true);
	                	initsendCodeBtn();
	                	ToastManager.show(InfoActivity.this, "停止", 3000);
					}
	                	break; 
	                case UPDATE_AGE:{
	                	// Only an arg1 of 0 rebuilds the info rows; any other value is ignored.
	                	int res = msg.arg1;
	                	if(res==0){
	                		logicInfo();
	                	}
	                }
	           }      
	      }     

	 };
	 
	/**
	 * 加载图片
	 */
	 private void loadPicture(){
		 // Decodes the local file whose path is stored under "uri". An empty or unreadable path
		 // makes decodeFile return null, and the current image stays as it is.
		 try{
			   String uri = SPHelper.getDetailMsg(InfoActivity.this, "uri", "");
			   Bitmap bitmap = BitmapFactory.decodeFile(uri);
			   if(bitmap!=null){
				   iv_pic.setImageBitmap(bitmap);
			   }
		   }catch(Exception e){
			   e.printStackTrace();
		   } 
	 }
	
	/**
	 * MediaStore entry created just before the camera starts. onActivityResult falls back to it
	 * when the camera returns no data URI.
	 */
	private Uri photoUri = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// Inflated by hand so the shadow overlay can be looked up before the layout becomes the
		// content view.
		parent = LayoutInflater.from(this).inflate(R.layout.activity_info,
				null);
		this.shadow = (LinearLayout) parent.findViewById(R.id.layout_shadow);
		setContentView(parent);
		// Must be set before initSecretMenu and initBindColor, which pick their colors from it.
		sex = CommHelper.getGender(this);
		// Turns the avatar broadcast into a handler message: extra "pic" equal to "confirm" on the
		// expected action gives -1, and "cancel" gives -2.
		notifyReceiver = new NotifyReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				String res = intent.getStringExtra("pic");
				Message msg = new Message();
				if(action.equals(Cons.NORIFY_RECEIVER)&&res.equals("confirm")){
					msg.what = -1;
				}else if(res.equals("cancel")){
					msg.what=-2;
				}
				handler.sendMessage(msg);
			}
		};
		IntentFilter intentFilter = new IntentFilter(Cons.NORIFY_RECEIVER);
		// Paired with unregisterReceiver in onDestroy; both are needed to keep the registration
		// balanced.
		registerReceiver(notifyReceiver, intentFilter);
		// The order matters. The scale is needed for pickers, initView builds the lists and bind
		// page, initPopWindow builds the popups, initData fills the lists, and initColor recolors
		// the popups.
		this.initScreeData();
		this.initView();
		this.initPopWindow();
		this.initSlidingMenu();
		this.initData();
		this.initColor();
	}

	private void initSlidingMenu() {
		this.initSecretMenu();
	}

	/*
	 * 设置修改密码菜单页面
	 */
	private void initSecretMenu() {
		// Builds the password page. Its finish and back views route into this activity's onClick.
		View slidingView = LayoutInflater.from(InfoActivity.this).inflate(
				R.layout.sliding_secret, null);
		this.alterpwd = (RelativeLayout) slidingView.findViewById(R.id.layout_actionbar);
		alterpwd.setBackgroundResource(CommHelper.getSysColor(sex));
		this.et_old_pwd = (EditText) slidingView.findViewById(R.id.et_old_pwd);
		this.et_first_npwd = (EditText) slidingView
				.findViewById(R.id.et_first_npwd);
		this.et_last_npwd = (EditText) slidingView
				.findViewById(R.id.et_last_npwd);

		RelativeLayout layout = (RelativeLayout) slidingView
				.findViewById(R.id.layout_actionbar);

		TextView tv_finish_pwd = (TextView) slidingView
				.findViewById(R.id.tv_finish_pwd);
		tv_finish_pwd.setOnClickListener(this);
		// 返回视图
		LinearLayout ll_secret_exit = (LinearLayout) slidingView.findViewById(R.id.ll_secret_exit);
		ll_secret_exit.setOnClickListener(this);

		// 绑定上菜单
		this.secretMenu = new SlidingMenu(InfoActivity.this);
		// 设置菜单
		setMenu(secretMenu, slidingView);
		// Colors the same header a second time, this time from CommHelper.getGender instead of the
		// sex field.
		int color = CommHelper.getSysColor(CommHelper
				.getGender(InfoActivity.this));
		layout.setBackgroundResource(color);
	}

	/**
	 * Attaches a page as the right-hand secondary menu, as wide as the display, so when it opens
	 * it covers the whole screen.
	 */
	public void setMenu(SlidingMenu sm, View slidingView) {
		// 设置侧滑模式
		sm.setMode(SlidingMenu.RIGHT);
		// Overwritten two calls later by TOUCHMODE_NONE; the last setter wins, so this menu opens
		// only through toggle().
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置触摸模式为全屏触摸
		// 附加在Activity上
		sm.attachToActivity(InfoActivity.this, SlidingMenu.SLIDING_CONTENT);
		sm.setBehindWidth(getWindowManager().getDefaultDisplay().getWidth()); // 设置菜单的宽度
		// 设置侧拉视图
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setSecondaryMenu(slidingView);
	}
  
	/**
	 * 请求验证码倒计时
	 */
	private void sendCode(){
		// Restarts the countdown at 60. The first tick comes after 100 ms and then one every
		// second, so the label reads 59, 58 and so on; on the tick that reaches 0 it posts
		// STOP_CODE.
		times = 60;
		timer = new Timer();
		task = new TimerTask(){
			public void run(){
				// Runs on the Timer thread, so it changes no views itself and only posts messages.
				times--;
				if(times>0){
					Message msg = new Message();
					msg.what = SEND_CODE;
					msg.arg1 = times;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = STOP_CODE;
					handler.sendMessage(msg);
				}
			}
		};
		timer.schedule(task, 100, 1000);
	}
	
	/**
	 * 初始化绑定页面
	 */
	void initBindView() {
		// One bind page is shared by phone and email. Its title, hint and button listeners are
		// reassigned each time it opens, by initBindPageDesc and initBindEvent.
		this.emailView = LayoutInflater.from(InfoActivity.this).inflate(
				R.layout.bind_phone, null);
		// 返回视图
		this.ll_phone_exit = (LinearLayout) emailView
				.findViewById(R.id.ll_phone_exit);
		this.layout = (RelativeLayout) emailView
				.findViewById(R.id.layout_actionbar);
		// 邮件名称绑定
		this.tv_emailtitle = (TextView) emailView
				.findViewById(R.id.tv_emailtitle);
		this.tv_emailtitle.setText(getResources().getString(
				R.string.bind_item_email));
		// 待发送的地址或电话
		this.et_sendcode = (EditText) emailView.findViewById(R.id.et_sendcode);
		// Caps the address or number field at 40 characters.
		et_sendcode.setFilters(new InputFilter[] { new LengthFilter(40) });
		// 输入验证码
		this.et_entercode = (EditText) emailView.findViewById(R.id.et_entercode);
		this.et_entercode.setHint(getResources().getString(R.string.enter_code));
		// 请求验证码，确定按钮
		btnsendcode = (Button) emailView.findViewById(R.id.bt_send);
		btnconfirm = (Button) emailView.findViewById(R.id.bt_conf);
		// 绑定绑定菜单
		this.emailMenus = new SlidingMenu(InfoActivity.this);
	}

	/**
	 * 绑定手机邮箱页面初始化
	 * @param title
	 * @param codehit
	 */
	void initBindPageDesc(String title, String codehit) {
		// 绑定菜单标题
		this.tv_emailtitle.setText(title);
		 
		// 邮箱提示
		this.et_sendcode.setHint(codehit);
		// Re-enables the field and button. The verification flow disables the field again after
		// this call.
		et_sendcode.setEnabled(true);
		this.btnsendcode.setText(getResources().getString(R.string.send_code));
		btnsendcode.setEnabled(true);
	}

	/*
	 * 设置绑定页面样式
	 */
	void initBindColor() {
		// Drawables are picked from the sex field, "M" or otherwise, so the call must come after
		// sex is loaded.
		int color = CommHelper.getSysColor(CommHelper
				.getGender(InfoActivity.this));
		int bgcolor = 0;
		int sendcodebg;
		if(sex.equals("M")){
			bgcolor = R.drawable.bg_bt_blue;
		} else {
			bgcolor = R.drawable.bg_bt_red;
		}
		sendcodebg = sex.equals("M")?R.drawable.icon_blue_sport:R.drawable.icon_red_sport;
		
		layout.setBackgroundResource(color);
		btnsendcode.setBackgroundResource(sendcodebg);
		btnconfirm.setBackgroundResource(bgcolor);
	}

	/**
	 * 绑定手机邮箱页面事件初始化
	 */
	void initBindEvent(final String scode_url, final String confirm_url,
			final bindHandler handler, final Map<Integer, String> maps) {
		// Each call replaces both button listeners, so only the URLs and handler from the latest
		// call take effect.
		btnsendcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-zero result is a key into the message dictionary; for example, a
				// 10-character phone entry returns 1 and shows phone_error.
				int mres = handler.filterFirstAction();
				if (mres != 0) {
					ToastManager.show(InfoActivity.this, maps.get(mres),
							2000);
				} else {
					showDialog();
					// This local map shadows the dictionary parameter inside the block and carries
					// the request body.
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("uid", et_sendcode.getText().toString());
					new BaseAsyncTask(scode_url, maps, HttpType.Post, "",
							InfoActivity.this) {
						@Override
						public void handler(String param) {
							cancelDialog();
							// A reply counts only when it is non-null and contains "status".
							// Otherwise a network-error toast is shown, while a JSON parse failure
							// is only printed.
							if (param != null && param.contains("status")) {
								try {
									JSONObject jsonObject = new JSONObject(
											param);
									int status = jsonObject.getInt("status");
									if (status == 0) {
										// Status 0 means the code was sent, so the 60-second
										// countdown starts and the button stays disabled while it
										// runs.
										sendCode();
									} else {
										String description = jsonObject
												.getString("description");
										ToastManager.show(InfoActivity.this,
												description, 2000);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								ToastManager.show(InfoActivity.this,
										getResources().getString(
												R.string.wangluoyic), 2000);
							}
						}
					}.execute("");
				}
			}
		}); 

		btnconfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks both fields before the confirm request: code 1 for the address or number,
				// 2 for the verification code.
				int mres = handler.filterSecondAction();
				if (mres != 0) {
					ToastManager.show(InfoActivity.this, maps.get(mres),
							2000);
				} else {
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("uid", et_sendcode.getText().toString().trim());
					maps.put("code", et_entercode.getText().toString().trim());
					showDialog();
					new BaseAsyncTask(confirm_url, maps, HttpType.Post, "",
							InfoActivity.this) {
						@Override
						public void handler(String param) {
							cancelDialog();
							if (param != null && param.contains("status")) {
								try {
									JSONObject jsonObject = new JSONObject(
											param);
									int status = jsonObject.getInt("status");
									if (status == 0) {
										// For First* handlers this switches the page to the
										// binding endpoints; for Second* handlers it stores the
										// new contact and closes the page.
										handler.handler();
									} else {
										String desc = jsonObject
												.getString("description");
										ToastManager.show(InfoActivity.this,
												desc, 2000);
									}
								} catch (Exception e) {
									ToastManager.show(InfoActivity.this,
											getResources().getString(
													R.string.wangluoyic), 2000);
								}
							} else {
								ToastManager.show(InfoActivity.this,
										getResources().getString(
												R.string.wangluoyic), 2000);
							}
						}
					}.execute("");
				}
			}
		});

		ll_phone_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the page; the countdown keeps running until cancelTimer runs on the
				// next open, on back or on destroy.
				emailMenus.toggle();
			}
		});
	}

	/**
	 * Sets up the bind page like setMenu, except that full-screen touch mode is left in place.
	 */
	void intMenu() {
		this.emailMenus.setMode(SlidingMenu.RIGHT);
		this.emailMenus.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置触摸模式为全屏触摸
		// 附加在Activity上
		this.emailMenus.attachToActivity(InfoActivity.this,
				SlidingMenu.SLIDING_CONTENT);
		this.emailMenus.setBehindWidth(getWindowManager().getDefaultDisplay()
				.getWidth()); // 设置菜单的宽度
		this.emailMenus.setSecondaryMenu(emailView);
	}

	/*
	 * 清空绑定页内容
	 */
	void clearBindPageContent() {
		// The send button's label is reset separately by initBindPageDesc, which every caller runs
		// after this.
		this.et_sendcode.setText("");
		this.et_entercode.setText("");
		cancelTimer();
	}

	/**
	 * Error texts keyed by the codes a bindHandler filter returns; 0 means the input passed and
	 * has no entry.
	 */
	Map<Integer, String> getEmailFilterDic() {
		Map<Integer, String> maps = new HashMap<Integer, String>();
		maps.put(1, getResources().getString(R.string.email_error));
		maps.put(2, getResources().getString(R.string.code_error));
		maps.put(3, getResources().getString(R.string.emailcdinvalid));
		return maps;
	}

	Map<Integer, String> getPhoneFilterDic() {
		Map<Integer, String> maps = new HashMap<Integer, String>();
		maps.put(1, getResources().getString(R.string.phone_error));
		maps.put(2, getResources().getString(R.string.code_error));
		maps.put(3, getResources().getString(R.string.phoneinvalid));
		return maps;
	}

	/**
	 * 初始化所有弹出框
	 */
	private void initPopWindow() {
		// Builds each popup once. Age, height and weight are rebuilt again in initColor and on
		// every open from OnItemClick.
		initPopName();
		initPopSex();
		initPopAge();
		initPopHeight();
		initPopWeight();
	}

	/**
	 * 初始化体重弹出框
	 */
	private void initPopWeight() {
		// Reuses the age layout, so the weight picker, unit and header use the pv_age, tv_unit and
		// rel_age_pop ids of this inflated copy.
		WeigListener weigListener = new WeigListener();
		View weight = LayoutInflater.from(InfoActivity.this).inflate(
				R.layout.popup_age, null);
		pv_weight = (PickerView) weight.findViewById(R.id.pv_age);
		pv_weight.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				mweight = text;
			}
		});
		TextView tv_cancel = (TextView) weight.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(weigListener);
		TextView tv_confirm = (TextView) weight.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new WeigListener());
		rel_age_popweight = (RelativeLayout) weight
				.findViewById(R.id.rel_age_pop);
		tv_confirm.setOnClickListener(weigListener);
		tv_unitweight = (TextView) weight.findViewById(R.id.tv_unit);
		tv_unitweight.setText(getResources().getString(R.string.picker_weight));
		pv_weight = (PickerView) weight.findViewById(R.id.pv_age);
		List<String> datas = new ArrayList<String>();
		// Offers 20 through 149 and preselects the stored weight, or 70 when none is stored.
		for (int j = 20; j < 150; j++) {
			datas.add(String.valueOf(j));
		}
		pv_weight.setData(datas);
		pv_weight.setSelected(String.valueOf(
				SPHelper.getDetailMsg(InfoActivity.this, "weight", 70)));
		// The last argument makes the popup focusable when it is created.
		popWeight = new PopupWindow(weight, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		createPopWindow(popWeight, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listenPop(popWeight);
	}

	private PickerView pv_weight;

	/**
	 * 初始化身高弹出框
	 */
	private void initPopHeight() {
		HeigListener heigListener = new HeigListener();
		View height = LayoutInflater.from(InfoActivity.this).inflate(
				R.layout.popup_age, null);

		pv_height = (PickerView) height.findViewById(R.id.pv_age);
		pv_height.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				mHeight = text;
			}
		});
		TextView tv_cancel = (TextView) height.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(heigListener);
		TextView tv_confirm = (TextView) height.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(heigListener);
		rel_age_popheight = (RelativeLayout) height
				.findViewById(R.id.rel_age_pop);

		tv_unitheight = (TextView) height.findViewById(R.id.tv_unit);
		tv_unitheight
				.setText(getResources().getString(R.string.picker_height));
		List<String> datas = new ArrayList<String>();
		// Offers 130 through 229 and preselects the stored height, or 170 when none is stored.
		for (int j = 130; j < 230; j++) {
			datas.add(String.valueOf(j));
		}
		pv_height.setData(datas);
		pv_height.setSelected(String.valueOf(
				SPHelper.getDetailMsg(InfoActivity.this, "height", 170)));
		popHeight = new PopupWindow(height, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		createPopWindow(popHeight, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listenPop(popHeight);
	}

	private PickerView pv_height;

	private PickerView pv_age;

	/**
	 * 初始化年龄弹出框
	 */
	private void initPopAge() {
		// Age picker, rebuilt on each open so it preselects the current stored age.
		AgeListener ageListener = new AgeListener();
		View age = LayoutInflater.from(InfoActivity.this).inflate(
				R.layout.popup_age, null);

		pv_age = (PickerView) age.findViewById(R.id.pv_age);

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

		tv_unitage = (TextView) age.findViewById(R.id.tv_unit);
		tv_unitage.setText(getResources().getString(R.string.picker_age));
		tv_unitage
				.setTextColor(SPHelper.getDetailMsg(InfoActivity.this,
						"gender", "M").equals("M") ? 0xff3d98ff : 0xfffc384e);
		List<String> datas = new ArrayList<String>();
		// Offers 14 through 100 inclusive. A stored age below 14, for example 10, is shown as 25
		// instead.
		for (int i = 14; i <= 100; i++) {
			datas.add(String.valueOf(i));
		}
		pv_age.setData(datas);
		pv_age.setSelected(String.valueOf(
				SPHelper.getDetailMsg(InfoActivity.this, "age", 25) < 14 ? 25
						: SPHelper.getDetailMsg(InfoActivity.this, "age", 25)));
		popAge = new PopupWindow(age, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		createPopWindow(popAge, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listenPop(popAge);
	}

	/**
	 * Confirm posts "age" with isStr false, so on success UpdateInfoTask parses the value as an
	 * int before storing it.
	 */
	class AgeListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				popAge.dismiss();
				break;
			case R.id.tv_confirm:
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("age", mAge);
				showDialog();
				UpdateInfoTask updateTask = new UpdateInfoTask(
						"http://www.stepapp.example/api/mem/up_mem_info", maps,
						HttpType.Post, "", InfoActivity.this, "age", false,
						popAge);
				updateTask.execute("");
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Same flow as AgeListener for the "height" field and popHeight.
	 */
	class HeigListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				popHeight.dismiss();
				break;
			case R.id.tv_confirm:
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("height", mHeight);
				showDialog();
				UpdateInfoTask updateTask = new UpdateInfoTask(
						"http://www.stepapp.example/api/mem/up_mem_info", maps,
						HttpType.Post, "", InfoActivity.this, "height", false,
						popHeight);
				updateTask.execute("");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same flow as AgeListener for the "weight" field and popWeight.
	 */
	class WeigListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				popWeight.dismiss();
				break;
			case R.id.tv_confirm:
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("weight", mweight);
				showDialog();
				UpdateInfoTask updateTask = new UpdateInfoTask(
						"http://www.stepapp.example/api/mem/up_mem_info", maps,
						HttpType.Post, "", InfoActivity.this, "weight", false,
						popWeight);
			 
				updateTask.execute("");
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 初始化性别弹框
	 */
	private void initPopSex() {
		// Gender popup. Its man, woman and exit rows go to the activity's onClick, which posts "M"
		// or "F" or just dismisses.
		View slidingView = LayoutInflater.from(InfoActivity.this).inflate(
				R.layout.popup_sex, null);
		LinearLayout linear_man = (LinearLayout) slidingView
				.findViewById(R.id.linear_man);
		linear_man.setOnClickListener(this);

		LinearLayout linear_woman = (LinearLayout) slidingView
				.findViewById(R.id.linear_woman);
		linear_woman.setOnClickListener(this);

		LinearLayout linear_exit = (LinearLayout) slidingView
				.findViewById(R.id.linear_exit);
		linear_exit.setOnClickListener(this);
		this.tv_man = (TextView) slidingView.findViewById(R.id.tv_man);
		this.tv_woman = (TextView) slidingView.findViewById(R.id.tv_woman);
		this.tv_cancel = (TextView) slidingView.findViewById(R.id.tv_cancel);
		CommHelper.getSysColor(CommHelper
				.getGender(InfoActivity.this));
		tv_man.setOnClickListener(this);
		tv_woman.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		popSex = new PopupWindow(slidingView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		createPopWindow(popSex, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listenPop(popSex);
	}

	/**
	 * Full-screen name editor. It has no listenPop and the shadow is never shown for it.
	 */
	private void initPopName() {
		// 设置修改名称弹框
		View name = LayoutInflater.from(InfoActivity.this).inflate(
				R.layout.popoup_name, null);
         
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		et_mname = (EditText) name.findViewById(R.id.et_mname);
		et_mname
				.setText(SPHelper.getDetailMsg(InfoActivity.this, "nc", ""));
		layname = (RelativeLayout) name.findViewById(R.id.layout_actionbar);
		ViewGroup.LayoutParams pp = layname.getLayoutParams();
		// The header is one twelfth of the display height; on a 1920-pixel display that is 160
		// pixels.
		pp.height = height / 12;
		pp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layname.setLayoutParams(pp);
		TextView tv_pop_finish = (TextView) name
				.findViewById(R.id.tv_pop_finish);
		tv_pop_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_mname != null) {
					String nc = et_mname.getText().toString();
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("nc", nc);
					showDialog();
					// Posts the raw text as "nc" with isStr true, so on success it is stored as a
					// string and the popup is dismissed.
					UpdateInfoTask updateTask = new UpdateInfoTask(
							"http://www.stepapp.example/api/mem/up_mem_info", maps, HttpType.Post, "",
							InfoActivity.this, "nc", true, popName);
					updateTask.execute("");
				}
			}
		});

		ImageView iv_clear = (ImageView) name.findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_mname.setText("");
			}
		});
		ll_name_exit = (LinearLayout) name.findViewById(R.id.ll_name_exit);
		ll_name_exit.setOnClickListener(this);
		popName = new PopupWindow(name, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
				true);
		createPopWindow(popName, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	private void listenPop(PopupWindow pw) {
		// Any dismissal, whether confirm, cancel or outside touch, hides the dim overlay.
		pw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				shadow.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sets up an already-constructed popup: focusable, with the shared animation and a fully
	 * transparent background drawable.
	 */
	private void createPopWindow(PopupWindow pw, int width, int height) {
		pw.setFocusable(true);
		pw.setAnimationStyle(R.style.mypopwindow_anim_style);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pw.setBackgroundDrawable(dw);
	}

	/**
	 * 初始化显示数据
	 */
	private void initData() {
		// Added in CODE_* order; OnItemClick maps positions to actions by that order.
		names.add(getResources().getString(R.string.info_item1));
		names.add(getResources().getString(R.string.info_item2));
		names.add(getResources().getString(R.string.info_item3));
		names.add(getResources().getString(R.string.info_item4));
		names.add(getResources().getString(R.string.info_item5));
		names.add(getResources().getString(R.string.info_item6));
		names.add(getResources().getString(R.string.info_item7));
		// 绑定名称
		infoAdapter = new InfoAdapter(InfoActivity.this, names, infomation, this);
		lv_info.setAdapter(infoAdapter);
		infoAdapter.setOnClickable(true);
		// Builds the first real row list and pushes it into the adapter created above.
		this.logicInfo();
		/*
		 * 绑定页面
		 */
		bindNames.add(getResources().getString(R.string.phone));
		bindNames.add(getResources().getString(R.string.bind_item_email));
		bindNames.add(getResources().getString(R.string.mima));
		this.logicBind();
		// 设置绑定适配器
		bindAdapter = new InfoAdapter(this, bindNames, bindInfomation,
				new OnMyItemClickListener() {
					@Override
					public void OnItemClick(int position, View view) {
						switch (position) {
						// With no stored mobile, the page goes straight to the bind step.
						// Otherwise the current number is verified first, and FirstPhoneHandler
						// then switches to the bind step.
						case BIND_PHONE:
							cancelTimer();
							clearBindPageContent();
							String mobile = SPHelper.getDetailMsg(
									InfoActivity.this, "mobile", ""); // 手机号存在
							// The text "null" counts as not bound, the same as an empty string.
							if (mobile == null || mobile.equals("")
									|| mobile.equals("null")) {// 手机号为空
								initBindEvent("http://www.stepapp.example/api/mem/sendcode_by_bindphone","http://www.stepapp.example/api/mem/bind_phone", new SecondPhoneHandler(),getPhoneFilterDic());
								initBindPageDesc(
										getResources()
												.getString(R.string.bing_phone),
										getResources().getString(
												R.string.enter_phone));
							} else { // 手机号不为空
								et_sendcode.setText(mobile);
								initBindEvent("http://www.stepapp.example/api/mem/send_code","http://www.stepapp.example/api/mem/check_uid_code",
										new FirstPhoneHandler(),getPhoneFilterDic());
								initBindPageDesc(
										getResources().getString(R.string.valid_phone),
										getResources().getString(R.string.enter_phone));
								// Must follow initBindPageDesc, which re-enables the field, so the
								// number under verification can't be edited.
								et_sendcode.setEnabled(false);
							}
							 
							// Colors are reapplied on every open because the gender may have
							// changed since the page was built.
							initBindColor();
							emailMenus.toggle();
							break;
						case BIND_EMAIL:
							// 绑定邮件
							cancelTimer();
							clearBindPageContent();
							String email = SPHelper.getDetailMsg(
									InfoActivity.this, "email", "");// 邮箱存在

							// Same two-step choice as the phone case, using the stored email and
							// the email endpoints and handlers.
							if (email == null || email.equals("")
									|| email.equals("null")) {
								initBindEvent("http://www.stepapp.example/api/mem/sendcode_by_bindemail","http://www.stepapp.example/api/mem/bind_email", new SecondEmailHandler(),getEmailFilterDic());
								initBindPageDesc(
										getResources().getString(
												R.string.bing_email),
										getResources().getString(
												R.string.email_hint));
							} else {
								et_sendcode.setText(email);
								 initBindEvent("http://www.stepapp.example/api/mem/send_code", "http://www.stepapp.example/api/mem/check_uid_code",
											new FirstEmailHandler(),getEmailFilterDic());
								initBindPageDesc(
										getResources().getString(R.string.valid_email),
										getResources().getString(R.string.email_hint));
								et_sendcode.setEnabled(false);
							}
							initBindColor();
							emailMenus.toggle();
							break;
						case SET_SECRET:
							// 修理密码
							et_old_pwd.setText("");
							et_first_npwd.setText("");
							et_last_npwd.setText("");
							secretMenu.toggle();
							break;
						default:
							break;
						}
					}

				});
		// 设置绑定适配器点击
		bindAdapter.setOnClickable(true);
		lv_bind.setAdapter(bindAdapter);
	}
   
	/**
	 * 取消绑定倒计时
	 */
	void cancelTimer(){
		// Removing queued SEND_CODE messages keeps a tick that was already posted from relabeling
		// the button after the timer stops.
		if(this.timer!=null){
			timer.cancel();
		}
		handler.removeMessages(SEND_CODE);
	}
	
	
	/**
	 * 逻辑绑定
	 */
	private void logicBind(){
		// Refills the same list object in place, so the list bindAdapter was created with stays
		// current.
		bindInfomation.clear();
		String mob = SPHelper.getDetailMsg(InfoActivity.this,
				"mobile", "");
		String emailno = SPHelper.getDetailMsg(InfoActivity.this, "email", "");
		int mobindid,emailbindid;
		// A stored "null" or empty value shows nobind; anything else shows hasbind.
		if(mob.equals("null")||mob.equals("")){
			mobindid = R.string.nobind;
		}else{
			mobindid = R.string.hasbind;
		}
		if(emailno.equals("null")||emailno.equals("")){
			emailbindid = R.string.nobind;
		}else{
			emailbindid = R.string.hasbind;
		}
		// 设置内容
		bindInfomation.add(getResources().getString(
				mobindid));// 设置手机号
		bindInfomation.add(getResources()
				.getString(emailbindid));
		// The password row has no status text.
		bindInfomation.add(""); // 设置密码
	}
	
	/**
	 * 逻辑信息
	 */
	private void logicInfo(){
		// Also refreshes the sex field used by initBindColor. The default is the appsex_man
		// string, which is then compared with "M".
		sex = SPHelper.getDetailMsg(InfoActivity.this,  "gender", getString(R.string.appsex_man));
		mname = SPHelper.getDetailMsg(InfoActivity.this, "nc",
				getResources().getString(R.string.nosetting));
		infomation = new ArrayList<String>();
		infomation.add(mname);
		String gender;
		if (sex.equals("M")) {
			gender = getResources().getString(R.string.man);
		} else {
			gender = getResources().getString(R.string.woman);
		}
		// Resets the picked values to the stored ones, so a pick that was never confirmed is
		// dropped.
		mAge = String.valueOf(
				SPHelper.getDetailMsg(InfoActivity.this, "age", 25));
		mHeight = String.valueOf(
				SPHelper.getDetailMsg(InfoActivity.this, "height", 170));
		mweight = String.valueOf(
				SPHelper.getDetailMsg(InfoActivity.this, "weight", 65));
		infomation.add(gender);// 性别
		infomation.add(mAge);
		infomation.add(mHeight
				+ getResources().getString(R.string.picker_height));
		infomation.add(mweight
				+ getResources().getString(R.string.picker_weight));
		infomation.add(getBmi());
		
		String address = SPHelper.getDetailMsg(InfoActivity.this, "address", "");
		try{
			// The stored address is JSON whose "province" and "city" hold area codes; they are
			// resolved to names using the local area file.
			JSONObject object = new JSONObject(address);
			String myaddress = this.getLocation();
			LocationInfo locationInfo = jsonLocationInfo(myaddress);
			// An empty area file makes Gson return null, so this line throws and control goes to
			// the catch branch.
			province = getProvNm(object.getString("province"), locationInfo.getData().getProvinces());
			city = getCityNm(object.getString("city"),locationInfo.getData().getCitys());
			infomation.add(province + " " + city);
		}catch(Exception e){
			// Any failure, such as no address, no area file, bad JSON or an unknown code, leaves
			// empty names and an empty address row.
			province="";
			city="";
			infomation.add("");
		}
		
		infoAdapter.refreshList(infomation);
		
	}
	
	
	
	String getBmi() {
		// A missing height returns "0" before the calculation, which avoids dividing by zero.
		int height = SPHelper.getDetailMsg(this, "height", 0);
		int weight = SPHelper.getDetailMsg(this, "weight", 0);
		if (height == 0) {
			return "0";
		}
		float mval = StepTool.calBmiByNewMethod(height, weight);
		// Half-open ranges [low, high); a value in none of them keeps index 0.
		double[][] arr = { { 0, 18.5 }, { 18.5, 25 }, { 25, 28 },
				{ 28, 32 }, { 32, 1000000 } };
		int mindex = 0;
		for (int i = 0; i < arr.length; i++) {
			double item1 = arr[i][0];
			double item2 = arr[i][1];
			if (mval >= item1 && mval < item2) {
				mindex = i;
			}
		}

		String[] sarr = { "过轻", "正常", "过重", "肥胖", "非常肥胖" };
		String bodydesc = sarr[mindex];
		DecimalFormat fnum = new DecimalFormat("##0.00");
		// If StepTool returns 22.4, the value falls in range 1 and the result is "22.40|(正常)".
		return fnum.format(mval) + "|("
				+ bodydesc + ")";
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera and 111 is the gallery, both launched from HeadListener.
		Intent photo = new Intent(this,PhotoActivity.class);
        String cUri = "";
		switch (requestCode) {
		case 1: 
			if (resultCode == Activity.RESULT_OK) {
				// A camera result often has no data URI when EXTRA_OUTPUT was supplied, so the
				// stored photoUri is used instead.
				if(data==null||data.getData()==null){
					if(photoUri!=null){
						cUri = photoUri.toString();
					}
				}else{
					cUri = data.getData().toString();
				}
				if(!cUri.equals("")){
					photo.putExtra("uri", cUri);
					// The loading dialog opened before the capture stays up here; the handler's -1
					// and -2 messages close it.
					startActivity(photo);
				}
			}else{
				cancelDialog();
			}
			break;
			
		case 111:
			// A null intent means the pick was cancelled.
			if(data==null){
				cancelDialog();
			}else{
				String pUri = data.getData().toString();
				// Converts the content URI into a file path, which the extension check and the
				// file copy below both need.
				final String path = HttpHelper.getRealPathFromURI(Uri.parse(pUri),this);
				boolean valid = isvalidPic(path); 
				if(!valid){
					ToastManager.show(this, getResources().getString(R.string.errorpic), 2000);
				}else{
					// Shows the avatar currently stored under "uri" while the upload runs.
					loadPicture();
					showDialog();
					// Copies the picked image into the "stepic" folder, rotates it upright and
					// uploads it. The result is "isnotexit" when the source is gone, "" after any
					// exception, and the server reply otherwise.
					new AsyncTask<String, Void, String>(){
						@Override
						protected void onPostExecute(String result) {
							// Any other non-empty reply reloads the avatar from the stored path,
							// whatever its status.
							if(result.equals("isnotexit")){
								ToastManager.show(InfoActivity.this, InfoActivity.this.getResources().getString(R.string.filemiss), 2000);
							}else if(!result.equals("")){
								loadPicture();
							}else{
								ToastManager.show(InfoActivity.this, getResources().getString(R.string.wangluoyic), 2000);
							}
							cancelDialog();
						}
						
						@Override
						protected String doInBackground(String... params) { 
							String result = "";
                             try{ 
         						File file = new File(path);
     							if(!file.exists()){
     								result = "isnotexit";
     								return result; 
     							}
 								// The EXIF orientation is read from the original file before the
 								// copy is decoded.
 								int angle = getBitmapDegree(path);
         					    Date currentTime = new Date();
								SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
								// The copy gets a second-resolution timestamp name with a .jpg
								// suffix.
								String dateString = formatter.format(currentTime);
                                FileUtils filetool = new FileUtils("stepic");
								File saveFile =  filetool.createSDDir();
								FileInputStream stream = new FileInputStream(
										file);
								File oldfile = filetool.writeToSDfromInput(
										dateString + ".jpg",
										stream); 
								String fullpath = oldfile.getAbsolutePath(); 
								BitmapFactory.Options options = new BitmapFactory.Options();
								// Halves each side when decoding; a 4000x3000 photo becomes
								// 2000x1500.
								options.inSampleSize = 2; 
								Bitmap mp = BitmapFactory.decodeFile(fullpath,
										options);
								// 按照EXIF方向旋转后保存
								Matrix matrix = new Matrix();
								matrix.setRotate(angle);
								// With an angle of 0 this produces a same-size copy.
								Bitmap saveBitmap = Bitmap.createBitmap(mp, 0, 0,
										mp.getWidth(), mp.getHeight(), matrix,
										true);
								// Saves the rotated bitmap through FileUtils under the copy's
								// name, which is the file uploaded below.
								filetool.saveMyBitmap(oldfile.getName(), saveBitmap); 
								// 释放资源
									if (saveBitmap != null && mp != null) {
										saveBitmap.recycle();
										mp.recycle();
									}
								result = HttpHelper.uploadFile(params[0], oldfile.getAbsolutePath(), "filedata", InfoActivity.this);
								JSONObject jsonObject = new  JSONObject(result);
								int status = jsonObject.getInt("status");
								// On success the local copy is renamed to the server's file name,
								// and that path becomes the stored avatar.
								if(status==0){
									String filenm = jsonObject.getString("filename");
									renameFile(filetool.getFilePath(),oldfile.getName(),filenm);
									SPHelper.setDetailMsg(InfoActivity.this, "uri", saveFile.getAbsolutePath()+"/"+filenm);
								}
                             }catch(Exception e){ 
                            	 ToastManager.show(InfoActivity.this, e.getMessage(), 4000);
                            	 result = "";
                             }
							return result;
						}
					}.execute("http://www.stepapp.example/api/upload/save_mem_pic");
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Case-insensitive substring test on the whole path, not just the suffix; "/sdcard/pic.PNG"
	 * passes and so does any path containing "jpg" anywhere.
	 */
	boolean isvalidPic(String pUri){
		String[] kuozhan = {"jpg","png","jpeg"};
		String xuri = pUri.toLowerCase();
		for(String item:kuozhan){
			if(xuri.contains(item)){
				return true;
			}
		}
		return false;
 	}
	
	void cancelDialog(){
        if(this.dialogwin!=null){
        	this.dialogwin.dismiss();
        }
	}
	
	void showDialog(){
		String sex = CommHelper.getGender(InfoActivity.this);
		dialogwin = CommHelper.createLoadingDialog(InfoActivity.this, "", sex);
		dialogwin.show();
	}
	
	/*
	 * 文件重命名
	 */
	public void renameFile(String path,String oldname,String newname){
		// Does nothing when the names are equal or the old file is missing. When the target
		// already exists, both files are kept.
		if(!oldname.equals(newname)){//新的文件名和以前文件名不同时,才有必要进行重命名 
			File oldfile=new File(path+"/"+oldname); 
			File newfile=new File(path+"/"+newname); 
			if(!oldfile.exists()){
				return;//重命名文件不存在 
				} 
			if(newfile.exists())//若在该目录下已经有一个文件和新文件名相同，则不允许重命名
				{
				System.out.println(newname+"已经存在！"); 
				} 
			else{
				oldfile.renameTo(newfile); 
				} 
			}else{
			System.out.println("新文件名和旧文件名相同..."); 
			} 
	}
	
	/**
	 * Copies a file into the "stepic" folder as filenm plus the original extension, returning null
	 * on any failure.
	 */
	File handlerPic(String path,String filenm){
		File file = null;
		try{ 
 			File file1 = new File(path);
             FileUtils filetool = new FileUtils("stepic");
			filetool.createSDDir();
			FileInputStream stream = new FileInputStream(
					file1);
			String fileName = file1.getName();
			// Takes the text after the last dot: "a.b.png" gives "png", and a name without a dot,
			// such as "photo", is used whole.
			String prefix = fileName.substring(fileName.lastIndexOf(".") + 1); 
			file = filetool.writeToSDfromInput(
					filenm + "."+prefix,
					stream);
         }catch(Exception e){ 
         }
		return file;
	}
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees for rotation. Every other tag value,
	 * and any read error, gives 0.
	 */
	private int getBitmapDegree(String path) {
        int degree = 0;
        try {
                // 从指定路径下读取图片，并获取其EXIF信息
                ExifInterface exifInterface = new ExifInterface(path);
                // 获取图片的旋转信息
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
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
	 * 如果编码的结果正确返回true
	 */
	boolean validResult(String res) {
		// True only when the text parses as JSON with status 0; null, bad JSON or a missing field
		// all give false.
		boolean ok = false;
		try {
			int valid = new JSONObject(res).getInt("status");
			if (valid == 0) {
				ok = true;
			}
		} catch (Exception e) {
		}
		return ok;
	}
 
	/**
	 * 初始化视图
	 */
	private void initView() {
		this.iv_pic = (CircleImageView) findViewById(R.id.iv_pic);
		loadPicture();
		this.layout_head = (LinearLayout) findViewById(R.id.layout_head);
		// Builds a new avatar popup on every tap. It reuses the gender layout, relabels its rows
		// as take-photo and pick-picture, and sends their clicks to HeadListener.
		layout_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照或上传图片
				HeadListener headListener = new HeadListener();
				View head = LayoutInflater.from(InfoActivity.this).inflate(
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
				picture.setText(getResources().getString(
						R.string.pop_head_item1));
				TextView cancel = (TextView) head.findViewById(R.id.tv_cancel);
				int color = CommHelper.getSysColor(CommHelper
						.getGender(InfoActivity.this));
				photo.setTextColor(color);
				picture.setTextColor(color);
				cancel.setTextColor(color);
				headWindow = new PopupWindow(head, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
				createPopWindow(headWindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				listenPop(headWindow);
				headWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				shadow.setVisibility(View.VISIBLE);
			}
		});
		this.layout_actionbar = (RelativeLayout) findViewById(R.id.layout_actionbar);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		ll_exit.setOnClickListener(this);
		lv_info = (ListView) findViewById(R.id.lv_info);
		lv_bind = (ListView) findViewById(R.id.lv_bind);
		CommHelper.insert_visit(InfoActivity.this, "personalpg");
		// The activity is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The bind page views must exist before initBindColor and intMenu use them.
		this.initBindView();
		this.initBindColor();
		this.intMenu();
	}

	/*
	 * 设置样式
	 */
	@SuppressWarnings("deprecation")
	void initColor() {
		// 设置主色
		int color = CommHelper.getSysColor(CommHelper
				.getGender(InfoActivity.this));
		// The colors set up to the rebuild calls below apply to the popup views that exist before
		// it.
		layout_actionbar.setBackgroundResource(color);
		tv_man.setTextColor(color);
		tv_woman.setTextColor(color);
		tv_cancel.setTextColor(color);
		tv_man.setTextColor(color);
		tv_unitage.setTextColor(color);
		pv_age.setTextColor(color);
		pv_weight.setTextColor(color);

		pv_height.setTextColor(color);
        // Rebuilding replaces tv_man, tv_unit*, pv_* and rel_age_* with fresh views; the color
        // calls after this point act on the new ones.
        this.initPopSex();
        this.initPopAge();
        this.initPopHeight();
        this.initPopWeight();
		int i = 0;
		// The text color depends only on whether the gender preference is "M", with "M" as the
		// default.
		if (SPHelper.getDetailMsg(InfoActivity.this, "gender", "M").equals(
				"M")) {
			i = 0xff3d98ff;
		} else {
			i = 0xffff0000;
		}

		tv_woman.setTextColor(i);
		tv_unitage.setTextColor(i);
		tv_unitheight.setTextColor(i);
		tv_unitweight.setTextColor(i);
		tv_man.setTextColor(i);
		tv_cancel.setTextColor(i);

		alterpwd.setBackgroundResource(color);
		rel_age_popheight.setBackgroundResource(color);
		layname.setBackgroundResource(color);
		rel_age_popheight.setBackgroundResource(color);
		rel_age_pop_age.setBackgroundResource(color);
		rel_age_popweight.setBackgroundResource(color);
	}

	/**
	 * 下载头像图片
	 * 
	 * @param pic
	 */
	private void downloadPic(String pic) {
		// Fetches the avatar by file name from the asset host in the background and sets the
		// returned bitmap on the main thread.
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected void onPostExecute(Bitmap result) {
				iv_pic.setImageBitmap(result);
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				return HttpHelper.donwload(params[0], InfoActivity.this);
			}
		}.execute("http://assets.stepapp.example/mem/" + pic);
	}

	@Override
	public void onClick(View v) {
		Map<String, Object> maps = null;
		UpdateInfoTask updateTask = null;
		switch (v.getId()) {
		case R.id.ll_exit:// 返回到首页
			finish();
			break;
		case R.id.ll_secret_exit:
			//密码返回
			 secretMenu.toggle();
			break;
		case R.id.ll_name_exit:
			// 返回
			popName.dismiss();
			break;
		// Both gender rows post the new value with isStr true. On success UpdateInfoTask stores
		// it, refreshes the rows and calls initColor.
		case R.id.linear_man:
			maps = new HashMap<String, Object>();
			maps.put("gender", "M");
			showDialog();
			updateTask = new UpdateInfoTask(
					"http://www.stepapp.example/api/mem/up_mem_info", maps,
					HttpType.Post, "", InfoActivity.this, "gender", true,
					popSex);
			updateTask.execute("");
			break;
		case R.id.linear_woman:
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("gender", "F");
			showDialog();
			UpdateInfoTask womanTask = new UpdateInfoTask(
					"http://www.stepapp.example/api/mem/up_mem_info", map,
					HttpType.Post, "", InfoActivity.this, "gender", true,
					popSex);
			womanTask.execute("");
			break;
		case R.id.linear_exit:
			popSex.dismiss();
			break;
		case R.id.tv_finish_pwd:
			// Checks in this order: old password empty, either new field empty, the two new fields
			// different, then length under 6 after trimming; for example "abc12" typed twice fails
			// the last check.
			String firstPwd = et_first_npwd.getText().toString().trim();
			String lastPwd = et_last_npwd.getText().toString().trim();
			String oldpwd = et_old_pwd.getText().toString().trim();
			if(oldpwd.equals("")){
				Toast.makeText(InfoActivity.this, getResources().getString(R.string.oldpwdisnull), 2000).show();
				break;
			}
			if (!firstPwd.equals("") && !lastPwd.equals("")) {
				if (!firstPwd.equals(lastPwd)) {
					Toast.makeText(InfoActivity.this, getResources()
							.getString(R.string.confirm_secret), 2000).show();
				} else {
					if (firstPwd.length() < 6) {
						ToastManager.show(this, getResources().getString(R.string.minpwdlen), 2000);
					} else {
						maps = new HashMap<String, Object>();
						maps.put("opwd", et_old_pwd.getText().toString().trim());
						maps.put("npwd", et_first_npwd.getText().toString()
								.trim());
						showDialog();
						new BaseAsyncTask(
								"http://www.stepapp.example/api/mem/alter_mem_pwd", maps,
								HttpType.Post, "",
								InfoActivity.this) {
							@Override
							public void handler(String param) {
								cancelDialog();
								// A null reply closes the dialog and shows nothing.
								if (param != null) {
									try {
										JSONObject jsonObject = new JSONObject(
												param);
										int status = jsonObject
												.getInt("status");
										// The description is read before the status is checked, so
										// a reply without one ends in the catch branch even when
										// the status is 0.
										String description = jsonObject
												.getString("description");
										if (status == 0) {
											Toast.makeText(
													InfoActivity.this,
													description, Toast.LENGTH_LONG)
													.show();
											secretMenu.toggle();
										} else {
											Toast.makeText(
													InfoActivity.this,
													description, Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										Toast.makeText(
												InfoActivity.this,
												getResources().getString(
														R.string.wangluoyic),
												2000).show();
									}
								}
							}
						}.execute("");
					}
				}
			} else {
				Toast.makeText(InfoActivity.this, getResources().getString(R.string.newpwdisnull), 2000)
				.show();
			}
			break;
		default:
			break;
		}
	}

	public void refresh() {
	}

	@Override
	public void OnItemClick(int position, View view) {
		switch (position) {
		case CODE_NAME:
			// Reloads the stored name so that text left from an earlier unsaved edit is discarded.
			et_mname
					.setText(SPHelper.getDetailMsg(InfoActivity.this, "nc", ""));
			popName.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		case CODE_SEX:
			popSex.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		case CODE_AGE:
			// Rebuilding before showing makes the picker preselect the current stored value;
			// initPopColor then colors the new views.
			initPopAge();
			initPopColor();
			popAge.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		case CODE_HEIGHT:
			initPopHeight();
			initPopColor();
			popHeight.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		case CODE_WEIGHT:
			initPopWeight();
			initPopColor();
			popWeight.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		case CODE_ARRDESS:
			if (jsonLocationInfo(getLocation()) == null) // no areas saved yet
				break;
			initCity();
			popCity.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			shadow.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the area file line by line and adds "\n" after each line. On any failure it returns
	 * what was read so far, which may be "".
	 */
	private String getLocation(){
		String content = "";
		FileUtils fileutils = new FileUtils("store");
		fileutils.createSDDir();
		File file = fileutils.createSDFile(Cons.LOCAL);
		try (InputStream instream = new FileInputStream(file)) {
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(
						instream);
				BufferedReader buffreader = new BufferedReader(
						inputreader);
				String line;
				// 分行读取
				while ((line = buffreader.readLine()) != null) {
					content += line + "\n";
				}
			}
		} catch (Exception e) {
		}
		return content;
	}
	
	/**
	 * Converts names to codes: the province is matched by name, and the city by parent code and
	 * name. A name that isn't found gives -1.
	 */
	int[] getAddressCd(String proNm,String cityNm){
		String address = this.getLocation();
		LocationInfo locationInfo = jsonLocationInfo(address);
   	    int procd = getPro(proNm, locationInfo.getData().getProvinces());
   	    int citycd = getCity(procd,cityNm, locationInfo.getData().getCitys());
   	    return new int[]{procd,citycd};
	}
	
	/**
	 * Compares codes as text and returns "" when nothing matches; it does not check the city's
	 * parent province.
	 */
	String getCityNm(String cd,List<Citys> list){
		String name = "";
		for(Citys item:list){
			if((String.valueOf(item.getCd()).equals(cd))){
				name = item.getNm();
				break;
			}
		}
		return name;
	}
	
	String getProvNm(String cd,List<Provinces> pros){
		String name = "";
      for(Provinces item:pros){
    	  if(String.valueOf(item.getCd()).equals(cd)){
    		  name = item.getNm();
    		  break; 
    	  }
      }
      return name;
	}
	
	/**
	 * A city counts only when its parent is cd, so a province code of -1 finds a city only if one
	 * has parent -1.
	 */
	int getCity(int cd,String nm,List<Citys> list){
		int cityCd = -1;
		for(Citys item:list){
		   if(item.getParent()==cd){
			   if(item.getNm().equals(nm)){
				   cityCd = item.getCd();
				   break;
			   }
		   }
		}
		return cityCd;
	}
	
	/**
	 * 获取cd码
	 * @param nm
	 * @param list
	 * @return
	 */
	int getPro(String nm,List<Provinces> list){
		   int proCd = -1;
			for(Provinces item:list){
			   if(item.getNm().equals(nm)){
				   proCd = item.getCd();
				   break;
			   } 
			}
			return proCd; 
	}
	
	/**
	 * Gson returns null for an empty string, which OnItemClick uses to skip the address picker.
	 */
	private LocationInfo jsonLocationInfo(String jsonString){
		Gson gson = new Gson();
		Type type = new TypeToken<LocationInfo>(){}.getType();
		return gson.fromJson(jsonString, type);
	}
	
	private List<String> getProvinceByLocation(LocationInfo locationInfo){
		List<String> proList = new ArrayList<String>();
		List<Provinces> provinces = locationInfo.getData().getProvinces();
		for(Provinces province:provinces){
			proList.add(province.getNm());
		}
		return proList;
	}
	
	/**
	 * Maps each province code, as text, to its city names in file order; a province without cities
	 * gets an empty list.
	 */
	private Map<String,List<String>> getCityByLocation(LocationInfo locationInfo){
		Map<String,List<String>> cityMaps = new HashMap<String,List<String>>();
		LocationData data = locationInfo.getData();
		List<Provinces> provinces = data.getProvinces();
		List<Citys> citys = data.getCitys();
		for(Provinces province:provinces){
			List<String> cityNames = new ArrayList<String>();
			int cd = province.getCd();
			for(Citys city:citys){
				if(province.getCd()==city.getParent()){
					cityNames.add(city.getNm());
				}
			}
			cityMaps.put(String.valueOf(cd), cityNames);
		}
		return cityMaps;
	}
	
	/**
	 * Same lookup as getPro, but it takes the parsed area data directly.
	 */
	private int getCdFromProvinces(LocationInfo locationInfo,String key){
		int cd = -1;
		List<Provinces> provinces = locationInfo.getData().getProvinces();
		for(Provinces province:provinces){
			if(province.getNm().equals(key)){
				cd = province.getCd();
				break;
			}
		}
		return cd;
	}
	
	/**
	 * Builds a fresh two-column popup on each open. Choosing a province reloads the city column
	 * from cityMaps.
	 */
	private void initCity() {
		String location = this.getLocation();
		final LocationInfo locationInfo = jsonLocationInfo(location);
		final List<String> provinces = getProvinceByLocation(locationInfo);
        final Map<String,List<String>> cityMaps = getCityByLocation(locationInfo);
        CityCallBack cityCallBack = new CityCallBack();
		View cityView = LayoutInflater.from(InfoActivity.this).inflate(
				R.layout.pop_living, null);
		final PickerView pvProvince = (PickerView) cityView.findViewById(R.id.pv_province);
		final PickerView pvCity = (PickerView) cityView.findViewById(R.id.pv_city);
		// On a 720x1280 screen RATIO is 1.5, so the text is 38 and the selected item is 39.
		int TEXT_SIZE = Math.round(25*RATIO);
		pvProvince.setMSize(TEXT_SIZE+1);
		pvProvince.setOtherSize(TEXT_SIZE);
		pvCity.setMSize(TEXT_SIZE+1);
		pvCity.setOtherSize(TEXT_SIZE);
		pvProvince.setOnSelectListener(new onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				province = text;
				int cd = getCdFromProvinces(locationInfo, text);
				if(cd!=-1){
					List<String> list = cityMaps.get(String.valueOf(cd));	
					pvCity.setData(list);
				}
			}
		});
		pvProvince.setData(provinces);
		pvCity.setOnSelectListener(new onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				city = text;
			}
		});
		// An empty name after a failed address lookup selects the first entry instead.
		if(province.equals("")){
			pvProvince.setSelected(0);
		}else{
			pvProvince.setSelected(province);
		}
        if(this.city.equals("")){
        	pvCity.setSelected(0);
        }else{
        	 // Loads the saved province's cities before selecting the saved city.
        	 int procd = getPro(province, locationInfo.getData().getProvinces());
      	    List<String> mlist = cityMaps.get(String.valueOf(procd));	
      	    pvCity.setData(mlist);
      	    pvCity.setSelected(city);
        }
		TextView tv_cancel = (TextView) cityView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(cityCallBack);
		TextView tv_confirm = (TextView) cityView.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(cityCallBack);
		RelativeLayout rel_living = (RelativeLayout) cityView.findViewById(R.id.rel_living);
		rel_living.setBackgroundResource(CommHelper.getSysColor(CommHelper
				.getGender(InfoActivity.this)));
		popCity = new PopupWindow(cityView,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		createPopWindow(popCity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listenPop(popCity);
	}
	
	/**
	 * Confirm turns the chosen names back into codes and posts them as the Address JSON under
	 * "address" with isStr true. On success the JSON string is stored as-is and logicInfo reads it
	 * back.
	 */
	class CityCallBack implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tv_cancel:
				popCity.dismiss();
				shadow.setVisibility(View.GONE);
				break;
			case R.id.tv_confirm:
				popCity.dismiss();
				Map<String, Object> maps = new HashMap<String, Object>();
				int[] arr = getAddressCd(province, city);
	        	Address dress = new Address(String.valueOf(arr[0]), String.valueOf(arr[1]), "");
	        	Gson gson = new Gson();
	        	String add = gson.toJson(dress);
				maps.put("address", add);
				// Builds the loading dialog directly with the gender preference, defaulting to
				// "M", instead of calling showDialog.
				dialogwin = CommHelper.createLoadingDialog(
						InfoActivity.this, "",
						SPHelper.getDetailMsg(InfoActivity.this, "gender", "M"));
				dialogwin.show();
				UpdateInfoTask updateTask = new UpdateInfoTask(
						"http://www.stepapp.example/api/mem/up_mem_info", maps, HttpType.Post, "",
						InfoActivity.this, "address", true,
						popCity);
				updateTask.execute("");
				shadow.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	
	void initScreeData(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		float ratioWidth = (float)screenWidth/480;
		float ratioHeight = (float)screenHeight/800;
		// The smaller ratio wins; 1080x1920 gives 2.25 and 2.4, so RATIO is 2.25.
		RATIO = Math.min(ratioWidth, ratioHeight);
	}
	
	/**
	 * Posts one profile field. On status 0 it writes maps.get(key) to preferences, as a string or
	 * as a parsed int, then closes the popup and rebuilds the rows.
	 */
	class UpdateInfoTask extends BaseAsyncTask {
		private String key;
		private boolean isStr;
		Map<String, Object> maps;
		private PopupWindow window;

		public UpdateInfoTask(String url, Map<String, Object> param, HttpType type,
				String model, Context context, String key, boolean isstr,
				PopupWindow window) {
			super(url, param, type, model, context);
			this.key = key;
			this.isStr = isstr;
			this.maps = param;
			this.window = window;
		}

		@Override
		public void handler(String param) {
			cancelDialog();
			try {
				// A null reply throws here and ends in the network-error toast.
				if (param.contains("status")) {
					JSONObject jsonObject = new JSONObject(param);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						if (isStr) {
							String value = String.valueOf(maps.get(key));
							SPHelper.setDetailMsg(InfoActivity.this, key, value);
						} else {
							// Age "30" is stored as 30. A non-numeric value throws, so nothing is
							// stored and the popup stays open.
							int value = Integer.parseInt(String.valueOf(maps
									.get(key)));
							SPHelper.setDetailMsg(InfoActivity.this, key, value);
						}
						if (this.window != null) {
							this.window.dismiss();
						}
                        logicInfo();
                        // Only the gender update recolors the screen.
                        if(key=="gender"){
                        	initColor();
                        }
					} else {
						String description = jsonObject.getString("description");
						ToastManager.show(InfoActivity.this, description, 1000);
					}
				} else {
					Toast.makeText(
							InfoActivity.this,
							getResources().getString(
									R.string.wangluoyic), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(InfoActivity.this,
						getResources().getString(R.string.wangluoyic), Toast.LENGTH_LONG)
						.show();
			}
		}
	}
 
	/**
	 * The send step needs a non-empty address containing "@", so "a@b" passes. The confirm step
	 * needs a non-empty address and a 6-character code.
	 */
	class EmailHanlder implements bindHandler {
		@Override
		public int filterFirstAction() {
			String toemail = et_sendcode.getText().toString().trim();
			if (toemail.equals("") || !toemail.contains("@")) {
				return 1;
			}
			return 0;
		}

		@Override
		public int filterSecondAction() {
			String uid = et_sendcode.getText().toString().trim();
			String code = et_entercode.getText().toString().trim();
			if (uid.equals("")) { // 邮箱为空验证
				return 1;
			}
			if (code.equals("") || code.length() != 6) {
				return 2;
			}
			return 0;
		}

		@Override
		public void handler() {
		}
	}

	/**
	 * Checks only that the trimmed number is exactly 11 characters long; the characters themselves
	 * are not checked, and the code must have 6 characters.
	 */
	class PhoneHandler implements bindHandler {
		@Override
		public int filterFirstAction() {
			String mob = et_sendcode.getText().toString().trim();
			if (mob.length() != 11) {
				return 1;
			}
			return 0;
		}

		@Override
		public int filterSecondAction() {
			String mobile = et_sendcode.getText().toString().trim();
			String code = et_entercode.getText().toString().trim();
			if (mobile.length() != 11) {
				return 1;
			}
			if (code.length() != 6) {
				return 2;
			}
			return 0;
		}

		@Override
		public void handler() {
		}
	}

	/**
	 * Filters return 0 to let a request go ahead, or a key into the message dictionary. handler()
	 * runs after the confirm request succeeds.
	 */
	interface bindHandler {
		int filterFirstAction();

		int filterSecondAction();

		void handler();
	}

	/**
	 * After the current number is verified, switches the page to the bind endpoints, clears the
	 * fields and countdown, and re-enables the number field.
	 */
	class FirstPhoneHandler extends PhoneHandler {
		@Override
		public void handler() {
			// 请发送验证码
			initBindEvent("http://www.stepapp.example/api/mem/sendcode_by_bindphone","http://www.stepapp.example/api/mem/bind_phone",
					new SecondPhoneHandler(), getPhoneFilterDic());
			clearBindPageContent();
			initBindPageDesc(
					getResources().getString(R.string.bing_phone),
					getResources().getString(R.string.enter_phone));
		}
	}

	/**
	 * Stores the trimmed number as "mobile", closes the page and rebuilds the bind status rows.
	 */
	class SecondPhoneHandler extends PhoneHandler {
		@Override
		public void handler() {
			// 提交成功
			SPHelper.setDetailMsg(InfoActivity.this, "mobile", et_sendcode
					.getText().toString().trim());
            emailMenus.toggle();
            logicBind();
            bindAdapter.refreshList(bindInfomation);
		}
	}

	/**
	 * The email counterpart of FirstPhoneHandler: after verification it moves to the email bind
	 * step.
	 */
	class FirstEmailHandler extends EmailHanlder {
		@Override
		public void handler() {
			 
			// 请发送验证码
			initBindEvent("http://www.stepapp.example/api/mem/sendcode_by_bindemail", "http://www.stepapp.example/api/mem/bind_email",
					new SecondEmailHandler(), getEmailFilterDic());
			clearBindPageContent();
			initBindPageDesc(
					getResources().getString(R.string.bing_email),
					getResources().getString(R.string.email_hint));
		}
	}

	/**
	 * Stores the trimmed address as "email", then closes the page and refreshes the bind rows.
	 */
	class SecondEmailHandler extends EmailHanlder {
		@Override
		public void handler() {
			// 提交成功
			SPHelper.setDetailMsg(InfoActivity.this, "email", et_sendcode
					.getText().toString().trim());
           // 刷新列表
			emailMenus.toggle();
            logicBind();
            bindAdapter.refreshList(bindInfomation); 	
		}
	}

	/**
	 * Recolors the age, height and weight popups that currently exist; it runs right after each
	 * rebuild in OnItemClick.
	 */
	void initPopColor(){
		int i = 0xff3d98ff;
		if (!SPHelper.getDetailMsg(InfoActivity.this, "gender", "M").equals(
				"M")) {
			i = 0xffff0000;
		}
		int color = CommHelper.getSysColor(CommHelper
				.getGender(InfoActivity.this));
		rel_age_popheight.setBackgroundResource(color);
		rel_age_pop_age.setBackgroundResource(color);
		rel_age_popweight.setBackgroundResource(color);
		tv_unitage.setTextColor(i);
		tv_unitheight.setTextColor(i);
		tv_unitweight.setTextColor(i);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes an open bind or password page and returns false, so the activity stays.
		// Otherwise the countdown is cancelled before the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (emailMenus != null && emailMenus.isMenuShowing()) {
				emailMenus.toggle();
				return false;
			}
			if (secretMenu != null && secretMenu.isMenuShowing()) {
				secretMenu.toggle();
				return false;
			}
			this.cancelTimer();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() { 
		// Cancelling stops the Timer thread; unregistering matches the registration made in
		// onCreate.
		this.cancelTimer();
		unregisterReceiver(notifyReceiver);
		super.onDestroy();
	}
	
	class HeadListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Take-photo path: a MediaStore row titled with a timestamp becomes the camera's
			// output target, and the loading dialog stays open until the result arrives.
			case R.id.linear_man:// 拍照
				headWindow.dismiss();
				showDialog();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);							
				SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				String filename = timeStampFormat.format(new Date());
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, filename);									
				// Kept in a field because the camera result may carry no data URI.
				photoUri = getContentResolver().insert(						
				                      MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);		
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);									
				startActivityForResult(intent, 1);
				break;
			case R.id.linear_woman:// 上传
				// Pick path: no loading dialog here; the upload code in onActivityResult opens one
				// itself.
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 111);
				headWindow.dismiss();
				break;
			case R.id.linear_exit:
				headWindow.dismiss();
				break;
			default:break;
			}
		}
	}
}
