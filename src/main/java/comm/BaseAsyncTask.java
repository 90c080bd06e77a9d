/*
 * Runs one HTTP request off the main thread and hands the body text to handler on the main thread.
 * Parameters are form-encoded as UTF-8, with the stored mtoken added unless one is given. They go
 * in the URL for Get or in the body for Post, and any failure gives handler an empty string.
 */
package comm;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import helper.HttpHelper;
import helper.SPHelper;

public abstract class BaseAsyncTask extends AsyncTask<String, Void, String> {
	private final String url;
	private final Map<String, Object> params;
	private final HttpType type;
	private final Context context;

	public BaseAsyncTask(String url, Map<String, Object> params, HttpType type, String model, Context ctx) {
		this.url = url;
		// The map is copied, so adding mtoken never changes the caller's map, and a null map
		// becomes an empty one.
		this.params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
		this.type = type;
		this.context = ctx;
	}

	public abstract void handler(String body);

	@Override
	protected String doInBackground(String... args) {
		try {
			if (!params.containsKey("mtoken"))
				params.put("mtoken", SPHelper.getBaseMsg(context, "mtoken", ""));
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			String target = url;
			// For example, url a?x=1 with uid=5 becomes a?x=1&uid=5&mtoken=... The pairs follow
			// HashMap iteration order, which is unspecified.
			if (type == HttpType.Get)
				target = url + (url.contains("?") ? "&" : "?") + query;
			HttpURLConnection conn = HttpHelper.open(target);
			if (type == HttpType.Post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			return new String(HttpHelper.read(conn), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		handler(result == null ? "" : result);
	}
}
