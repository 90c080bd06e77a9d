/*
 * Thin wrappers over two private SharedPreferences files, Base and Detail, with string and int
 * overloads for reading and writing. The same key in the two files holds separate values. Writes
 * use commit, so they reach disk before returning, and the result of commit is ignored.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

	private static SharedPreferences sp(Context ctx, String name) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void setBaseMsg(Context ctx, String key, String value) {
		sp(ctx, "Base").edit().putString(key, value).commit();
	}

	public static void setBaseMsg(Context ctx, String key, int value) {
		sp(ctx, "Base").edit().putInt(key, value).commit();
	}

	public static String getBaseMsg(Context ctx, String key, String def) {
		return sp(ctx, "Base").getString(key, def);
	}

	/**
	 * Reading a key as an int after storing it as a string, or the reverse, throws
	 * ClassCastException from SharedPreferences.
	 */
	public static int getBaseMsg(Context ctx, String key, int def) {
		return sp(ctx, "Base").getInt(key, def);
	}

	public static void setDetailMsg(Context ctx, String key, String value) {
		sp(ctx, "Detail").edit().putString(key, value).commit();
	}

	public static void setDetailMsg(Context ctx, String key, int value) {
		sp(ctx, "Detail").edit().putInt(key, value).commit();
	}

	public static String getDetailMsg(Context ctx, String key, String def) {
		return sp(ctx, "Detail").getString(key, def);
	}

	public static int getDetailMsg(Context ctx, String key, int def) {
		return sp(ctx, "Detail").getInt(key, def);
	}
}
