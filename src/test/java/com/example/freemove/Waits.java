package com.example.freemove;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import helper.SPHelper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until background requests answer; calls the stand-in server; logs the seed member in. */
public class Waits {

	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	public static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] b = new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1");
		in.close();
		return b;
	}

	public static JSONObject api(String path) throws Exception {
		return new JSONObject(new String(fetch("http://www.app.example" + path), "UTF-8"));
	}

	/** Logs the seed member in over HTTP, stores Base mtoken and mid; returns the token. */
	public static String login(Context ctx) throws Exception {
		JSONObject r = api("/api/mem/login_by_phone?uid=13800000000&pwd=123456");
		SPHelper.setBaseMsg(ctx, "mtoken", r.getString("mtoken"));
		SPHelper.setBaseMsg(ctx, "mid", r.getString("mid"));
		return r.getString("mtoken");
	}

	/** Logs the seed member in through the login screen; returns the intent it started. */
	public static Intent loginScreen() throws Exception {
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		((EditText) app.findViewById(R.id.et_mid)).setText("13800000000");
		((EditText) app.findViewById(R.id.et_pwd)).setText("123456");
		app.findViewById(R.id.bt_login).performClick();
		until(() -> shadowOf(app).peekNextStartedActivity() != null && SPHelper.getBaseMsg(app, "versionStatus", 0) != 0);
		return shadowOf(app).getNextStartedActivity();
	}
}
