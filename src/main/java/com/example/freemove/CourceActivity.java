/*
 * Course picker screen with two course images and two exit views. Each image records its choice as
 * "cource" 0 or 1 in the detail preferences and opens SteelActivity or WeightActivity; either exit
 * view finishes the screen. The static instance refers to the live activity: it is set in onCreate
 * and cleared in onDestroy.
 */
package com.example.freemove;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import comm.CommHelper;

import helper.SPHelper;

public class CourceActivity extends Activity implements View.OnClickListener {
	/**
	 * Reference to the most recently created instance; it is null once that instance is destroyed.
	 */
	public static CourceActivity instance;
	private LinearLayout exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_cource);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		instance=this;
		initView();
	}
	private void initView() {
		exit=(LinearLayout)findViewById(R.id.ll_exit_cource);
		exit.setOnClickListener(this);
		findViewById(R.id.iv_cource1).setOnClickListener(this);
		findViewById(R.id.iv_cource2).setOnClickListener(this);
		findViewById(R.id.ll_exit).setOnClickListener(this);
        RelativeLayout layout=(RelativeLayout)findViewById(R.id.layout_actionbar);
        layout.setBackgroundResource(CommHelper.getSysColor(CommHelper.getGender(this)));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_exit:
			this.finish();
			break;
		case R.id.ll_exit_cource:
			this.finish();
			break;
		case R.id.iv_cource1:
			// The choice is stored before the next screen starts, so it is saved by the time that
			// screen opens.
			SPHelper.setDetailMsg(this, "cource", 0);
			Intent intent=new Intent(this,SteelActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_cource2:
			SPHelper.setDetailMsg(this, "cource", 1);
			Intent intent2=new Intent(this,WeightActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The check keeps an older instance that is destroyed late from clearing the reference to
		// a newer one.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
