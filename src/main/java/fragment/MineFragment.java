/*
 * Builds a profile screen with a header showing the stored nickname, email and avatar, and a
 * three-row list. The rows open a notification slide-out panel, a build screen, or a settings
 * slide-out panel. Values read through SPHelper supply the user data and the gender flag, which
 * picks colors and icons, and onResume reloads them. At creation the fragment asks the server for
 * the avatar's file name; when it differs from the saved one, the picture is downloaded in the
 * background, saved, recorded under "uri" and shown. onCreateView must build both panels through
 * showSlidingMenu before initData, which reads views inside them.
 */
package fragment;

import adapter.MineAdapter;
import adapter.NotifyAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.Notify;

import com.example.freemove.AboutActivity;
import com.example.freemove.AppActivity;
import com.example.freemove.BuildActivity;
import com.example.freemove.InfoActivity;
import com.example.freemove.R;
import com.example.freemove.ReportActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.FileUtils;
import comm.HttpType;

import constant.Cons;

import helper.HttpHelper;
import helper.SPHelper;
import helper.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.OnMyItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.CircleImageView;

/**
 * The lint warning is silenced because the fragment layout and both panel layouts are inflated
 * with a null parent.
 */
@SuppressLint("InflateParams")
public class MineFragment extends Fragment implements OnClickListener,
		OnMyItemClickListener {
	private TextView tv_title;
	private RelativeLayout slidingBar;
	private TextView tv_report;
	private LinearLayout settingBody;
	private LinearLayout reportBody;
	private RelativeLayout reportBar;
	private RelativeLayout settingBar;
	private ListView lv_mine;
	private View view;
	private RelativeLayout layout_actionbar;
	private LinearLayout ll_back;
	private View slidingView;
	private LinearLayout emptylist;
	private TextView tv_name;
	private TextView tv_setting;
	private CircleImageView iv_icon;
	/**
	 * contents and images are parallel lists, so index i of each describes row i given to
	 * MineAdapter; initData clears and refills both together.
	 */
	private List<String> contents = new ArrayList<String>();
	private List<Integer> images = new ArrayList<Integer>();
	private TextView tv_email;
	private LinearLayout layout_info;
	private Dialog dialog;
	private MineAdapter adapter;
	private SlidingMenu notifyMenu;
	private SlidingMenu settingMenu;
	private LinearLayout layout_body;
	private boolean isChecked = true;
	/**
	 * Row positions handled in OnItemClick; they must match the order in which initData adds rows.
	 */
	private static final int NOFITY_CENTER = 0;
	private static final int BUILD = 1;
	private static final int SETTING = 2;
	private ImageView reportBack;
	private LinearLayout linear_about;
	private LinearLayout set_recommed;
	private Button bt_exit;
	private ImageView settingBack;
	private ListView lv_notify;
	private NotifyAdapter nAdapter;
	/**
	 * Holds the notifications of the latest panel open only, because it is replaced on each open.
	 */
	private List<Notify> lists;
	private RelativeLayout notify;

	/**
	 * onCreateView calls getArguments(), so the fragment should be built through this factory;
	 * otherwise the arguments are null.
	 */
	public final static Fragment newInstance(String key) {
		Fragment f = new MineFragment();
		Bundle args = new Bundle();
		args.putString("key", key);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 获取用户头像头像
		super.onCreate(savedInstanceState);
		// The avatar lookup starts before any view exists; its result only decides whether
		// downloadPic runs.
		downPictrue();
		dialog = CommHelper.createLoadingDialog(getActivity(), "", SPHelper.getDetailMsg(getActivity(), "gender","M"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mine, null);
		getArguments().getString("key");
		// initView must come first, because initViewData writes into the header views it looks up.
		initView();
		initViewData();
		// 我的通知menu
		notifyMenu = new SlidingMenu(getActivity());
		settingMenu = new SlidingMenu(getActivity());
		// The last argument is the id of the panel bar that gets the gender color.
		slidingView = showSlidingMenu(notifyMenu, R.layout.sliding_notify,
				layout_body, tv_title, slidingBar, R.id.notifybg);
		lv_notify = (ListView) slidingView.findViewById(R.id.lv_notify);
		lv_notify.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter shown, which a later failed request leaves in place.
				Notify item = (Notify) parent.getItemAtPosition(position);
				String src = item.getSrc();
				Intent intent = new Intent(getActivity(),
						ReportActivity.class);
				intent.putExtra("pagenm",
						getResources().getString(R.string.notify_title));
				// The notification's src becomes the page address, and the notify title string
				// becomes the page name.
				intent.putExtra("url", src);
				intent.putExtra("gender",
						SPHelper.getDetailMsg(getActivity(), "gender", "M"));
				getActivity().startActivity(intent);
			}
		});
		// Both views belong to the notify panel, not the fragment's own layout; initData and the
		// request callback in OnItemClick use them.
		notify = (RelativeLayout) slidingView.findViewById(R.id.notifybg);
		emptylist = (LinearLayout) slidingView.findViewById(R.id.empty);
		// Kept in a field because initData re-reads this panel's bar and icons on every resume.
		this.settingView = showSlidingMenu(settingMenu, R.layout.setting_menu,
				settingBody, tv_setting, settingBar, R.id.layout_actionbar);
		setViewBySetting(settingView);
		// Runs after both panels exist, so settingView and notify are non-null when initData reads
		// them.
		initData();
		return view;
	}

	private View settingView;

	@SuppressLint("ResourceAsColor")
	private void setViewBySetting(View settingView) {
		bt_exit = (Button) settingView.findViewById(R.id.bt_exit);
		bt_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertdialog();
			}
		});
		set_recommed = (LinearLayout) settingView
				.findViewById(R.id.set_recommed);
		set_recommed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records a visit under "recommentpg" before the page opens.
				CommHelper.insert_visit(getActivity(), "recommentpg");
				// 跳转到我要推荐
				Intent intent = new Intent(
						getActivity(), ReportActivity.class);
				intent.putExtra("pagenm",
						getResources().getString(R.string.setting_item2));
				intent.putExtra("gender",
						SPHelper.getDetailMsg(getActivity(), "gender", "M"));
				intent.putExtra("url", Cons.RECOMMEN_URL);
				startActivity(intent);

			}
		});
		linear_about = (LinearLayout) settingView
				.findViewById(R.id.linear_about);
		LinearLayout layout_updata = (LinearLayout) settingView
				.findViewById(R.id.layout_updata);
		// 更新情况
		final TextView tv_updata = (TextView) settingView
				.findViewById(R.id.tv_updata);
		linear_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 生成新的页面
				Intent intent = new Intent(
						getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});
		int versionStatus = SPHelper.getBaseMsg(getActivity(),
				"versionStatus", -1);
		// 发现更新版本
		if (versionStatus == 2 || versionStatus == 3) {
			tv_updata.setTextColor(Color.RED);
			layout_updata.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UpdateManager mUpdateManager = new UpdateManager(
							getActivity());
					mUpdateManager.checkUpdateInfo();
				}
			});
			// Returns early so the no-update text does not replace the highlighted label.
			return;
		}
		tv_updata.setText(getResources().getString(R.string.noupdate));

	}

	/**
	 * Asks before logging out. On confirm, "ischecked", "mtoken" and "uid" are blanked first, then
	 * AppActivity starts and the host activity finishes, which removes it from the back stack.
	 */
	protected void showAlertdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.exitsys));
		builder.setPositiveButton(
				getResources().getString(R.string.exityes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SPHelper.setDetailMsg(getActivity(), "ischecked",
								"");
						SPHelper.setBaseMsg(getActivity(), "mtoken", "");
						SPHelper.setBaseMsg(getActivity(), "uid", "");
						Intent intent = new Intent(getActivity(),
								AppActivity.class);
						getActivity().startActivity(intent);
						getActivity().finish();
					}

				});

		// The handler is empty; AlertDialog dismisses itself when a button is pressed.
		builder.setNegativeButton(
				getResources().getString(R.string.exitno),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消就关闭该列表
					}
				});

		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the header, list and panel colors from stored values, so changes made while
		// another screen was open show when the user returns.
		initViewData();
		initData();
	}

	/**
	 * Every color and icon comes from CommHelper.getGender. "M" picks the man and blue drawables,
	 * and any other value picks the woman and red ones; for example, "F" gives icon_notify_woman.
	 * A new MineAdapter is built on each call.
	 */
	private void initData() {
		contents.clear();
		images.clear();

		String sex = CommHelper.getGender(getActivity());
		layout_actionbar.setBackgroundResource(CommHelper
				.getSysColor(sex));
		contents.add(getResources().getString(R.string.mine_item1));
		contents.add(getResources().getString(R.string.mine_item2));
		contents.add(getResources().getString(R.string.mine_item3));
		images.add(sex.equals("M") ? R.drawable.icon_notify_man
				: R.drawable.icon_notify_woman);
		images.add(sex.equals("M") ? R.drawable.icon_report_man
				: R.drawable.icon_report_woman);
		images.add(sex.equals("M") ? R.drawable.icon_setting_man
				: R.drawable.icon_setting_woman);
		adapter = new MineAdapter(getActivity(), contents, images, this);
		lv_mine.setAdapter(adapter);

		// settingview 内容

		RelativeLayout layout = (RelativeLayout) settingView
				.findViewById(R.id.layout_actionbar);
		layout.setBackgroundResource(CommHelper
				.getSysColor(sex));
		ImageView image2 = (ImageView) settingView.findViewById(R.id.image2);
		ImageView image3 = (ImageView) settingView.findViewById(R.id.image3);
		ImageView image4 = (ImageView) settingView.findViewById(R.id.image4);
		image2.setImageResource(sex.equals("M") ? R.drawable.setting_recommend_blue
				: R.drawable.setting_recommend_red);
		image3.setImageResource(sex.equals("M") ? R.drawable.setting_about_blue
				: R.drawable.setting_about_red);
		image4.setImageResource(sex.equals("M") ? R.drawable.setting_update_blue
				: R.drawable.setting_update_red);
		// 我的通知
		notify.setBackgroundResource(CommHelper.getSysColor(sex));
	}

	/**
	 * Created when the fragment is constructed, so it runs on that thread's looper. The message
	 * content is ignored; handling it only installs the current nAdapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			lv_notify.setAdapter(nAdapter);
		};
	};

	/**
	 * The server reply with status 0 carries the avatar file name in "data". It is compared with
	 * the last path segment of the stored "uri". For example, a stored "<dir>/a.png" with reply
	 * "a.png" skips the download, while reply "b.png" triggers it. An empty stored value splits to
	 * one empty segment, which differs from any non-empty name.
	 */
	private void downPictrue() {
		String url = Cons.DONWLOAD_HEAD;
		Map<String, Object> params = new HashMap<String, Object>();
		new BaseAsyncTask(url, params, HttpType.Get, "", getActivity()) {

			@Override
			public void handler(String param) {
				if (param != null) {
					try {
						JSONObject jsonObject = new JSONObject(param);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							String pic = jsonObject.getString("data");
							Context context = getActivity();
							// The reply can arrive after the fragment is detached; then
							// getActivity() is null and nothing is done.
							if (context != null) {
								String oldnm = SPHelper.getDetailMsg(context, "uri","");
								String[] names = oldnm.split("/");
								if (oldnm == ""
										|| names.length == 0
										|| !pic.equals(names[names.length - 1])) {
									downloadPic(pic);
								}
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.execute("");
	}

	private void downloadPic(String pic) {
		// Kept for the callbacks, which may run after the fragment is detached.
		final Context context = getActivity();
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected void onPostExecute(Bitmap result) {
				String uri = SPHelper.getDetailMsg(context, "uri",
						"");
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 halves both sides; for example, a 400x400 file decodes to
				// 200x200, a quarter of the pixels.
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
				if (bitmap != null)
					iv_icon.setImageBitmap(bitmap);
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = HttpHelper.donwload(params[0],
						context);
				FileUtils utils = new FileUtils("stepic");
				utils.createSDDir();
				// The name is checked before saving, so the file lands directly inside the
				// "stepic" directory.
				if (bitmap != null && isPlainFileName(pic)) {
					utils.saveMyBitmap(pic, bitmap);
					SPHelper.setDetailMsg(context, "uri",
							utils.getFilePath() + "/" + pic);
					File file = new File(utils.getFilePath());
					file.listFiles();
				}
				return bitmap;
			}
		}.execute(Cons.DONW_PIC + pic);
	}

	/**
	 * Rejects null, empty, "." and "..", and any name with a slash, backslash or NUL. For example,
	 * "a.png" passes and "../x.png" fails on its '/'.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * Looks up the header views in the fragment layout; clicks on the info block go to onClick.
	 */
	private void initView() {
		iv_icon = (CircleImageView) view.findViewById(R.id.iv_icon);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(SPHelper.getDetailMsg(getActivity(), "nc", ""));
		lv_mine = (ListView) view.findViewById(R.id.lv_mine);
		tv_email = (TextView) view.findViewById(R.id.tv_email);
		tv_email.setText(SPHelper.getDetailMsg(getActivity(), "email", ""));
		layout_actionbar = (RelativeLayout) view
				.findViewById(R.id.layout_actionbar);
		layout_info = (LinearLayout) view.findViewById(R.id.layout_info);
		layout_info.setOnClickListener(this);
	}

	/** 获取设置数据 取得用户名昵称 、用户邮箱、取得用户头像 。 */
	void initViewData() {
		// An empty stored email shows the not-bound text instead.
		String bemail = SPHelper.getDetailMsg(getActivity(), "email", "");
		tv_email.setText(bemail.equals("") ? getResources().getString(
				R.string.nobind) : bemail);
		tv_name.setText(SPHelper.getDetailMsg(getActivity(), "nc", ""));
		String uri = SPHelper.getDetailMsg(getActivity(), "uri", "");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		// Returns null for an empty or missing path, and the icon then keeps its current image.
		Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
		if (bitmap != null)
			iv_icon.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both panels' back views share this id and this listener, so one case closes whichever
		// panel is showing.
		case R.id.ll_back:
			if (notifyMenu.isSecondaryMenuShowing())
				notifyMenu.showContent();
			if (settingMenu.isSecondaryMenuShowing())
				settingMenu.showContent();
			break;
		case R.id.layout_info:// 获取设置信息
			Intent intent = new Intent(getActivity(),
					InfoActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Inflates a panel, tints the bar found by sourceid, and wires its back view to onClick. It
	 * then attaches the SlidingMenu to the host activity with the panel on the right, as wide as
	 * the display, so the panel covers the whole screen.
	 */
	public View showSlidingMenu(SlidingMenu sm, int layout,
			LinearLayout report, TextView title, RelativeLayout slidingBar,
			int sourceid) {
		View slidingView = LayoutInflater.from(getActivity()).inflate(layout,
				null);
		LinearLayout layout_info = (LinearLayout) slidingView
				.findViewById(R.id.layout_body);
		TextView view = (TextView) slidingView
				.findViewById(R.id.tv_title);
		RelativeLayout slidingBar1 = (RelativeLayout) slidingView
				.findViewById(sourceid);
		slidingBar1.setBackgroundResource(CommHelper
				.getSysColor(CommHelper.getGender(getActivity())));
		ll_back = (LinearLayout) slidingView.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		sm.setMode(SlidingMenu.RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
		sm.setBehindWidth(getActivity().getWindowManager().getDefaultDisplay()
				.getWidth());
		// This later touch mode is the one in effect, so the panel cannot be swiped open and opens
		// only through showSecondaryMenu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 不让整个屏幕
		sm.setMenu(slidingView);
		return slidingView;
	}

	@Override
	public void OnItemClick(int position, View view) {
		switch (position) {
		case NOFITY_CENTER:// 消息中心
			// The panel opens at once, and the list fills in when the request returns.
			notifyMenu.showSecondaryMenu();
			// A fresh list is created on every open; the click handler reads its item from the
			// adapter shown.
			lists = new ArrayList<Notify>();
			CommHelper.insert_visit(getActivity(), "notifypg");
			String url = Cons.NOTIFY_URL;
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("offset", 1);
			maps.put("limit", 1);
			dialog = CommHelper.createLoadingDialog(getActivity(), "",
					SPHelper.getDetailMsg(
					getActivity(), "gender", "M"));
			// The loading dialog stays up until a response is handled or parsing fails.
			dialog.show();
			new BaseAsyncTask(url, maps, HttpType.Get, "", getActivity()) {

				@Override
				public void handler(String param) {
					Log.i("appactivity", param);
					try {
						if (param != null) {
							dialog.dismiss();
							JSONObject jsonObject = new JSONObject(param);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								JSONArray data = jsonObject.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject info = (JSONObject) data.get(i);
									String title = info.getString("title");
									int msgid = info.getInt("id");
									String src = info.getString("src");
									// Keeps only the part before "T", so "<date>T<time>" becomes
									// "<date>".
									String time = info.getString("created_at")
											.split("T")[0];
									Notify notify = new Notify(title, msgid,
											time, src);
									lists.add(notify);
								}
								nAdapter = new NotifyAdapter(getActivity(),
										lists);
								// The notify list gets its adapter only when at least one item
								// arrived. With no items, the empty view shows instead.
								if (lists.size() != 0) {
									emptylist.setVisibility(View.GONE);
									Message msg = new Message();
									// The adapter is installed through the handler rather than set
									// here directly.
									handler.sendMessage(msg);
								} else {
									emptylist.setVisibility(View.VISIBLE);
									// Clears the adapter left from an earlier open, so old items
									// do not stay visible behind the empty view.
									lv_notify.setAdapter(null);
								}

							}
						}
					} catch (JSONException e) {
						dialog.dismiss();
					}
				}
			}.execute("");
			break;
		case BUILD:// 建站
			Intent buile = new Intent(getActivity(), BuildActivity.class);
			startActivity(buile);
			break;
		case SETTING:// 设置
			settingMenu.showSecondaryMenu();
			break;
		}
	}

	/**
	 * Closes the first open panel, checking the notify panel before settings, and returns true; it
	 * returns false when neither panel is showing.
	 */
	public boolean isSlidingShow() {
		if (notifyMenu.isMenuShowing()) {
			notifyMenu.toggle();
			return true;
		}
		if (settingMenu.isMenuShowing()) {
			settingMenu.toggle();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
