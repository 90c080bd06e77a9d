/*
 * Shows the daily sports page in a web view under a gender-coloured title bar, with the stored
 * mtoken appended to the page address. The exit area closes the screen.
 */
package com.example.freemove;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import comm.CommHelper;

import constant.Cons;

import helper.SPHelper;

public class DailyActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_daily);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		findViewById(R.id.layout_actionbar).setBackgroundResource(
				CommHelper.getSysColor(CommHelper.getGender(this)));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.sport_evreyday);
		findViewById(R.id.ll_exit).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		// Without a WebViewClient, links on the page would open in an outside browser instead of
		// loading in this view.
		webView.setWebViewClient(new WebViewClient());
		// The token is concatenated straight onto DAILY_MOVE, and an empty string is used when no
		// token is stored.
		webView.loadUrl(Cons.DAILY_MOVE + SPHelper.getBaseMsg(this, "mtoken", ""));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
