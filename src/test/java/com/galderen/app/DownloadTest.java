/*
 * Drives lesson downloads through the screens, then checks what lands in the database and on disk.
 * The device download manager is replaced by DeviceDownloadManager, whose enqueue never returns 0,
 * so a reference of 0 means nothing has been queued yet. Each download is finished by hand. The
 * test writes an empty file where the app expects the audio, sets the request's status and sends
 * the completion broadcast, and only then reads the stored row. Lesson access is forced to Premium
 * through a static field after the lesson opens.
 */
package com.galderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.galderen.app.dto.DownloadLessonDTO;
import com.galderen.app.utils.RegisterAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Downloading a lesson's audio, the downloaded-only mode and deleting downloads. */
@Config(shadows = DeviceDownloadManager.class)
public class DownloadTest extends AppTest {

	/**
	 * A new adapter on the application reads the same database the app writes, so each call sees
	 * the latest rows.
	 */
	RegisterAdapter database() {
		return new RegisterAdapter(RuntimeEnvironment.getApplication());
	}

	/** The device's download manager ends this download with this status and says so. */
	static void complete(LessonDetailsActivity1 details, long id, int status) {
		// Sets the shadowed request's status, then sends the completion broadcast with that id,
		// limited to the app's package. Idling the main looper runs the app's receiver before the
		// caller's asserts.
		DownloadManager downloads = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
		details.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(details.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the URL the app gave the download manager for this id, which shows which audio part
	 * was queued.
	 */
	static String requested(LessonDetailsActivity1 details, long id) {
		DownloadManager downloads = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
		return shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString();
	}

	@Test
	public void aChosenPartIsDownloadedAndRecordedThenDeleted() throws Exception {
		MainActivity main = signIn();
		ListView list = waitForList(page(main, "LessonAllFragment", "0"), 20);
		LessonDetailsActivity1 details = openLesson(list, 0);
		// The stand-in never answers Premium: the test makes this lesson paid to pass the check.
		LessonDetailsActivity1.accessLevel = "Premium";

		details.findViewById(R.id.iv_option).performClick();
		clickPopupItem("Download lesson");
		clickDialog(R.id.cb_lq);
		clickDialog(R.id.tv_down_remo);
		// Because ids never start at 0, a nonzero reference means the request has been enqueued.
		waitFor(() -> LessonDetailsActivity1.myDownloadReference != 0);

		// The device's download manager fetches the file and says it is complete.
		long id = LessonDetailsActivity1.myDownloadReference;
		assertTrue(requested(details, id).endsWith("v3-001-lq.wav"));
		// The shadowed download manager writes no file, so the test creates one, with its folders,
		// at the path the app gave.
		File fetched = new File(LessonDetailsActivity1.audioPath);
		fetched.getParentFile().mkdirs();
		new FileOutputStream(fetched).close();
		complete(details, id, DownloadManager.STATUS_SUCCESSFUL);

		DownloadLessonDTO saved = database().getSingleLessonList("Ordering Rice").get(0);
		assertEquals("Newbie", saved.getLesson_category());
		assertTrue(new File(saved.getLesson_lq()).isFile());
		assertTrue(new File(saved.getLesson_image()).isFile());
		// Only the low-quality part was chosen, so the high-quality column stays empty.
		assertEquals("", saved.getLesson_hq());

		// Re-opened, the dialog shows the stored part checked; unchecking it removes the file.
		details.findViewById(R.id.iv_option).performClick();
		clickPopupItem("Manage downloaded lesson");
		assertTrue(((android.widget.CheckBox) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cb_lq)).isChecked());
		clickDialog(R.id.cb_lq);
		clickDialog(R.id.tv_down_remo);
		// Unchecking a stored part and confirming clears its column for that lesson id and removes
		// its file.
		assertEquals("", database().getColumnValue("v3-001", "lesson_lq"));
		assertFalse(new File(saved.getLesson_lq()).exists());

		details.findViewById(R.id.iv_option).performClick();
		clickPopupItem("Delete downloaded lesson");
		assertFalse(database().isLessonExist("Ordering Rice"));
		// Deleting the downloaded lesson removes its row and its saved image as well.
		assertFalse(new File(saved.getLesson_image()).exists());
	}

	@Test
	public void aCancelledChoiceIsNotQueuedAndAFailedPartLetsTheNextOneDownload() throws Exception {
		ListView list = waitForList(page(signIn(), "LessonAllFragment", "0"), 20);
		LessonDetailsActivity1 details = openLesson(list, 0);
		LessonDetailsActivity1.accessLevel = "Premium";
		details.findViewById(R.id.iv_option).performClick();
		clickPopupItem("Download lesson");
		clickDialog(R.id.cb_lq);
		// Cancelling the dialog queues nothing, so the first request seen later is the
		// high-quality one.
		clickDialog(R.id.tv_cancel);

		details.findViewById(R.id.iv_option).performClick();
		clickPopupItem("Download lesson");
		clickDialog(R.id.cb_hq);
		clickDialog(R.id.cb_dia_aud);
		clickDialog(R.id.tv_down_remo);
		waitFor(() -> LessonDetailsActivity1.myDownloadReference != 0);
		long hq = LessonDetailsActivity1.myDownloadReference;
		assertTrue(requested(details, hq).endsWith("v3-001-hq.wav"));

		// When the first part fails, the app queues the next chosen part, and the reference
		// changes to the dialogue request.
		complete(details, hq, DownloadManager.STATUS_FAILED);
		long dialogue = LessonDetailsActivity1.myDownloadReference;
		assertTrue(requested(details, dialogue).endsWith("v3-001-dialogue.wav"));
		File fetched = new File(LessonDetailsActivity1.audioPath);
		fetched.getParentFile().mkdirs();
		new FileOutputStream(fetched).close();
		complete(details, dialogue, DownloadManager.STATUS_SUCCESSFUL);

		DownloadLessonDTO saved = database().getSingleLessonList("Ordering Rice").get(0);
		// The failed part leaves its column empty, the same as the part that was never chosen.
		assertEquals("", saved.getLesson_lq());
		assertEquals("", saved.getLesson_hq());
		assertTrue(new File(saved.getLesson_dialogue()).isFile());
	}

	@Test
	public void downloadedOnlyListsTheStoredLessonsAndOpensThemOffline() throws Exception {
		// The stored row carries the full lesson JSON, so its details can be built from the
		// database alone.
		database().InsertLesson("Tea", "Newbie", "01 Mar 2026", DataLayerTest.LESSON, "/none.jpg", "About tea", "/lq.wav", "", "", "", "v3-9");
		MainActivity main = signIn();
		drawer(main, 4);
		// Drawer item 4 turns on downloaded-only mode. Both Latest and the level tab then list
		// just the stored lesson.
		assertTrue(appSession.isDownloadedOnly());
		ListView list = (ListView) page(main, "LessonAllFragment", "0").getView().findViewById(R.id.lv_lesson);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, ((ListView) page(main, "LessonAllFragment", "1").getView().findViewById(R.id.lv_lesson)).getCount());

		main.findViewById(R.id.iv_search).performClick();
		android.widget.EditText search = (android.widget.EditText) main.findViewById(R.id.et_search);
		// Upper-case TE still finds Tea, so the search over stored lessons ignores case.
		search.setText("TE");
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		list = (ListView) page(main, "LessonAllFragment", "0").getView().findViewById(R.id.lv_lesson);
		assertEquals(1, list.getAdapter().getCount());

		LessonDetailsActivity1 details = openLesson(list, 0);
		// The four tabs are built from the stored JSON.
		assertEquals(4, ((ViewPager) details.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void deleteAllAsksFirstAndEmptiesTheDownloads() throws Exception {
		MainActivity main = signIn();
		drawer(main, 2);
		// With nothing stored, drawer item 2 only says there is nothing to delete. After an insert
		// it asks to delete all, and confirming removes the row.
		assertEquals(main.getString(R.string.you_dont_have_any), dialogText(R.id.tv_content));

		database().InsertLesson("Tea", "Newbie", "01 Mar 2026", "{}", "", "", "/lq.wav", "", "", "", "v3-9");
		drawer(main, 2);
		assertEquals(main.getString(R.string.delete_all), dialogText(R.id.tv_content));
		clickDialog(R.id.tv_delete);
		assertFalse(database().isLessonExist("Tea"));
	}
}
