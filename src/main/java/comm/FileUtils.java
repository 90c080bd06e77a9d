/*
 * Reads and writes files under freemove/<dir>/ on external storage, creating the folder before
 * each write.
 */
package comm;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String path;

	public FileUtils(String dir) {
		path = Environment.getExternalStorageDirectory() + "/freemove/" + dir + "/";
	}

	public String getFilePath() {
		return path;
	}

	public File createSDDir() {
		File dir = new File(path);
		dir.mkdirs();
		return dir;
	}

	public File createSDFile(String name) {
		File file = new File(path + name);
		try {
			// Creation errors are ignored, so the returned File may not exist.
			if (!file.exists())
				file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	public File writeToSDfromInput(String name, InputStream in) throws IOException {
		createSDDir();
		File file = createSDFile(name);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0)
				out.write(b, 0, n);
			out.flush();
		} finally {
			// Both streams are closed here, including the caller's input stream.
			out.close();
			in.close();
		}
		return file;
	}

	public void saveMyBitmap(String name, Bitmap bitmap) {
		try {
			createSDDir();
			FileOutputStream out = new FileOutputStream(new File(path + name));
			// Names ending in .png are saved as PNG and all others as JPEG at quality 100. Any
			// error is swallowed, so callers cannot tell whether the file was written.
			bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
		}
	}
}
