/*
 * Tests registration, password reset, login and profile photo upload, starting from the login
 * screen, AppActivity, against a stub server. The open helper clicks a login-screen control,
 * checks which activity was started and builds it from the intent. The row and pick helpers click
 * rows of the profile list in the static ConsFragment.instance and confirm the popup that appears.
 * sendCode asks for a verification code and reads it back from StubServer.lastCode. The photo
 * tests make a green JPEG with ImageIO and hand it back through receiveResult or the shadow
 * content resolver. They then check the stored path, the server copy and the image shown.
 */
package com.example.freemove;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import comm.FileUtils;
import constant.Cons;
import fragment.ConsFragment;
import helper.SPHelper;
import stub.server.StubServer;
import view.CustomViewPager;
import view.PickerView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	private StubServer server;
	private AppActivity app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// AppActivity writes this store file asynchronously; waiting until it has content keeps
		// tests from racing that first write.
		final File local = new File(new FileUtils("store").getFilePath() + Cons.LOCAL);
		Waits.until(() -> local.length() > 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The started intent is removed from the shadow's queue, checked against cls, and used to
	 * build the target activity so it gets its extras.
	 */
	private <T extends Activity> T open(int id, Class<T> cls) {
		app.findViewById(id).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static void text(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	/**
	 * Takes the application's latest popup window and fails unless it is showing.
	 */
	private static View popup() {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		return pw.getContentView();
	}

	/**
	 * ConsFragment.instance must already be set, which happens once the profile page exists.
	 */
	private static View row(int row) {
		((ListView) ConsFragment.instance.getView().findViewById(R.id.lv_info)).getChildAt(row).performClick();
		return popup();
	}

	private static void pick(int row, int picker, String value) {
		View p = row(row);
		((PickerView) p.findViewById(picker)).setSelected(value);
		p.findViewById(R.id.tv_confirm).performClick();
	}

	private void sendCode(View root, String uid) throws Exception {
		text(root, R.id.et_phone, uid);
		root.findViewById(R.id.bt_send).performClick();
		// The wait needs both the code recorded by the server and the send button disabled. Only
		// then are the code and the button state settled.
		Waits.until(() -> StubServer.lastCode(uid) != null && !root.findViewById(R.id.bt_send).isEnabled());
	}

	/**
	 * The first fragment that is not a ConsFragment holds the phone, code and password fields. An
	 * AssertionError is thrown if no such fragment exists.
	 */
	private View userPage(RegistActivity regist) {
		for (Fragment f : regist.getSupportFragmentManager().getFragments())
			if (!(f instanceof ConsFragment))
				return f.getView();
		throw new AssertionError();
	}

	@Test
	public void registerThenProfileOpensMain() throws Exception {
		RegistActivity regist = open(R.id.regist, RegistActivity.class);
		CustomViewPager pager = (CustomViewPager) regist.findViewById(R.id.viewPager);
		long t = SystemClock.uptimeMillis();
		int[] swipe = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The events are DOWN at x 400, then MOVE and UP at x 20, at t, t+50 and t+100 ms, all at
		// y 300. This leftward drag stays on page 0, which shows the pager ignores swipes.
		for (int a = 0; a < 3; a++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * a, swipe[a], a == 0 ? 400 : 20, 300, 0));
		assertEquals(0, pager.getCurrentItem());

		View user = userPage(regist);
		String uid = "13900000001";
		sendCode(user, uid);
		// Using the code the server generated is what lets registration succeed.
		text(user, R.id.et_code, StubServer.lastCode(uid));
		text(user, R.id.et_pwd, "secret");
		user.findViewById(R.id.bt_next).performClick();
		// Success moves the pager to the profile page and stores the new token, the phone as uid,
		// the password and mid "2".
		Waits.until(() -> pager.getCurrentItem() == 1);
		String token = SPHelper.getBaseMsg(regist, "mtoken", "");
		assertTrue(token.length() > 0);
		assertEquals(uid, SPHelper.getBaseMsg(regist, "uid", ""));
		assertEquals("secret", SPHelper.getBaseMsg(regist, "pwd", ""));
		assertEquals("2", SPHelper.getBaseMsg(regist, "mid", ""));

		row(0).findViewById(R.id.linear_man).performClick();
		// Age, height and weight all use a picker with the id pv_age, in rows 1, 2 and 3.
		pick(1, R.id.pv_age, "30");
		pick(2, R.id.pv_age, "180");
		pick(3, R.id.pv_age, "75");
		View living = row(4);
		((PickerView) living.findViewById(R.id.pv_province)).setSelected("广东");
		((PickerView) living.findViewById(R.id.pv_city)).setSelected("深圳");
		living.findViewById(R.id.tv_confirm).performClick();

		View done = ConsFragment.instance.getView().findViewById(R.id.bt_next);
		assertTrue(done.getHeight() >= done.getMinimumHeight()); // not squeezed on the default screen
		done.performClick();
		Waits.until(() -> shadowOf(regist).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
		assertTrue(regist.isFinishing());
		assertEquals("M", SPHelper.getDetailMsg(regist, "gender", ""));
		assertEquals(30, SPHelper.getDetailMsg(regist, "age", 0));
		JSONObject info = Waits.api("/api/mem/get_mems_info?mtoken=" + token);
		assertEquals("M", info.getString("gender"));
		assertEquals("30", info.getString("age"));
		assertEquals("180", info.getString("height"));
		assertEquals("75", info.getString("weight"));
		// The address is stored as JSON holding region codes rather than the picked names.
		JSONObject address = new JSONObject(SPHelper.getDetailMsg(regist, "address", ""));
		assertEquals("2", address.getString("province"));
		assertEquals("202", address.getString("city"));
	}

	@Test
	public void registrationRefusalsAreShown() throws Exception {
		RegistActivity regist = open(R.id.regist, RegistActivity.class);
		View user = userPage(regist);
		sendCode(user, "13900000002");
		// Whichever of the two six-digit strings differs from the server's code is entered, so the
		// code is always wrong.
		text(user, R.id.et_code, "000000".equals(StubServer.lastCode("13900000002")) ? "111111" : "000000");
		text(user, R.id.et_pwd, "secret");
		user.findViewById(R.id.bt_next).performClick();
		Waits.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// This number is already registered, so the refusal leaves the pager on page 0 and stores
		// no token.
		sendCode(user, "13800000000");
		text(user, R.id.et_code, StubServer.lastCode("13800000000"));
		user.findViewById(R.id.bt_next).performClick();
		Waits.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((CustomViewPager) regist.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals("", SPHelper.getBaseMsg(regist, "mtoken", ""));
	}

	@Test
	public void resetPasswordThenLoginWithNewOne() throws Exception {
		ResetSecritActivity reset = open(R.id.ll_reset_secret, ResetSecritActivity.class);
		View root = reset.getWindow().getDecorView();
		sendCode(root, "13800000000");
		text(root, R.id.et_code, StubServer.lastCode("13800000000"));
		text(root, R.id.et_pwd, "654321");
		// Confirming finishes the reset activity with the pg_reset_ok toast. Logging in with the
		// old password then fails with userpwdloser and starts nothing, while the new password
		// opens MainActivity.
		reset.findViewById(R.id.bt_conf).performClick();
		Waits.until(reset::isFinishing);
		assertEquals(reset.getString(R.string.pg_reset_ok), ShadowToast.getTextOfLatestToast());

		View login = app.getWindow().getDecorView();
		text(login, R.id.et_mid, "13800000000");
		text(login, R.id.et_pwd, "123456");
		app.findViewById(R.id.bt_login).performClick();
		Waits.until(() -> app.getString(R.string.userpwdloser).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		text(login, R.id.et_pwd, "654321");
		app.findViewById(R.id.bt_login).performClick();
		Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the head, then a choice of the photo menu; returns the intent started for a result. */
	private Intent photoMenu(RegistActivity regist, int choice) {
		ConsFragment.instance.getView().findViewById(R.id.layout_head).performClick();
		popup().findViewById(choice).performClick();
		// The latest intent started for a result is returned, so a test can answer it with
		// receiveResult.
		return shadowOf(regist).getNextStartedActivityForResult().intent;
	}

	/** The seed member's token, then the registration screen (its profile page holds the photo). */
	private RegistActivity loggedIn() throws Exception {
		Waits.login(app);
		return open(R.id.regist, RegistActivity.class);
	}

	private static byte[] jpg() throws Exception {
		// The image is 40 by 40 in solid green. Because JPEG is lossy, the checks in
		// assertUploadedAndShown use colour thresholds rather than exact values.
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 40; y++)
				img.setRGB(x, y, 0x00ff00);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** The picture stored as Detail uri is the one the server holds and the one shown. */
	private void assertUploadedAndShown(Activity a) throws Exception {
		String uri = SPHelper.getDetailMsg(a, "uri", "");
		String pic = Waits.api("/api/mem/get_mem_pic?mtoken=" + SPHelper.getBaseMsg(a, "mtoken", "")).getString("data");
		// The stored path is the stepic directory plus the file name the server reports. The local
		// file must match byte for byte what the server serves under DONW_PIC.
		assertEquals(new FileUtils("stepic").getFilePath() + pic, uri);
		assertArrayEquals(Files.readAllBytes(new File(uri).toPath()), Waits.fetch(Cons.DONW_PIC + pic));
		ImageView iv = (ImageView) ConsFragment.instance.getView().findViewById(R.id.iv_pic);
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The 40-pixel source is shown 10 pixels wide, so it appears scaled down by four, and its
		// centre pixel must still read as green.
		assertEquals(10, shown.getWidth());
		assertTrue(Color.green(shown.getPixel(5, 5)) > 200 && Color.red(shown.getPixel(5, 5)) < 60);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPictureIsUploadedAndShown() throws Exception {
		RegistActivity regist = loggedIn();
		Intent pickIntent = photoMenu(regist, R.id.linear_woman);
		// The woman-labelled choice starts a gallery pick. A text file returned from it is
		// rejected with errorpic and no path is stored.
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File txt = new File(dir, "notes.txt");
		Files.write(txt.toPath(), "x".getBytes());
		shadowOf(regist).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
		Waits.until(() -> regist.getString(R.string.errorpic).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", SPHelper.getDetailMsg(regist, "uri", ""));

		File shot = new File(dir, "IMG_1.jpg");
		Files.write(shot.toPath(), jpg());
		pickIntent = photoMenu(regist, R.id.linear_woman);
		shadowOf(regist).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		// The loading dialog is captured right after the result arrives; its closing marks the end
		// of the upload.
		Dialog loading = ShadowDialog.getLatestDialog();
		Waits.until(() -> !loading.isShowing());
		assertUploadedAndShown(regist);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraShotIsConfirmedOrCancelledInPhotoActivity() throws Exception {
		RegistActivity regist = loggedIn();
		Intent capture = photoMenu(regist, R.id.linear_man);
		// The man-labelled choice starts a camera capture. The shadow resolver serves the JPEG at
		// the EXTRA_OUTPUT address.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(regist.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(jpg()));
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is already showing before the camera result arrives.
		assertTrue(loading.isShowing());
		// The result carries no data because the picture sits at the output address; that address
		// is forwarded to PhotoActivity as the uri extra.
		shadowOf(regist).receiveResult(capture, Activity.RESULT_OK, null);
		Intent next = shadowOf(regist).getNextStartedActivity();
		assertEquals(out.toString(), next.getStringExtra("uri"));
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, next).setup().get();
		// Confirming in PhotoActivity uploads the picture and finishes the page.
		photo.findViewById(R.id.bt_conf).performClick();
		Waits.until(() -> photo.isFinishing() && !loading.isShowing());
		assertUploadedAndShown(regist);

		String before = SPHelper.getDetailMsg(regist, "uri", "");
		capture = photoMenu(regist, R.id.linear_man);
		shadowOf(regist.getContentResolver()).registerInputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(jpg()));
		Dialog loading2 = ShadowDialog.getLatestDialog();
		shadowOf(regist).receiveResult(capture, Activity.RESULT_OK, null);
		PhotoActivity photo2 = Robolectric.buildActivity(PhotoActivity.class, shadowOf(regist).getNextStartedActivity()).setup().get();
		// Cancelling a second shot closes the page and the loading dialog. The stored picture path
		// stays as it was.
		photo2.findViewById(R.id.bt_cancel).performClick();
		Waits.until(() -> !loading2.isShowing());
		assertTrue(photo2.isFinishing());
		assertEquals(before, SPHelper.getDetailMsg(regist, "uri", ""));
	}
}
