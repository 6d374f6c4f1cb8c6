package com.galderen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListView;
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

import java.util.List;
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
		return started(MainActivity.class);
	}

	static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Assert.assertNotNull("no dialog", dialog);
		TextView text = (TextView) dialog.findViewById(id);
		return text == null ? "" : text.getText().toString();
	}

	static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Clicks the item with this title in the popup menu that is showing. */
	static void clickPopupItem(String title) {
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int w = windows.size() - 1; w >= 0; w--) {
			AbsListView list = findList(windows.get(w));
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		throw new AssertionError("no popup item " + title);
	}

	static AbsListView findList(View view) {
		if (view instanceof AbsListView && view.isShown()) {
			return (AbsListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AbsListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** The lesson list of the tab whose level id is given, in the fragment shown under this tag. */
	static Fragment page(MainActivity main, String tag, String level) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment all = main.getSupportFragmentManager().findFragmentByTag(tag);
		for (Fragment fragment : all.getChildFragmentManager().getFragments()) {
			if (level.equals(fragment.getArguments().getString("level"))) {
				return fragment;
			}
		}
		throw new AssertionError("no page for level " + level);
	}

	static ListView waitForList(Fragment page, final int size) throws Exception {
		final ListView list = (ListView) page.getView().findViewById(R.id.lv_lesson);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == size);
		return list;
	}

	/** Taps the lesson at this row and returns its details screen once the tabs are built. */
	static LessonDetailsActivity1 openLesson(ListView list, int row) throws Exception {
		list.getAdapter().getView(row, null, list).findViewById(R.id.ll_list_item).performClick();
		LessonDetailsActivity1 details = started(LessonDetailsActivity1.class);
		final ViewPager pager = (ViewPager) details.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		return details;
	}

	/** Opens the drawer row at this position. */
	static void drawer(MainActivity main, int position) {
		MainActivity.mDrawerList.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that the app started last, created as the device would. */
	static <T extends Activity> T started(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
