/*
 * Opens lessons from the Latest tab and checks the details screen: the header, the four section
 * tabs, reopening from the session cache, and the date fallback. It also checks font size and
 * traditional characters, and the Premium gate on audio and downloads. Rows are read by building
 * them through the list's adapter, and settings are changed through drawer items before the lesson
 * is opened.
 */
package com.galderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class LessonDetailsTest extends AppTest {

	/** Signs in and opens the lesson at this row of the Latest tab. */
	LessonDetailsActivity1 open(int row) throws Exception {
		return openLesson(waitForList(page(signIn(), "LessonAllFragment", "0"), 20), row);
	}

	/** The first text of the vocabulary tab's row at this position. */
	static TextView vocabulary(LessonDetailsActivity1 details, int row) {
		ListView list = (ListView) details.findViewById(R.id.lv_lesson_details);
		// The list's adapter counts header views first, so the row index is shifted by their
		// number.
		return (TextView) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_1);
	}

	@Test
	public void aLessonShowsItsHeaderAndFourSectionsAndIsCached() throws Exception {
		LessonDetailsActivity1 details = open(1);
		assertEquals("Saying Thank You", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("27 Dec 2026", ((TextView) details.findViewById(R.id.tv_date)).getText().toString());
		PagerAdapter tabs = ((ViewPager) details.findViewById(R.id.viewpager)).getAdapter();
		assertEquals(4, tabs.getCount());
		assertEquals("VOCABULARY", tabs.getPageTitle(0));
		assertEquals("GRAMMAR", tabs.getPageTitle(3));
		assertEquals("书", vocabulary(details, 0).getText().toString());
		// Opening a lesson stores its parsed JSON in the session. Here that is the second row's
		// lesson, with id v3-002.
		assertEquals("v3-002", appSession.getJsonList().get(0).getV3_id());

		// Opened again, the lesson comes from the session's cache at once.
		details = org.robolectric.Robolectric.buildActivity(LessonDetailsActivity1.class).setup().get();
		assertNotNull(((ViewPager) details.findViewById(R.id.viewpager)).getAdapter());
		assertEquals(1, appSession.getJsonList().size());
	}

	@Test
	public void aLessonWithoutADateShowsNotAvailableAndItsHeaderStillFades() throws Exception {
		ListView list = waitForList(page(signIn(), "LessonAllFragment", "0"), 20);
		((com.galderen.app.dto.LessonDTO) list.getAdapter().getItem(0)).setPublication_timestamp(null);
		LessonDetailsActivity1 details = openLesson(list, 0);
		ListView words = (ListView) details.findViewById(R.id.lv_lesson_details);
		// Calling onScroll directly runs the header fade with that null date. The test passes only
		// if the fade does not throw and the date reads N/A.
		details.onScroll(words, 0, 1, words.getCount(), 0);
		assertEquals("N/A", ((TextView) details.findViewById(R.id.tv_date)).getText().toString());
	}

	@Test
	public void fontSizeAndTraditionalCharactersChangeTheLessonText() throws Exception {
		MainActivity main = signIn();
		// Drawer item 3 turns traditional characters on, and item 1 opens the font size dialog of
		// eight sizes. Its fifth entry, position 4, sets 20.
		drawer(main, 3);
		assertTrue(appSession.isTraditionalCharacters());
		drawer(main, 1);
		ListView sizes = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_font_size);
		assertEquals(8, sizes.getCount());
		sizes.performItemClick(null, 4, 4);
		assertEquals(20, appSession.getFontSize());

		ListView list = waitForList(page(main, "LessonAllFragment", "0"), 20);
		LessonDetailsActivity1 details = openLesson(list, 1);
		TextView word = vocabulary(details, 0);
		assertEquals("書", word.getText().toString());
		// getTextSize is in pixels, so 20 scaled points becomes 20 times the display's
		// scaledDensity.
		assertEquals(20 * details.getResources().getDisplayMetrics().scaledDensity, word.getTextSize(), 0.01);
	}

	@Test
	public void playingAndDownloadingNeedPremium() throws Exception {
		// Without Premium, playing the lesson, playing a vocabulary row's audio and choosing
		// download each stop at an upgrade message.
		LessonDetailsActivity1 details = open(0);
		details.findViewById(R.id.fab_lesson).performClick();
		assertEquals(details.getString(R.string.upgrade_now), dialogText(R.id.tv_ok));

		ListView list = (ListView) details.findViewById(R.id.lv_lesson_details);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.iv_play).performClick();
		assertTrue(dialogText(R.id.tv_message).contains("Premium"));

		details.findViewById(R.id.iv_option).performClick();
		clickPopupItem("Download lesson");
		assertTrue(dialogText(R.id.tv_message).contains("Premium"));
	}
}
