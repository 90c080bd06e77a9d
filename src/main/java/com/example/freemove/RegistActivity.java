/*
 * Hosts a two-page registration flow in a CustomViewPager, with the user info page first and
 * ConsFragment second. When the UserInfoFragment's listener fires, the pager moves to the second
 * page and that fragment's initView and refresh are called.
 */
package com.example.freemove;

import adapter.TabAdapter;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import fragment.ConsFragment;
import fragment.UserInfoFragment;

import java.util.ArrayList;

import listener.FragmentListener;

import view.CustomViewPager;

public class RegistActivity extends FragmentActivity{

	private CustomViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_regist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
	}
	
	private void initView(){
		viewPager = (CustomViewPager)findViewById(R.id.viewPager);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Declared final so the anonymous listener below can call it.
		final ConsFragment consFragment = new ConsFragment();
		Fragment userFragment = new UserInfoFragment(new FragmentListener() {
			
			@Override
			public void callback() {
				viewPager.setCurrentItem(1);
				consFragment.initView();
				consFragment.refresh();
			}
		});
		// The order of the adds fixes the page indices, and setCurrentItem(1) in the callback
		// depends on consFragment being second.
		fragments.add(userFragment);
		fragments.add(consFragment);
		TabAdapter adapter= new TabAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(adapter);
	}
}
