/*
 * Tests the parsing and storage layer directly, with no screens: ParsingDAO turns server text into
 * lesson, page, failure and user objects, and RegisterAdapter keeps downloaded lessons in the
 * app's database. The parsing input is lenient JSON with single-quoted strings, and each result
 * reports "1" or "-1" in its success field. The database test runs one sequence on one adapter, so
 * each later assert depends on the inserts, updates and deletes before it. deleteSingleLesson is
 * the one call the test brackets with open and close.
 */
package com.galderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galderen.app.dao.ParsingDAO;
import com.galderen.app.dto.DownloadLessonDTO;
import com.galderen.app.dto.LessonDTO;
import com.galderen.app.dto.ResultDTO;
import com.galderen.app.dto.UserDTO;
import com.galderen.app.utils.RegisterAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Reused by the download and playback tests as the stored JSON of a downloaded lesson. It
	 * holds one key and one supplementary vocabulary entry, two dialogue lines, one expansion
	 * keyed by a word, and one grammar point with a sentence and its word.
	 */
	static final String LESSON = "{'v3_id':'v3-9','title':'Tea','level':'Newbie','publication_timestamp':'2026-03-01 10:00:00',"
			+ "'vocabulary':{'key_vocab':[{'source':'茶','source_t':'茶','target':'tea'}],'sup_vocab':[{'source':'书','source_t':'書'}]},"
			+ "'dialogue':[{'speaker':'A','source':'你好'},{'speaker':'B','source':'好'}],"
			+ "'expansion':{'茶':[{'source':'喝茶'}]},"
			+ "'grammar':[{'name':'了','sentences':[{'source':'我喝了','words':[{'source':'喝'}]}]}]}";

	ParsingDAO dao = new ParsingDAO();

	@Test
	public void aLessonParsesWithAllFourSections() {
		LessonDTO lesson = dao.parseLesson(LESSON);
		assertEquals("1", lesson.getSuccess());
		assertEquals("tea", lesson.getVocabularyList1().get(0).getTarget());
		assertEquals("書", lesson.getVocabularyList2().get(0).getSource_t());
		assertEquals(2, lesson.getDialogList().size());
		assertEquals("茶", lesson.getExpansionList().get(0).getKey());
		assertEquals("喝茶", lesson.getExpansionList().get(0).getCommonList().get(0).getSource());
		assertEquals("我喝了", lesson.getGrammarList().get(0).getSentencesList().get(0).getSource());
		assertEquals("喝", lesson.getGrammarList().get(0).getSentencesList().get(0).getWordsList().get(0).getSource());
	}

	@Test
	public void aPageReadsOnlyTheKeysOfItsWindowAndOneBadLessonFailsIt() {
		// Page 1 of size 20 covers keys 20 to 39, so key 0 is skipped. Only 20 and 21 are read, in
		// that order, which puts b at index 1.
		String page = "{'20':{'title':'a'},'21':{'title':'b'},'0':{'title':'old'}}";
		ResultDTO result = dao.parseResponse(page, 1, 20);
		assertEquals("1", result.getSuccess());
		assertEquals(2, result.getLessonList().size());
		assertEquals("b", result.getLessonList().get(1).getTitle());

		// Lesson 1 has an object where dialogue should be a list. That one bad lesson makes the
		// whole page report -1 and return no lessons at all.
		ResultDTO failed = dao.parseResponse("{'0':{'title':'a'},'1':{'title':'b','dialogue':{'x':1}}}", 0, 20);
		assertEquals("-1", failed.getSuccess());
		assertTrue(failed.getLessonList().isEmpty());
	}

	@Test
	public void failuresAndUsersAreRead() {
		assertEquals("Bad token", dao.parseFailure("{\"error\":\"Bad token\",\"error_code\":\"401\"}").getMessage());
		// A JSON array and a body that is not JSON both come back as failures.
		assertEquals("-1", dao.parseFailure("[1]").getSuccess());
		assertEquals("-1", dao.parseFailure("<html>").getSuccess());

		UserDTO user = dao.parseUser("{\"access_token\":\"t\",\"user_id\":\"7\",\"name\":\"Mei\",\"email\":\"m@x\"}");
		assertEquals("1", user.getSuccess());
		assertEquals("t", user.getAccess_token());
		assertEquals("m@x", user.getEmail());
		assertEquals("-1", dao.parseUser("oops").getSuccess());
	}

	@Test
	public void downloadedLessonsAreStoredListedSearchedUpdatedAndDeleted() {
		RegisterAdapter db = new RegisterAdapter(RuntimeEnvironment.getApplication());
		db.InsertLesson("Tea Time", "Newbie", "01 Mar 2026", "{}", "/img", "intro", "/lq.mp3", "", "", "", "v3-1");
		db.InsertLesson("Train Talk", "Media", "02 Mar 2026", "{}", "/img2", "intro", "", "/hq.mp3", "", "", "v3-2");

		// A category filters the stored rows, while Latest returns every stored lesson.
		assertEquals(1, db.getLessonList("Newbie").size());
		assertEquals(2, db.getLessonList("Latest").size());
		// The query tea matches Tea Time, so case is ignored. Under Media only Train Talk is
		// searched, and it has no match.
		List<DownloadLessonDTO> found = db.getSearchLessonList("tea", "Latest");
		assertEquals(1, found.size());
		assertEquals("Tea Time", found.get(0).getLesson_name());
		assertTrue(db.getSearchLessonList("tea", "Media").isEmpty());

		// update finds the row by lesson name, while getColumnValue reads by lesson id. The other
		// audio columns stay as inserted, and an unknown id gives an empty string.
		db.update("/review.mp3", "lesson_review", "Tea Time");
		assertEquals("/review.mp3", db.getColumnValue("v3-1", "lesson_review"));
		assertEquals("/lq.mp3", db.getSingleLessonList("Tea Time").get(0).getLesson_lq());
		assertEquals("", db.getColumnValue("v3-missing", "lesson_review"));

		db.open();
		db.deleteSingleLesson("Tea Time");
		db.close();
		assertFalse(db.isLessonExist("Tea Time"));
		assertTrue(db.isLessonExist("Train Talk"));

		// Answers with no rows are empty, not the rows of the call before.
		assertEquals(1, db.getSearchLessonList("train", "Latest").size());
		assertTrue(db.getSearchLessonList("boat", "Latest").isEmpty());
		assertEquals(1, db.getSingleLessonList("Train Talk").size());
		db.deleteAll();
		assertTrue(db.getLessonList("Latest").isEmpty());
		assertTrue(db.getSingleLessonList("Train Talk").isEmpty());
	}
}
