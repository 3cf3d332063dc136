// The app's start under its host: Robolectric stands in for the Android device. It starts the
// stand-in web service, points the app at it, launches MainActivity as Android would, writes a
// PNG of the screen it shows (Robolectric's native graphics) and prints the texts on it.
// Run: see README ("Start").
package com.ixrotra.lys.stub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.activity.ShopActivity;
import com.ixrotra.lys.network.OnlineRequestFactory;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		WebServiceStub server = WebServiceStub.start(Integer.getInteger("lys.port", 0));
		OnlineRequestFactory.SERVER_URL = server.getUrl();
		ShopActivity.REQUEST_PICTURE_SERVER_ADRESS = server.getUrl() + "photos";
		try {
			// The device stands in the centre of Valenciennes, with a GPS fix.
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(50.359261);
			here.setLongitude(3.519373);
			here.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
			Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The three lists are filled by requests that answer on background threads.
			for (int i = 0; i < 100; i++) {
				// Waits a fixed 100 × 50 ms = 5 s. On a device the main loop runs by itself; here
				// queued answers run only at each idle, so answers that arrive later are missing
				// from the picture.
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			// A fixed size, where on a device the screen sets the window's size.
			int width = 480, height = 1600;
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			String png = System.getProperty("lys.png", "target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + png);
			printTexts(root);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
