/*
 * Shows an about screen with a title bar coloured by the stored gender and the app's version name
 * appended to a version label. Tapping the exit area closes it.
 */
package com.example.freemove;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import comm.CommHelper;

public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_about);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		findViewById(R.id.layout_actionbar).setBackgroundResource(
				CommHelper.getSysColor(CommHelper.getGender(this)));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.pg_about);
		findViewById(R.id.ll_exit).setOnClickListener(this);
		// Stays empty if the package lookup fails, so the label then shows no version number.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.pg_version) + version);
	}

	@Override
	public void onClick(View v) {
		// Only the exit area has this listener, so any click here finishes the screen.
		finish();
	}
}
