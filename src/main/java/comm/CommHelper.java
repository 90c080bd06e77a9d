/*
 * Static helpers shared by the screens: gender-based colour, button and music choices, a spinner
 * dialog, visit logging to the local apm_sys_logs table with batched upload, and sizing a list
 * view to fit all its rows.
 */
package comm;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.freemove.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import constant.Cons;
import helper.SPHelper;

public class CommHelper {

	/**
	 * Only a spinner with 40 px padding is shown, in the MyDialog style. The caller shows and
	 * dismisses the dialog.
	 */
	public static Dialog createLoadingDialog(Context ctx, String msg, String gender) {
		Dialog dialog = new Dialog(ctx, R.style.MyDialog);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(ctx));
		dialog.setContentView(layout);
		return dialog;
	}

	public static String getGender(Context ctx) {
		// Falls back to F when no gender is stored.
		return SPHelper.getDetailMsg(ctx, "gender", "F");
	}

	public static int getSysColor(String gender) {
		// Any value but M, including null, gives the red colour.
		return "M".equals(gender) ? R.color.sys_blue : R.color.sys_red;
	}

	public static int getBtnImage(String gender) {
		return "M".equals(gender) ? R.drawable.bg_bt_blue : R.drawable.bg_bt_red;
	}

	public static int getMusicRes(String musicnm) {
		return "music2".equals(musicnm) ? R.raw.music2 : R.raw.music1;
	}

	/**
	 * Gives 3000 unless music2 is chosen, which gets 5000, matching getMusicRes's choice.
	 */
	public static int getTimer(String musicnm) {
		return "music2".equals(musicnm) ? 5000 : 3000;
	}

	/**
	 * Stores one visit row with the current time in ms, the app and device versions, the network
	 * type and the page. Version and network stay empty when they are unavailable.
	 */
	public static void insert_visit(Context ctx, String page) {
		String version = "";
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		String net = "";
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null)
			net = info.getTypeName();
		ContentValues values = new ContentValues();
		values.put("mid", SPHelper.getBaseMsg(ctx, "mid", ""));
		values.put("timer", System.currentTimeMillis());
		values.put("version", version);
		values.put("dev_typ", Build.MODEL);
		values.put("dev_version", Build.VERSION.RELEASE);
		values.put("link_web_way", net);
		values.put("desc", page);
		values.put("logtyp", "visit");
		SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
		db.insert("apm_sys_logs", null, values);
		db.close();
	}

	/**
	 * Posts every stored log row as a JSON array. Only on a status 0 reply does it delete the rows
	 * whose timer values were sent, so rows written meanwhile with other timers remain.
	 */
	public static void uploadMData(Context ctx) {
		final DatabaseHelper helper = new DatabaseHelper(ctx);
		final List<String> timers = new ArrayList<String>();
		JSONArray rows = new JSONArray();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from apm_sys_logs", null);
		try {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Integer columns go out as numbers and all others as strings.
					if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER)
						row.put(c.getColumnName(i), c.getLong(i));
					else
						row.put(c.getColumnName(i), c.getString(i));
				}
				rows.put(row);
				timers.add(c.getString(c.getColumnIndex("timer")));
			}
		} catch (Exception e) {
		}
		c.close();
		db.close();
		// With no rows, nothing is posted.
		if (timers.isEmpty())
			return;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", rows.toString());
		new BaseAsyncTask(Cons.UPLOAD_MAI_URL, params, HttpType.Post, "", ctx) {
			@Override
			public void handler(String body) {
				try {
					if (new JSONObject(body).getInt("status") != 0)
						return;
				} catch (Exception e) {
					return;
				}
				SQLiteDatabase wdb = helper.getWritableDatabase();
				// Deleting by timer removes every row that shares that value, not just the row
				// that was sent.
				for (String t : timers)
					wdb.delete("apm_sys_logs", "timer=?", new String[] { t });
				wdb.close();
			}
		}.execute("");
	}

	public static void setHeight(ListView listView, BaseAdapter adapter) {
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes unspecified specs, so each row takes its natural size.
			item.measure(0, 0);
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: three rows of 50 px with a 2 px divider give
		// 150 + 2 * 2 = 154.
		params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
