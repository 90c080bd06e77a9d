/*
 * Robolectric tests of the start and login screen, run against a StubServer that is started fresh
 * before each test and stopped after it. They check what AppActivity saves at start, that a
 * successful login stores the token and profile in SPHelper's Base and Detail preferences and
 * opens MainActivity, and that each kind of failure shows its own toast and opens nothing.
 */
package com.example.freemove;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import comm.FileUtils;
import constant.Cons;
import helper.SPHelper;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private StubServer server;
	private AppActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// The server is up before the activity is built, because the first test checks what the
		// activity's start saves.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void login(String uid, String pwd) {
		((EditText) activity.findViewById(R.id.et_mid)).setText(uid);
		((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
		activity.findViewById(R.id.bt_login).performClick();
	}

	@Test
	public void startSavesAreasAndVersionStatus() throws Exception {
		final File local = new File(new FileUtils("store").getFilePath() + Cons.LOCAL);
		// The version status and a non-empty areas file must both be present before the asserts
		// run.
		Waits.until(() -> SPHelper.getBaseMsg(activity, "versionStatus", 0) != 0 && local.length() > 0);
		assertEquals(2, SPHelper.getBaseMsg(activity, "versionStatus", 0));
		assertTrue(new String(java.nio.file.Files.readAllBytes(local.toPath()), "UTF-8").contains("provinces"));
	}

	@Test
	public void loginStoresTokenAndProfileThenOpensMain() throws Exception {
		login("13800000000", "123456");
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Context ctx = activity;
		assertTrue(SPHelper.getBaseMsg(ctx, "mtoken", "").length() > 0);
		assertEquals("13800000000", SPHelper.getBaseMsg(ctx, "uid", ""));
		assertEquals("123456", SPHelper.getBaseMsg(ctx, "pwd", ""));
		assertFalse(server.requests().toString().contains("pwd=")); // the password goes in the body
		assertEquals("M", SPHelper.getDetailMsg(ctx, "gender", ""));
		assertTrue(SPHelper.getDetailMsg(ctx, "height", 0) > 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginErrorsAreToasted() throws Exception {
		// An empty uid, a wrong password and an unreachable server each toast their own string and
		// start nothing. The server is stopped only for the last case.
		login("", "123456");
		Waits.until(() -> activity.getString(R.string.userpwderror).equals(ShadowToast.getTextOfLatestToast()));

		login("13800000000", "wrong");
		Waits.until(() -> activity.getString(R.string.userpwdloser).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		server.stop();
		login("13800000000", "123456");
		Waits.until(() -> activity.getString(R.string.wangluoyic).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
