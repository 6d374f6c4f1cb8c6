/*
 * Routes app start-up from the AppSession state. On a splash run it waits five seconds on a
 * background thread, clears the splash flag, and opens LoginActivity. Otherwise a stored user with
 * a non-empty id and token goes straight to MainActivity, and anyone else goes to LoginActivity
 * after resetJsonList.
 */
package com.galderen.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.Utilities;

public class SplashActivity extends Activity implements BaseInterface {

	Context context = this;
	AppSession appSession;
	Utilities utilities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		try {
			appSession = new AppSession(context);
			utilities = new Utilities(context);
			if (appSession.isSplash()) {
				showSplash();
			} else {
				if (appSession.getUser() != null && appSession.getUser().getUser_id() != null && !appSession.getUser().getUser_id().equals("") && appSession.getUser().getAccess_token() != null && !appSession.getUser().getAccess_token().equals("")) {
					boolean isNetwork = utilities.isNetworkAvailable();
					// Offline, only downloaded-only mode is turned on, with bookmarks and studied
					// cleared, so that MainActivity opens LessonAllFragment.
					if (!isNetwork) {
						appSession.setDownloadedOnly(true);
						appSession.setBookmarks(false);
						appSession.setStudiedLesons(false);
					}
					startActivity(new Intent(context, MainActivity.class));
				} else {
					appSession.resetJsonList();
					startActivity(new Intent(context, LoginActivity.class));
				}
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The sleep runs off the UI thread so the splash layout stays drawn. The finally block clears
	 * the flag and navigates even if the sleep is interrupted.
	 */
	void showSplash() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					appSession.setSplash(false);
					startActivity(new Intent(context, LoginActivity.class));
					finish();
				}
			}
		};

		thread.start();
	}
}
