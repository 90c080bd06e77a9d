/*
 * Robolectric tests of the profile screen against StubServer, with the seed member logged in. They
 * cover the profile rows edited through their popups and wheels, the area picker and its
 * dependence on the areas file, the avatar from gallery or camera, binding phone and email by
 * code, and the checks of the password change. Rows are reached through ListView.getChildAt, which
 * sees only rows that are laid out, so the class runs on a tall screen where every info and bind
 * row is present.
 */
package com.example.freemove;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import comm.FileUtils;
import constant.Cons;
import helper.SPHelper;
import stub.server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class InfoActivityTest {
	private StubServer server;
	/**
	 * Kept so tearDown can end the activity, including one that a test recreated.
	 */
	private ActivityController<InfoActivity> ctl;
	private InfoActivity info;

	/** Logs the seed member in through the login screen, then opens the profile. */
	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		Waits.loginScreen();
		ctl = Robolectric.buildActivity(InfoActivity.class).setup();
		info = ctl.get();
		Waits.until(() -> list(R.id.lv_bind).getChildCount() == 3);
	}

	@After
	public void tearDown() {
		ctl.pause().stop().destroy();
		server.stop();
	}

	private ListView list(int id) {
		return (ListView) info.findViewById(id);
	}

	private String value(int row) {
		return ((TextView) list(R.id.lv_info).getChildAt(row).findViewById(R.id.tv_value)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(View v, int id, String s) {
		((EditText) v.findViewById(id)).setText(s);
	}

	private static PopupWindow latest() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View popup() {
		PopupWindow p = latest();
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	/** Opens a row's popup, drags its wheel as far as it goes and confirms. */
	private void pick(int row, int wheel, float dy) {
		// All three events share one time and one x, and the move is by dy pixels. PickerView
		// changes one item per half row of drag and stops at either end, so 5000 lands on the
		// first item and -5000 on the last.
		list(R.id.lv_info).getChildAt(row).performClick();
		View p = popup();
		View pv = p.findViewById(wheel);
		long t = SystemClock.uptimeMillis();
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
		p.findViewById(R.id.tv_confirm).performClick();
	}

	private void toast(final String s) throws Exception {
		Waits.until(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void profileFieldsChangeThroughTheirPopups() throws Exception {
		assertEquals("小明", value(0));
		assertEquals("男", value(1));
		assertEquals("22.86 (正常)", value(5));

		list(R.id.lv_info).getChildAt(0).performClick();
		type(popup(), R.id.et_mname, "阿明");
		popup().findViewById(R.id.tv_pop_finish).performClick();
		Waits.until(() -> value(0).equals("阿明"));
		assertEquals("阿明", SPHelper.getDetailMsg(info, "nc", ""));

		list(R.id.lv_info).getChildAt(1).performClick();
		popup().findViewById(R.id.linear_woman).performClick();
		Waits.until(() -> value(1).equals("女"));
		assertEquals("F", SPHelper.getDetailMsg(info, "gender", ""));

		// A 5000 drag down reaches the first age, 14; -5000 reaches the last height and weight,
		// 229 cm and 149 kg. All three popups use the pv_age wheel.
		pick(2, R.id.pv_age, 5000);
		Waits.until(() -> value(2).equals("14"));
		pick(3, R.id.pv_age, -5000);
		Waits.until(() -> value(3).equals("229cm"));
		pick(4, R.id.pv_age, -5000);
		Waits.until(() -> value(4).equals("149kg"));
		// The BMI follows from the new values: 149 / 2.29² = 149 / 5.2441 ≈ 28.41.
		assertEquals("28.41 (肥胖)", value(5));
		assertEquals(229, SPHelper.getDetailMsg(info, "height", 0));
	}

	@Test
	public void areaIsPickedFromProvinceThenItsCities() throws Exception {
		// With no stored address the row is blank. Confirming without a drag stores the wheels'
		// shown province and city as JSON with province 1 and city 101.
		assertEquals("", value(6));
		list(R.id.lv_info).getChildAt(6).performClick();
		popup().findViewById(R.id.tv_confirm).performClick();
		Waits.until(() -> value(6).equals("北京 东城区"));
		assertTrue(SPHelper.getDetailMsg(info, "address", "").startsWith("{\"province\":\"1\",\"city\":\"101\""));

		list(R.id.lv_info).getChildAt(6).performClick();
		popup().findViewById(R.id.tv_confirm).performClick();
		// Confirming again with no change closes the popup and leaves the row as it was.
		Waits.until(() -> !latest().isShowing());
		assertEquals("北京 东城区", value(6));

		// Dragging the province wheel to its last item changes the city shown as well.
		pick(6, R.id.pv_province, -5000);
		Waits.until(() -> value(6).equals("浙江 宁波"));
	}

	@Test
	public void withoutTheAreasFileTheAddressIsBlankUntilTheStartSavesIt() throws Exception {
		SPHelper.setDetailMsg(info, "address", "{\"province\":\"1\",\"city\":\"101\"}");
		final File local = new File(new FileUtils("store").getFilePath() + Cons.LOCAL);
		// Opening a FileOutputStream truncates the areas file to zero bytes, and the screen is
		// then recreated so it reads the empty file.
		new FileOutputStream(local).close();
		ctl.pause().stop().destroy();
		ctl = Robolectric.buildActivity(InfoActivity.class).setup();
		info = ctl.get();
		assertEquals("", value(6));
		list(R.id.lv_info).getChildAt(6).performClick();
		// With no areas, the row stays blank even though an address is stored, and clicking it
		// opens no popup at all.
		assertNull(latest());
		// Starting AppActivity writes the areas file again, as the start test in AppActivityTest
		// shows.
		Robolectric.buildActivity(AppActivity.class).setup();
		Waits.until(() -> local.length() > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromGalleryIsUploadedAndCameraGoesThroughPhotoActivity() throws Exception {
		// Native graphics mode makes compress write real JPEG bytes for the screen to read back.
		File jpg = new File(info.getFilesDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(jpg);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		info.findViewById(R.id.layout_head).performClick();
		// In the avatar popup, linear_woman starts the gallery pick and linear_man the camera.
		popup().findViewById(R.id.linear_woman).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		// The stored avatar path ends in stepic, one or more slashes, then m1_ and digits, as in
		// …/stepic/m1_42.jpg.
		Waits.until(() -> SPHelper.getDetailMsg(info, "uri", "").matches(".*/stepic/+m1_\\d+\\.jpg"));
		assertTrue(new File(SPHelper.getDetailMsg(info, "uri", "")).exists());

		info.findViewById(R.id.layout_head).performClick();
		popup().findViewById(R.id.linear_man).performClick();
		Intent shot = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Uri taken = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// registerInputStream makes the EXTRA_OUTPUT URI readable as the JPEG before the result
		// arrives with null data; the screen then hands that URI to PhotoActivity.
		shadowOf(info.getContentResolver()).registerInputStream(taken, new java.io.FileInputStream(jpg));
		shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);
		Intent photo = shadowOf(info).getNextStartedActivity();
		assertEquals(taken.toString(), photo.getStringExtra("uri"));
		final String before = SPHelper.getDetailMsg(info, "uri", "");
		final PhotoActivity page = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
		page.findViewById(R.id.bt_conf).performClick();
		// Confirming in PhotoActivity finishes it and closes its dialog, after which the avatar
		// path changes to a new file that exists.
		Waits.until(() -> page.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
		assertNotEquals(before, SPHelper.getDetailMsg(info, "uri", ""));
		assertTrue(new File(SPHelper.getDetailMsg(info, "uri", "")).exists());

		// a camera app that hands back the shot's URI without a thumbnail
		info.findViewById(R.id.layout_head).performClick();
		popup().findViewById(R.id.linear_man).performClick();
		shot = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(shot, Activity.RESULT_OK, new Intent().setData(taken));
		assertEquals(taken.toString(), shadowOf(info).getNextStartedActivity().getStringExtra("uri"));
	}

	@Test
	public void boundPhoneIsVerifiedThenANewOneBound() throws Exception {
		// The bound phone is verified first: the page opens with the stored number filled in, and
		// once a code is sent its send button counts down from 59 seconds.
		assertEquals("已绑定", text(list(R.id.lv_bind).getChildAt(0), R.id.tv_value));
		list(R.id.lv_bind).getChildAt(0).performClick();
		final View page = info.findViewById(R.id.et_sendcode).getRootView();
		final TextView send = (TextView) info.findViewById(R.id.bt_send);
		assertTrue(send.isShown());
		assertEquals("验证原手机号", text(info.getWindow().getDecorView(), R.id.tv_emailtitle));
		assertEquals("13800000000", text(info.getWindow().getDecorView(), R.id.et_sendcode));
		send.performClick();
		Waits.until(() -> send.getText().toString().equals("59秒后重发") && !send.isEnabled());
		info.findViewById(R.id.ll_phone_exit).performClick();
		list(R.id.lv_bind).getChildAt(0).performClick();
		assertTrue(send.isEnabled()); // reopened during the countdown
		type(page, R.id.et_entercode, StubServer.lastCode("13800000000"));
		info.findViewById(R.id.bt_conf).performClick();
		// Once the old number's code is accepted, the same page switches to binding a new number,
		// with send enabled again.
		Waits.until(() -> text(page, R.id.tv_emailtitle).equals("绑定手机号"));
		assertTrue(send.isEnabled());

		// A 3-digit number is refused with a toast. An 11-digit one gets a code, and confirming
		// that code stores the number in the Detail mobile key and closes the page.
		type(page, R.id.et_sendcode, "139");
		send.performClick();
		toast("请输入11位手机号");
		type(page, R.id.et_sendcode, "13900000000");
		send.performClick();
		Waits.until(() -> StubServer.lastCode("13900000000") != null);
		type(page, R.id.et_entercode, StubServer.lastCode("13900000000"));
		info.findViewById(R.id.bt_conf).performClick();
		Waits.until(() -> SPHelper.getDetailMsg(info, "mobile", "").equals("13900000000"));
		assertFalse(send.isShown());
	}

	@Test
	public void unboundEmailGetsACodeThenIsBound() throws Exception {
		// Clearing the stored email makes the page open on binding, not on verifying an old
		// address.
		SPHelper.setDetailMsg(info, "email", "");
		list(R.id.lv_bind).getChildAt(1).performClick();
		View page = info.findViewById(R.id.et_sendcode).getRootView();
		assertEquals("绑定邮箱", text(page, R.id.tv_emailtitle));
		// An address with no @ is refused on send, and a code shorter than six digits is refused
		// on confirm, each with its own toast.
		type(page, R.id.et_sendcode, "new.mail.example");
		page.findViewById(R.id.bt_send).performClick();
		toast("请输入正确的邮箱");
		type(page, R.id.et_sendcode, "new@mail.example");
		page.findViewById(R.id.bt_send).performClick();
		Waits.until(() -> StubServer.lastCode("new@mail.example") != null);
		type(page, R.id.et_entercode, "123");
		page.findViewById(R.id.bt_conf).performClick();
		toast("请输入6位验证码");
		type(page, R.id.et_entercode, StubServer.lastCode("new@mail.example"));
		page.findViewById(R.id.bt_conf).performClick();
		Waits.until(() -> SPHelper.getDetailMsg(info, "email", "").equals("new@mail.example"));
		assertEquals("已绑定", text(list(R.id.lv_bind).getChildAt(1), R.id.tv_value));
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp") // the default screen: the bind rows show under the info rows
	public void passwordChangeChecksItsFieldsAndTheOldPassword() throws Exception {
		list(R.id.lv_bind).getChildAt(2).performClick();
		View page = info.findViewById(R.id.et_old_pwd).getRootView();
		assertTrue(page.findViewById(R.id.et_old_pwd).isShown());
		View done = info.findViewById(R.id.tv_finish_pwd);
		// Each row holds the old password, the new one, the repeat and the expected toast. The
		// rows run from the field checks to the wrong old password and end with the success,
		// because success closes the page, which the last assertion checks.
		String[][] cases = { { "", "654321", "654321", "请输入原密码" }, { "123456", "", "", "请输入新密码" },
				{ "123456", "654321", "654322", "两次输入的新密码不一致" }, { "123456", "654", "654", "密码不能少于6位" },
				{ "000000", "654321", "654321", "原密码错误" }, { "123456", "654321", "654321", "密码修改成功" } };
		for (String[] c : cases) {
			type(page, R.id.et_old_pwd, c[0]);
			type(page, R.id.et_first_npwd, c[1]);
			type(page, R.id.et_last_npwd, c[2]);
			done.performClick();
			toast(c[3]);
		}
		assertFalse(page.findViewById(R.id.et_old_pwd).isShown());
	}
}
