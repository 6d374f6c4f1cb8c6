/*
 * Checks the lesson lists on the main screen: the Latest and level tabs, paging on scroll, and
 * search in both the lesson and bookmark lists. It also checks the message shown when the server
 * refuses the session token. Each test signs in fresh and reaches fragments through the shared
 * page lookup.
 */
package com.galderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galderen.app.dto.LessonDTO;

import org.junit.Test;

public class LessonListTest extends AppTest {

	/**
	 * Narrows the shared page lookup to the lesson tab's fragment type.
	 */
	static FragmentLessonLevel page(MainActivity main, String level) {
		return (FragmentLessonLevel) page(main, "LessonAllFragment", level);
	}

	@Test
	public void theLatestTabListsLessonsNewestFirstAndPagesOnScroll() throws Exception {
		MainActivity main = signIn();
		FragmentLessonLevel latest = page(main, "0");
		ListView list = waitForList(latest, 20);
		assertEquals("Ordering Rice", ((LessonDTO) list.getAdapter().getItem(0)).getTitle());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("28 Dec 2026", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());

		// With 5 rows visible from row 15 of 20, the last row is on screen, and this scroll should
		// load the next page. The list is then awaited at 25.
		latest.onScroll(list, 15, 5, 20);
		waitForList(latest, 25);
	}

	@Test
	public void aLevelTabListsOnlyThatLevel() throws Exception {
		MainActivity main = signIn();
		// The pager is a static field, so the test switches straight to tab 1, whose rows must all
		// be Newbie.
		LessonAllFragment.viewPager.setCurrentItem(1);
		ListView list = waitForList(page(main, "1"), 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("Newbie", ((LessonDTO) list.getAdapter().getItem(i)).getLevel());
		}
	}

	@Test
	public void searchListsTheLessonsWhoseTitleHasTheWords() throws Exception {
		MainActivity main = signIn();
		waitForList(page(main, "0"), 20);
		main.findViewById(R.id.iv_search).performClick();
		EditText search = (EditText) main.findViewById(R.id.et_search);
		search.setText("doctor");
		// The lower-case query doctor finds titles containing Doctor.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = waitForList(page(main, "0"), 2);
		assertTrue(((LessonDTO) list.getAdapter().getItem(0)).getTitle().contains("Doctor"));

		// An emptied field keeps the search until back ends it.
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		main.findViewById(R.id.iv_back).performClick();
		// After back, the full Latest page of 20 returns.
		waitForList(page(main, "0"), 20);
	}

	@Test
	public void searchUnderBookmarksListsAndPagesTheSearchResults() throws Exception {
		MainActivity main = signIn();
		drawer(main, 5);
		main.findViewById(R.id.iv_search).performClick();
		EditText search = (EditText) main.findViewById(R.id.et_search);
		search.setText("e");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		BookmarksStudiedFragmentLevel all = (BookmarksStudiedFragmentLevel) page(main, "BookmarkStudiedFragment", "0");
		ListView list = waitForList(all, 20);
		// Search under Bookmarks pages the same way: a scroll to the end of 20 results brings the
		// count to 22.
		all.onScroll(list, 15, 5, 20);
		waitForList(all, 22);
	}

	@Test
	public void aRefusedTokenShowsTheServersMessageWithoutRetry() throws Exception {
		MainActivity main = signIn();
		FragmentLessonLevel latest = page(main, "0");
		waitForList(latest, 20);
		com.galderen.app.dto.UserDTO user = appSession.getUser();
		// Replacing the session user's token makes the next refresh be refused. The fragment then
		// shows the server's text and hides the retry button.
		user.setAccess_token("stale");
		appSession.setUser(user);
		latest.onRefresh();
		final TextView result = (TextView) latest.getView().findViewById(R.id.tv_result);
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		assertTrue(result.getText().toString().contains("session has ended"));
		assertEquals(View.GONE, latest.getView().findViewById(R.id.btn_retry).getVisibility());
	}
}
