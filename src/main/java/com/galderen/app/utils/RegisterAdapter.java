/*
 * Stores downloaded lessons in a SQLite LESSON table, reached through DataBaseHelper with a fixed
 * file name and version. Nearly every method opens the database itself, does its read or write,
 * and closes it again, so callers don't call open() first; deleteSingleLesson is the exception and
 * uses db as it stands. The read methods load every row and filter by category or name in Java
 * with equals, then build a DownloadLessonDTO from all twelve columns in one fixed order. The list
 * results live in the lessonList and SingleLessonList fields and are replaced on each call.
 */
package com.galderen.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galderen.app.R;
import com.galderen.app.dto.DownloadLessonDTO;

import java.util.ArrayList;
import java.util.List;

public class RegisterAdapter {
	/**
	 * File name given to DataBaseHelper; every adapter instance opens this same database file.
	 */
	static final String DATABASE_NAME = "GaldeRen.db";
	/**
	 * Schema version given to DataBaseHelper together with the name.
	 */
	static final int DATABASE_VERSION = 5;

	/**
	 * IF NOT EXISTS makes running this again harmless on an existing table. The column names here
	 * must match the literal names used by the queries, update and insert below, because
	 * getColumnIndex returns -1 for an unknown name and getString(-1) then throws.
	 */
	static final String DATABASE_LESSON = "CREATE TABLE IF NOT EXISTS LESSON"
			+ "(" + "ID integer primary key autoincrement,"
			+ "lesson_name text, lesson_category text, publication_date text, lesson_json text, lesson_image text, lesson_introduction text,"
			+ "lesson_lq text," + "lesson_hq text,"
			+ "lesson_dialogue text," + "lesson_review text,"
			+ "lessonV3_id text); ";

	// Variable to hold the database instance
	public SQLiteDatabase db;

	// Context of the application using the database.
	private final Context context;

	// Database open/upgrade helper
	private DataBaseHelper dbHelper;

	/**
	 * Only builds the helper; no connection exists until open() runs.
	 */
	public RegisterAdapter(Context _context) {
		context = _context;
		dbHelper = new DataBaseHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * Stores a writable handle in db and returns this, so calls can be chained as new
	 * RegisterAdapter(ctx).open().
	 */
	public RegisterAdapter open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the handle held in db; the methods below call this themselves after each operation.
	 */
	public void close() {
		db.close();
	}

	/**
	 * Returns db as it stands: null before any open(), and a closed handle after any method that
	 * has called close().
	 */
	public SQLiteDatabase getDatabaseInstance() {
		return db;
	}

	/**
	 * Result buffers for the list methods. Each call assigns a fresh list, so a list returned
	 * earlier is not changed by a later call.
	 */
	List<DownloadLessonDTO> lessonList = new ArrayList<DownloadLessonDTO>();
	List<DownloadLessonDTO> SingleLessonList = new ArrayList<DownloadLessonDTO>();

	/**
	 * Keeps the rows whose lesson_category equals category; when category equals the latest string
	 * resource, every row is kept whatever its category. Example: rows in categories A, B, A with
	 * category A give two DTOs in cursor order. category must not be null, because equals is
	 * called on it.
	 */
	public List<DownloadLessonDTO> getLessonList(String category) {
		open();
		// Each call starts from an empty list, so no rows give an empty answer.
		lessonList = new ArrayList<DownloadLessonDTO>();
		// This local handle shadows the db field; close() at the end closes the field that open()
		// set.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM LESSON", null);
		int count = c.getCount();

		if (count > 0) {
			lessonList = new ArrayList<DownloadLessonDTO>();
			if (count > 0) {
				c.isFirst();
				// The cursor starts before the first row, so moveToNext visits each row once,
				// beginning with row 0.
				while (c.moveToNext()) {
					if (c.getString(c.getColumnIndex("lesson_category"))
							.equals(category)) {

						lessonList.add(new DownloadLessonDTO(c.getString(c
								.getColumnIndex("ID")), c.getString(c
								.getColumnIndex("lesson_name")), c.getString(c
								.getColumnIndex("lesson_category")), c
								.getString(c.getColumnIndex("publication_date")), c
								.getString(c.getColumnIndex("lesson_json")), c
								.getString(c.getColumnIndex("lesson_image")),
								c.getString(c
										.getColumnIndex("lesson_introduction")), c
										.getString(c
												.getColumnIndex("lesson_lq")), c
										.getString(c
												.getColumnIndex("lesson_hq")), c
										.getString(c
												.getColumnIndex("lesson_dialogue")), c
										.getString(c
												.getColumnIndex("lesson_review")), c
										.getString(c
												.getColumnIndex("lessonV3_id"))));

					}
					// This check is independent of the category match above; with the latest
					// string, every row is added here.
					if(category.equals(context.getResources().getString(R.string.latest))){
						lessonList.add(new DownloadLessonDTO(c.getString(c
								.getColumnIndex("ID")), c.getString(c
								.getColumnIndex("lesson_name")), c.getString(c
								.getColumnIndex("lesson_category")), c
								.getString(c.getColumnIndex("publication_date")), c
								.getString(c.getColumnIndex("lesson_json")), c
								.getString(c.getColumnIndex("lesson_image")),
								c.getString(c
										.getColumnIndex("lesson_introduction")), c
										.getString(c
												.getColumnIndex("lesson_lq")), c
										.getString(c
												.getColumnIndex("lesson_hq")), c
										.getString(c
												.getColumnIndex("lesson_dialogue")), c
										.getString(c
												.getColumnIndex("lesson_review")), c
										.getString(c
												.getColumnIndex("lessonV3_id"))));
					}
					c.isAfterLast();

				}
			} else {
				lessonList = new ArrayList<DownloadLessonDTO>();
			}
		}
		// The cursor is closed before the database so no open cursor outlives the connection.
		c.close();
		close();
		return lessonList;
	}
	
	/**
	 * Works like getLessonList but only over rows whose lesson_name contains word: the LIKE runs
	 * in SQL and the category filter runs in Java. Example: word "cat" becomes "%cat%" and matches
	 * a name such as "Concatenate", since SQLite LIKE ignores ASCII case; a % or _ inside word
	 * still acts as a wildcard.
	 */
	public List<DownloadLessonDTO> getSearchLessonList(String word, String category) {
		open();
		// Each call starts from an empty list, so no rows give an empty answer.
		lessonList = new ArrayList<DownloadLessonDTO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The search word is bound as an argument instead of being concatenated into the SQL
		Cursor c = db.rawQuery("SELECT * FROM LESSON WHERE lesson_name like ?",
				new String[] { "%" + word + "%" });
		
		int count = c.getCount();

		if (count > 0) {
			lessonList = new ArrayList<DownloadLessonDTO>();
			if (count > 0) {
				c.isFirst();
				while (c.moveToNext()) {
					if (c.getString(c.getColumnIndex("lesson_category"))
							.equals(category)) {

						lessonList.add(new DownloadLessonDTO(c.getString(c
								.getColumnIndex("ID")), c.getString(c
								.getColumnIndex("lesson_name")), c.getString(c
								.getColumnIndex("lesson_category")), c
								.getString(c.getColumnIndex("publication_date")), c
								.getString(c.getColumnIndex("lesson_json")), c
								.getString(c.getColumnIndex("lesson_image")),
								c.getString(c
										.getColumnIndex("lesson_introduction")), c
										.getString(c
												.getColumnIndex("lesson_lq")), c
										.getString(c
												.getColumnIndex("lesson_hq")), c
										.getString(c
												.getColumnIndex("lesson_dialogue")), c
										.getString(c
												.getColumnIndex("lesson_review")), c
										.getString(c
												.getColumnIndex("lessonV3_id"))));

					}
					// As in getLessonList, the latest string adds every matched row regardless of
					// its category.
					if(category.equals(context.getResources().getString(R.string.latest))){
						lessonList.add(new DownloadLessonDTO(c.getString(c
								.getColumnIndex("ID")), c.getString(c
								.getColumnIndex("lesson_name")), c.getString(c
								.getColumnIndex("lesson_category")), c
								.getString(c.getColumnIndex("publication_date")), c
								.getString(c.getColumnIndex("lesson_json")), c
								.getString(c.getColumnIndex("lesson_image")),
								c.getString(c
										.getColumnIndex("lesson_introduction")), c
										.getString(c
												.getColumnIndex("lesson_lq")), c
										.getString(c
												.getColumnIndex("lesson_hq")), c
										.getString(c
												.getColumnIndex("lesson_dialogue")), c
										.getString(c
												.getColumnIndex("lesson_review")), c
										.getString(c
												.getColumnIndex("lessonV3_id"))));
					}
					c.isAfterLast();

				}
			} else {
				lessonList = new ArrayList<DownloadLessonDTO>();
			}
		}
		c.close();
		close();
		return lessonList;
	}

	/**
	 * Returns every row whose lesson_name equals lessonName exactly and case-sensitively;
	 * duplicate names give several entries and no match gives an empty list.
	 */
	public List<DownloadLessonDTO> getSingleLessonList(String lessonName) {
		open();
		// Each call starts from an empty list, so no rows give an empty answer.
		SingleLessonList = new ArrayList<DownloadLessonDTO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM LESSON", null);
		int count = c.getCount();

		if (count > 0) {
			SingleLessonList = new ArrayList<DownloadLessonDTO>();
			if (count > 0) {
				c.isFirst();
				while (c.moveToNext()) {
					if (c.getString(c.getColumnIndex("lesson_name"))
							.equals(lessonName)) {

						SingleLessonList.add(new DownloadLessonDTO(c.getString(c
								.getColumnIndex("ID")), c.getString(c
								.getColumnIndex("lesson_name")), c.getString(c
								.getColumnIndex("lesson_category")), c
								.getString(c.getColumnIndex("publication_date")), c
								.getString(c.getColumnIndex("lesson_json")), c
								.getString(c.getColumnIndex("lesson_image")),
								c.getString(c
										.getColumnIndex("lesson_introduction")), c
										.getString(c
												.getColumnIndex("lesson_lq")), c
										.getString(c
												.getColumnIndex("lesson_hq")), c
										.getString(c
												.getColumnIndex("lesson_dialogue")), c
										.getString(c
												.getColumnIndex("lesson_review")), c
										.getString(c
												.getColumnIndex("lessonV3_id"))));

					}
					c.isAfterLast();
				}
			} else {
				SingleLessonList = new ArrayList<DownloadLessonDTO>();
			}
		}
		c.close();
		close();
		return SingleLessonList;
	}

	/**
	 * Same full scan as getSingleLessonList, but it stops at the first name match.
	 */
	public boolean isLessonExist(String lessonName) {
		open();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM LESSON", null);
		int count = c.getCount();

		if (count > 0) {
			c.isFirst();
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("lesson_name"))
						.equals(lessonName)) {
					// The early return has to close the cursor and database itself, because the
					// cleanup after the loop is skipped.
					c.close();
					close();
					return true;
				}
				c.isAfterLast();

			}
		}
		c.close();
		close();
		return false;
	}

	/**
	 * Counts rows by loading every row of tableName into a cursor. tableName is concatenated into
	 * the SQL, so it must be an existing table name.
	 */
	public int getAllData(String tableName) {
		open();
		int count;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + tableName, null);

		count = c.getCount();

		c.close();
		close();
		return count;
	}

	// ---- deletes all downloaded lessons ----
	public void deleteAll() {
		// Opens for a writable handle and removes every LESSON row while keeping the table itself.
		open();
		db.execSQL("delete from LESSON");
		close();
		// Toast.makeText needs a thread with a Looper, such as the main thread, so this method
		// should be called from one.
		Toast.makeText(context, "Deleted all downloaded materials",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets one column to value on every row with that lesson_name. column is used as a
	 * ContentValues key, so it must be a LESSON column name; the count of changed rows is
	 * discarded.
	 */
	public void update(String value, String column, String lesson_name) {
		open();
		// Reassigns db with a writable handle after open() has already set one.
		db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		db.update("LESSON", cv, "lesson_name = ?",
				new String[] { lesson_name });
		// Closes through the field directly rather than through close(); the effect is the same.
		db.close();
	}

	/**
	 * Does not open or close anything; it depends on the caller having left db open. Any exception
	 * is printed and swallowed, so the caller gets no sign of failure.
	 */
	public void deleteSingleLesson(String lessonName) {
		try {
			db.delete("LESSON", "lesson_name= ? ", new String[] { lessonName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one row with all eleven data columns, and ID is filled by autoincrement. Nothing
	 * here stops two rows sharing a lesson_name; isLessonExist can be checked first.
	 */
	public void InsertLesson(String LessonName, String lessonCategory,
			String publicationDate, String LessonJson, String LessonImage,
			String LessonIntroduction, String Lesson_lq, String Lesson_hq,
			String Lesson_dialogue, String Lesson_review, String lessonV3_id) {
		open();
		ContentValues newValues = new ContentValues();
		// Assign values for each Column.
		newValues.put("lesson_name", LessonName);
		newValues.put("lesson_category", lessonCategory);
		newValues.put("publication_date", publicationDate);
		newValues.put("lesson_json", LessonJson);
		newValues.put("lesson_image", LessonImage);
		newValues.put("lesson_introduction", LessonIntroduction);
		newValues.put("lesson_lq", Lesson_lq);
		newValues.put("lesson_hq", Lesson_hq);
		newValues.put("lesson_dialogue", Lesson_dialogue);
		newValues.put("lesson_review", Lesson_review);
		newValues.put("lessonV3_id", lessonV3_id);
		// insert returns the new row ID, or -1 on failure; that value is ignored here.
		db.insert("LESSON", null, newValues);
		close();
	}
	
	/**
	 * <p>To get appropriate column value from table in sqlite DB.
	 * @param v3Id {v3Id will be used to search the record in table which has the same v3_id}
	 * @param columnName {column name of table from which you want to get value}
	 * @return columnValue
	 */
	public String getColumnValue(String v3Id, String columnName){
		// "" is returned when no row matches, and also when anything throws.
		String columnValue = "";
		try{
		open();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Fetches only the requested column, filtered on lessonV3_id with the id bound as an
		// argument.
		Cursor c = db.query("LESSON", new String [] {columnName}, "lessonV3_id= ? ",
				new String[] { v3Id }, null, null, null);
		
		if(c != null){
			if(c.getCount() > 0){
				// If several rows share the id, only the first row's value is returned.
				c.moveToFirst();
				columnValue = c.getString(c.getColumnIndex(columnName));
			}
			c.close();
		}
		close();
		return columnValue;
		}catch(Exception e){
			e.printStackTrace();
		} catch(Error er){
			// Because Error is caught as well, even failures such as running out of memory fall
			// through to the default "".
			er.printStackTrace();
		}
		return columnValue;
	}

}
