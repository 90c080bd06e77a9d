/*
 * Shows a toast from any thread by posting it to the main looper. A duration above 2000 ms gives
 * LENGTH_LONG, so exactly 2000 gives LENGTH_SHORT.
 */
package helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastManager {

	public static void show(final Context ctx, final String msg, final int ms) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
}
