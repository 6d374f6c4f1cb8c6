/*
 * Opens the popup menu of rows in the Latest list and follows each choice: the introduction
 * dialog, and bookmarking and marking as studied with their confirmations. It then checks that
 * those lessons appear in the bookmarks and studied lists. It also covers the Premium gate on
 * downloads and the menu of rows whose date is empty or missing. Popups open on row views built
 * through the adapter, while the asserts read the lesson objects the adapter holds.
 */
package com.galderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galderen.app.dto.LessonDTO;

import org.junit.Test;

/** The popup of a lesson row: introduction, bookmark, studied and download. */
public class LessonRowTest extends AppTest {

	static void openPopup(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Builds the row view for this position and clicks its option icon, which opens that row's
		// popup.
		row.findViewById(R.id.iv_option).performClick();
	}

	@Test
	public void theIntroductionShowsTheTitleAndText() throws Exception {
		ListView list = waitForList(page(signIn(), "LessonAllFragment", "0"), 20);
		openPopup(list, 1);
		clickPopupItem("Lesson introduction");
		String text = dialogText(R.id.tv_message);
		assertTrue(text.startsWith("Saying Thank You"));
		assertTrue(text.contains("you learn book"));
	}

	@Test
	public void aBookmarkedLessonIsListedUnderBookmarksAndCanBeRemovedThere() throws Exception {
		MainActivity main = signIn();
		ListView list = waitForList(page(main, "LessonAllFragment", "0"), 20);
		openPopup(list, 2);
		clickPopupItem("Bookmark");
		assertEquals(main.getString(R.string.bookmark_confirm), dialogText(R.id.tv_message));
		clickDialog(R.id.tv_yes);
		final LessonDTO lesson = (LessonDTO) list.getAdapter().getItem(2);
		// The flag on the row's lesson changes only after the request completes, so the test waits
		// instead of checking at once.
		waitFor(() -> lesson.getBook_marked().equals("1"));

		// Drawer item 5 switches to bookmarks. The lesson then appears on the all tab and on tab
		// 1.
		drawer(main, 5);
		assertTrue(appSession.isBookmarks());
		ListView bookmarks = waitForList(page(main, "BookmarkStudiedFragment", "0"), 1);
		assertEquals("Meeting a Friend", ((LessonDTO) bookmarks.getAdapter().getItem(0)).getTitle());
		waitForList(page(main, "BookmarkStudiedFragment", "1"), 1);

		openPopup(bookmarks, 0);
		clickPopupItem("Remove bookmark");
		clickDialog(R.id.tv_yes);
		// Removing the bookmark from the bookmarks list empties that list.
		waitFor(() -> bookmarks.getAdapter().getCount() == 0);
	}

	@Test
	public void aStudiedLessonIsListedUnderStudiedLessons() throws Exception {
		MainActivity main = signIn();
		ListView list = waitForList(page(main, "LessonAllFragment", "0"), 20);
		openPopup(list, 0);
		clickPopupItem("Mark as studied");
		assertEquals(main.getString(R.string.studied_confirm), dialogText(R.id.tv_message));
		clickDialog(R.id.tv_yes);
		final LessonDTO lesson = (LessonDTO) list.getAdapter().getItem(0);
		waitFor(() -> lesson.getMark_as_studied().equals("1"));

		// Drawer item 6 lists studied lessons, whose flag reads 1.
		drawer(main, 6);
		ListView studied = waitForList(page(main, "BookmarkStudiedFragment", "0"), 1);
		assertEquals("1", ((LessonDTO) studied.getAdapter().getItem(0)).getMark_as_studied());
		waitForList(page(main, "BookmarkStudiedFragment", "1"), 1);
	}

	@Test
	public void downloadingFromARowNeedsPremium() throws Exception {
		MainActivity main = signIn();
		ListView list = waitForList(page(main, "LessonAllFragment", "0"), 20);
		openPopup(list, 0);
		clickPopupItem("Download lesson");
		// Waits until the dialog's button reads the upgrade text, then checks that the message
		// names Premium.
		waitFor(() -> main.getString(R.string.upgrade_now).equals(dialogText(R.id.tv_ok)));
		assertTrue(dialogText(R.id.tv_message).contains("Premium"));
	}

	@Test
	public void theOptionsOfARowWithoutADateActOnThatRow() throws Exception {
		// A stored row with the first list lesson's id, v3-001, makes that row's popup offer
		// Manage downloaded lesson.
		new com.galderen.app.utils.RegisterAdapter(org.robolectric.RuntimeEnvironment.getApplication()).InsertLesson("Ordering Rice", "Newbie",
				"28 Dec 2026", "{}", "", "", "/lq.wav", "", "", "", "v3-001");
		ListView list = waitForList(page(signIn(), "LessonAllFragment", "0"), 20);
		openPopup(list, 0);
		clickPopupItem("Manage downloaded lesson");

		// Rows show "N/A" for an empty or missing date; their popup is still their own.
		((LessonDTO) list.getAdapter().getItem(1)).setPublication_timestamp("");
		openPopup(list, 1);
		clickPopupItem("Download lesson");
		((LessonDTO) list.getAdapter().getItem(2)).setPublication_timestamp(null);
		openPopup(list, 2);
		clickPopupItem("Download lesson");
		// The last choice ends in the loading toast, which the test waits for.
		waitFor(() -> "PLEASE WAIT DATA IS LOADING".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}
}
