/*
 * Covers the path from launch to the lesson list: where the splash screen routes on the first and
 * later starts, signing in, remember-me, and the messages for an empty form or a wrong password.
 * Each test builds its activities with Robolectric and reads the next started activity from its
 * shadow. The shared app session carries the user, the splash flag and the stored lists between
 * steps.
 */
package com.galderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galderen.app.dto.SessionDTO;
import com.galderen.app.dto.UserDTO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class StartAndSignInTest extends AppTest {

	@Test
	public void firstStartShowsTheSplashThenLogin() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(splash.isFinishing());
		// This test polls for the started activity, while the later-start test reads it at once,
		// so a delayed start of login is still seen.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertFalse(appSession.isSplash());
	}

	@Test
	public void laterStartsGoToMainForAStoredUserElseToLogin() {
		// Clearing the splash flag makes this a later start. The stored list then shows that a
		// start with no user empties it.
		appSession.setSplash(false);
		appSession.storeJsonList(Collections.singletonList(new SessionDTO("v3-001", "{}")));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(appSession.getJsonList().isEmpty());

		// With a stored user that has an id and a token, the same start goes to MainActivity and
		// finishes the splash.
		UserDTO user = new UserDTO();
		user.setUser_id("101");
		user.setAccess_token("token");
		appSession.setUser(user);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void signInStoresTheUserAndOpensTheLessons() throws Exception {
		signIn();
		assertEquals("Mei Lin", appSession.getUser().getName());
		assertEquals("mei@example.com", appSession.getUser().getEmail());
		assertFalse(appSession.isLogout());
		assertEquals("", appSession.getLoginId());
	}

	@Test
	public void rememberMeFillsTheFormNextTime() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_username)).setText(USER);
		((TextView) login.findViewById(R.id.et_password)).setText(PASSWORD);
		login.findViewById(R.id.cb_remember_me).performClick();
		login.findViewById(R.id.btn_sign_in).performClick();
		// Waiting for the user makes sure sign-in, and so remember-me, has completed before a
		// fresh login screen reads the fields back.
		waitFor(() -> appSession.getUser() != null);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(USER, ((TextView) login.findViewById(R.id.et_username)).getText().toString());
		assertEquals(PASSWORD, ((TextView) login.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldShowsWhyAndStays() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_sign_in).performClick();
		// The empty-form message is read at once, with no wait, while the wrong-password reply
		// below is polled for.
		assertEquals(login.getString(R.string.enter_username_password), dialogText(R.id.tv_message));

		((TextView) login.findViewById(R.id.et_username)).setText(USER);
		((TextView) login.findViewById(R.id.et_password)).setText("wrong");
		login.findViewById(R.id.btn_sign_in).performClick();
		waitFor(() -> dialogText(R.id.tv_message).contains("password is not right"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(appSession.getUser());
	}
}
