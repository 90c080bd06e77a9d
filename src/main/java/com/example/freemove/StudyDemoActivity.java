/*
 * Shows the activity_study_demo layout and paints the view with id layouter solid red in onCreate;
 * nothing else is set up.
 */
package com.example.freemove;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

public class StudyDemoActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_demo);
		initView();
	}
	void initView(){
		LinearLayout layout=(LinearLayout) findViewById(R.id.layouter);
		layout.setBackgroundColor(Color.RED);
	}
}
