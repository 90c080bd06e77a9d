/*
 * Shows a web page whose address, title and title bar colour come from the launching intent's url,
 * pagenm and gender extras. The exit area closes it.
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

public class ReportActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_report);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The colour comes from the intent, not the stored gender, so a missing extra falls to
		// getSysColor's non-M branch, the red colour.
		findViewById(R.id.layout_actionbar).setBackgroundResource(
				CommHelper.getSysColor(getIntent().getStringExtra("gender")));
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("pagenm"));
		findViewById(R.id.ll_exit).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
