package com.galderen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galderen.app.utils.AppSession;
import com.galderen.stub.LessonServer;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Shared set-up for the app's tests: the server stand-in runs in this JVM, and the helpers wait
 * for the app's callbacks the way the device's main thread would deliver them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String USER = "mei", PASSWORD = "tea-house-7";

	AppSession appSession;

	@Before
	public void startServer() throws Exception {
		LessonServer.start();
		appSession = new AppSession(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Signs in through the login screen and returns the MainActivity it opens. */
	MainActivity signIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_username)).setText(USER);
		((TextView) login.findViewById(R.id.et_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_sign_in).performClick();
		final Activity from = login;
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		Assert.assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Assert.assertNotNull("no dialog", dialog);
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		view.performClick();
	}
}
