/*
 * Static HTTP and file helpers built on HttpURLConnection. open sets the timeouts for every
 * connection made here, read drains a response into memory and then disconnects, and copy streams
 * in 4 KB chunks and closes its input. uploadFile and both download methods build their URLs, go
 * through open and read, and turn any exception into an empty string or null instead of throwing.
 * uploadFile also reads the login token from SPHelper's Base preferences, and getRealPathFromURI
 * turns a picked image URI into a plain file path of the kind uploadFile takes.
 */
package helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {

	/**
	 * Only content URIs are looked up in MediaStore's DATA column, and only the first row is used.
	 * A failed query is ignored and the URI's own path is used instead, so a file URI whose path
	 * is /sdcard/a.jpg gives /sdcard/a.jpg. The result is never null; when neither source gives a
	 * path it is the empty string. A null uri throws before the try.
	 */
	public static String getRealPathFromURI(Uri uri, Context ctx) {
		String path = null;
		if ("content".equals(uri.getScheme())) {
			try {
				Cursor c = ctx.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (c != null) {
					if (c.moveToFirst())
						path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					c.close();
				}
			} catch (Exception e) {
			}
		}
		if (path == null)
			path = uri.getPath();
		return path == null ? "" : path;
	}

	public static String uploadFile(String url, String path, String field, Context ctx) {
		String boundary = "----" + System.currentTimeMillis();
		try {
			String mtoken = URLEncoder.encode(SPHelper.getBaseMsg(ctx, "mtoken", ""), "UTF-8");
			// The token goes in with '?' or '&' depending on whether the URL already has a query:
			// x becomes x?mtoken=abc, and x?a=1 becomes x?a=1&mtoken=abc.
			HttpURLConnection conn = open(url + (url.contains("?") ? "&" : "?") + "mtoken=" + mtoken);
			// Method, output and Content-Type must be set before getOutputStream, which connects.
			// The boundary in the header must match the one written in the body.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			File file = new File(path);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			// The CRLF ends the file's bytes, and two dashes after the boundary close the
			// multipart body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			// Closing the output sends the body, and only then is the response read. Any failure,
			// including an HTTP error status, yields an empty string.
			out.close();
			return new String(read(conn), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns null on any exception; decodeStream also gives null for bytes it cannot decode.
	 */
	public static Bitmap donwload(String url, Context ctx) {
		try {
			HttpURLConnection conn = open(url);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] download(String url, Map<String, String> params) {
		try {
			StringBuilder target = new StringBuilder(url);
			// Only the first parameter gets '?', unless the URL already has a query. Keys and
			// values are form-encoded, so {q: "a b"} on x gives x?q=a+b. A null params map throws
			// inside the try and returns null.
			char sep = url.contains("?") ? '&' : '?';
			for (Map.Entry<String, String> e : params.entrySet()) {
				target.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = '&';
			}
			return read(open(target.toString()));
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveGif(String path, byte[] bytes) {
		try {
			// Creates or overwrites the file at path. Errors, including a null array, are
			// swallowed.
			FileOutputStream out = new FileOutputStream(path);
			out.write(bytes);
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Only configures the connection; nothing is sent until a stream is requested. Connecting
	 * gives up after 15 s, and a stalled read after 30 s.
	 */
	public static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	public static byte[] read(HttpURLConnection conn) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// getInputStream throws for an error status, so callers get an exception rather than the
		// error body.
		copy(conn.getInputStream(), buf);
		conn.disconnect();
		return buf.toByteArray();
	}

	/**
	 * Reads until end of stream and closes in but not out, so each caller closes or keeps its own
	 * output.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			out.write(b, 0, n);
		in.close();
	}
}
