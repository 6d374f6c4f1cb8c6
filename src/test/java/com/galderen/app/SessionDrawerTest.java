/*
 * Signs in, then checks two drawer actions: that the About dialog shows the version and a build
 * time, and that logging out clears the session's user, opens the login screen, and leaves the old
 * access token refused by the server.
 */
package com.galderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galderen.app.dto.UserDTO;

import org.junit.Test;

/** The drawer's About and Log out rows. */
public class SessionDrawerTest extends AppTest {

	@Test
	public void aboutShowsTheVersionAndBuildTime() throws Exception {
		MainActivity main = signIn();
		drawer(main, 7);
		assertEquals("1.0", dialogText(R.id.tv_version));
		// The expected build time is the installed package file's modification time, formatted in
		// this pattern with the US locale.
		String built = new java.text.SimpleDateFormat("dd MMM yyyy HH:mm", java.util.Locale.US)
				.format(new java.io.File(main.getApplicationInfo().sourceDir).lastModified());
		assertEquals(built, dialogText(R.id.tv_date_time));
	}

	@Test
	public void logOutEndsTheSessionOnTheServerAndReturnsToLogin() throws Exception {
		MainActivity main = signIn();
		UserDTO user = appSession.getUser();
		drawer(main, 8);
		waitFor(() -> appSession.getUser() == null);
		started(LoginActivity.class);
		assertFalse(appSession.isDownloadedOnly());

		// The old token no longer works: the lesson list shows the server's refusal.
		appSession.setUser(user);
		main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		final android.widget.TextView result = (android.widget.TextView) page(main, "LessonAllFragment", "0").getView().findViewById(R.id.tv_result);
		waitFor(() -> result.getText().toString().contains("session has ended"));
	}
}
