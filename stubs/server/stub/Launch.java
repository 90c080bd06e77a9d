// Starts the program here: the stand-in server, then the launcher activity (AppActivity) under
// Robolectric, the app's host on this machine; writes what it shows to target/screenshot.png.
// Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
package stub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.freemove.AppActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
			for (int i = 0; i < 50; i++) {
				Thread.sleep(20);
				shadowOf(activity.getMainLooper()).idle();
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + new java.io.File("target/screenshot.png").getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
