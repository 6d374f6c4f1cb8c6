/*
 * The host's part of the start command (README): Robolectric stands in for the device. It starts
 * the server stand-in, launches SplashActivity, and follows each activity the app starts and runs
 * each service it starts, as the device would. At the login screen it signs in with the user given
 * as -Dhost.user and -Dhost.password, and on the lesson list it opens the first lesson. For each
 * screen it prints the visible texts and writes a picture to target/screens/.
 */
package com.galderen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galderen.app.LessonDetailsActivity1;
import com.galderen.app.LoginActivity;
import com.galderen.app.MainActivity;
import com.galderen.app.R;
import com.galderen.app.SplashActivity;
import com.galderen.stub.LessonServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	int screen = 0;

	@Test
	public void run() throws Exception {
		LessonServer.start();
		// The device plays any audio: two seconds each.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int step = 0; step < 6 && activity != null; step++) {
			final Activity shown = activity;
			if (activity instanceof MainActivity) {
				waitFor(() -> ((ListView) shown.findViewById(R.id.lv_lesson)).getCount() > 0, 20000);
			} else if (activity instanceof LessonDetailsActivity1) {
				waitFor(() -> ((ViewPager) shown.findViewById(R.id.viewpager)).getAdapter() != null, 20000);
			}
			show(activity);
			if (activity instanceof LoginActivity) {
				((TextView) activity.findViewById(R.id.et_username)).setText(System.getProperty("host.user", ""));
				((TextView) activity.findViewById(R.id.et_password)).setText(System.getProperty("host.password", ""));
				activity.findViewById(R.id.btn_sign_in).performClick();
			} else if (activity instanceof MainActivity) {
				ListView list = (ListView) activity.findViewById(R.id.lv_lesson);
				list.getAdapter().getView(0, null, list).findViewById(R.id.ll_list_item).performClick();
			} else if (activity instanceof LessonDetailsActivity1) {
				return;
			}
			Intent next = nextActivity(app);
			// The activity that was showing stays resumed here, whereas a device pauses and then
			// stops it when the next activity comes to the front.
			activity = next == null ? null
					: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/** Waits for the next activity the app starts, running the services it starts meanwhile. */
	Intent nextActivity(Application app) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				Class<?> type = Class.forName(app.getPackageManager().resolveService(service, 0).serviceInfo.name);
				// Each started service gets a new instance with start id 1, and none is ever
				// destroyed; a device instead reuses a service that is already running and calls
				// onStartCommand on it again with a rising start id.
				Robolectric.buildService(type.asSubclass(Service.class), service).create().startCommand(0, 1);
			}
			next[0] = shadowOf(app).getNextStartedActivity();
			return next[0] != null || showingDialog() != null;
		}, 20000);
		Dialog dialog = showingDialog();
		if (next[0] == null && dialog != null) {
			System.out.println("== Dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		return next[0];
	}

	static Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog) ? dialog : null;
	}

	void show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
		System.out.println("== Screen " + name);
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
