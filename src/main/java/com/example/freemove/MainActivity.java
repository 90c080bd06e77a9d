/*
 * Main screen with two tabs, home and mine, shown as ViewPager pages through TabAdapter. A
 * RadioGroup listener moves the pager and a page listener checks the matching radio button, so the
 * two stay in sync. onCreate also downloads body-part data once (while "config" is "0") and calls
 * CommHelper.uploadMData. onResume tints the tab icons by gender and onRestart reloads the home
 * data. Back must be pressed twice to exit unless the mine fragment's sliding view is showing.
 */
package com.example.freemove;

import adapter.TabAdapter;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bean.BodyPart;

import com.google.gson.Gson;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.HttpType;
import comm.SeriableDataBase;

import constant.Cons;

import fragment.HomeFragment;
import fragment.MineFragment;

import helper.SPHelper;
import helper.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private RadioGroup rg_home;
	private ViewPager viewPager;
	private RadioButton main_tab_home;
	private RadioButton main_tab_mine;
	private HomeFragment homeFragment;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long temptime;
	private MineFragment mineFragment;
	/**
	 * Pager pages in the order added: home first, then mine; Cons.TAB_HOME and Cons.TAB_MINE are
	 * used as those page positions.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	public static int background;
	private LinearLayout navavation1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
		loadSysData();
		uploadData();
	}

	void loadSysData() {
		// "config" is read with default "0" and only becomes "1" after the body parts are stored,
		// so a failed download is retried on the next launch.
		if (SPHelper.getDetailMsg(this, "config", "0").equals("0")) {
			loadBodyData();
		}
	}

	void loadBodyData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		BaseAsyncTask bod = new BaseAsyncTask(
				"http://www.fitness-api.example/api/phone/get_body_parts", params,
				HttpType.Get, "", this) {

			@Override
			public void handler(String param) {
				try {
					JSONObject res = new JSONObject(param);
					if (res.getInt("status") == 0) {
						final SeriableDataBase seriable = new SeriableDataBase();
						Gson gson = new Gson();
						List<BodyPart> list = gson.fromJson(
								res.getString("data"), ArrayList.class);
						// The list is stored in Cons.BODYPARTFILE before the config flag is set,
						// so the flag never claims data that was not written.
						seriable.storeObj(list, Cons.BODYPARTFILE);
						SPHelper.setDetailMsg(MainActivity.this, "config", "1");
					}
				} catch (Exception e) {
					// Any failure leaves "config" at "0".
					return;
				}
			}

		};
		bod.execute("");
	}

	@SuppressLint("NewApi")
	private void initView() {
		rg_home = (RadioGroup) findViewById(R.id.rg_home);
		rg_home.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_tab_home:
					viewPager.setCurrentItem(Cons.TAB_HOME);
					break;
				case R.id.main_tab_mine:
					viewPager.setCurrentItem(Cons.TAB_MINE);
					break;
				}
			}
		});
		viewPager = (ViewPager) findViewById(R.id.vp_home);
		addViewPagerListener();
		main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
		main_tab_mine = (RadioButton) findViewById(R.id.main_tab_mine);
		
		homeFragment = (HomeFragment) HomeFragment.newInstance("home");
		mineFragment = (MineFragment) MineFragment.newInstance("mine");
		list.add(homeFragment);
		list.add(mineFragment);
		TabAdapter adapter = new TabAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		CommHelper.insert_visit(this,"firstpg");
		// The guide overlay shows while "navagation" is "1" (also the default); tapping it stores
		// "0", so it stays hidden from then on.
		if(SPHelper.getDetailMsg(this, "navagation", "1").equals("1")){
			navavation1=(LinearLayout)findViewById(R.id.layouter_nav1);
			navavation1.setVisibility(View.VISIBLE);
			navavation1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SPHelper.setDetailMsg(MainActivity.this, "navagation", "0");
					navavation1.setVisibility(View.GONE);
				}
			});
		}
	}

	@SuppressLint("NewApi")
	void initdata() {
		String sex = CommHelper.getGender(this);
		int mime;
		int home;
		// Gender "M" gets the blue icons; any other value gets the red ones.
		if (sex.equals("M")){
			 mime = R.drawable.bt_mine_blue;
		}
		else
			 mime = R.drawable.bt_mine_red;
		
		if (sex.equals("M"))
			 home = R.drawable.bt_home_blue;
		else
			 home = R.drawable.bt_home_red;
	    main_tab_mine.setCompoundDrawablesRelativeWithIntrinsicBounds(null,getResources().getDrawable(mime), null,null);
	    main_tab_home.setCompoundDrawablesRelativeWithIntrinsicBounds(null,getResources().getDrawable(home), null, null);
	}

	protected void onRestart() {
		// Reloads home data when the activity comes back from being stopped, e.g. after returning
		// from another screen.
		homeFragment.loadData();
		super.onRestart();
	}

	private void addViewPagerListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case Cons.TAB_HOME:
					main_tab_home.setChecked(true);
					break;
				case Cons.TAB_MINE:
					main_tab_mine.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	// Back must be pressed twice within two seconds to leave the app.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the mine fragment's sliding view is showing, returning false leaves the key
		// unhandled here.
		if (mineFragment != null && mineFragment.isAdded()
				&& mineFragment.isSlidingShow())
			return false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// E.g. a first press at time t shows the toast and sets temptime to t; a press at
				// t+1500 finishes, while one at t+2500 shows the toast again and resets temptime.
				if (System.currentTimeMillis() - temptime > 2000) {
					ToastManager.show(this, getResources().getString(R.string.next_exit), 3000);
					temptime = System.currentTimeMillis();
				} else {
					finish();
				}
				return true;
			}
			// Back key events other than ACTION_DOWN are not consumed and fall through to false.
			break;
		}
		return false;
	}

	void uploadData() {
		CommHelper.uploadMData(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a gender changed on another screen updates the tab icons when
		// this screen returns.
		initdata();
	}
}
