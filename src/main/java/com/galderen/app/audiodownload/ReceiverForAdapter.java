/*
 * Handles DownloadManager completion broadcasts for lesson audio downloads. The batch being worked
 * through lives in static fields of AdapterLesson, LessonDetailsActivity1 or DownloadAdapterLesson
 * (downloadList, count, myDownloadReference, audioPath, isDownloaded, downloadManager). onReceive
 * picks the source whose myDownloadReference equals the finished id. On success it copies the file
 * into app-private storage with getCopyFile and records the new path through RegisterAdapter, then
 * advances count and enqueues the next entry, or resets the batch when the list is done. A failed
 * download drops its entry and continues the same way. downloadFile and downloadFile2 read the
 * utilities field that onReceive sets, so they only work on an instance that has already handled a
 * broadcast.
 */
package com.galderen.app.audiodownload;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galderen.app.LessonDetailsActivity1;
import com.galderen.app.adapter.AdapterLesson;
import com.galderen.app.adapter.DownloadAdapterLesson;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.RegisterAdapter;
import com.galderen.app.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * State that must last from one download to the next is kept in the static fields of the three
 * source classes; the instance fields here serve only the current onReceive call and the
 * downloadFile methods it calls.
 */
public class ReceiverForAdapter extends BroadcastReceiver implements
		BaseInterface {

	/**
	 * Null until onReceive runs on this instance; downloadFile and downloadFile2 use it for the
	 * target directory and the storage-mounted check, so calling them earlier throws and their
	 * catch swallows it with nothing enqueued.
	 */
	Utilities utilities;
	/**
	 * Assigned on each onReceive; the methods below take their own Context parameter instead of
	 * reading this field.
	 */
	Context context;
	/**
	 * The public no-argument constructor is what lets the system instantiate the receiver when a
	 * broadcast arrives.
	 */
	public ReceiverForAdapter() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The whole handler runs inside one try, so any throw (null manager, empty cursor, bad
		// list index) ends handling for this broadcast without crashing the receiver.
		try {
			this.context=context;
			utilities=new Utilities(context);
			// The id of the download that finished; -1 when the intent carries no such extra.
			long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			// The sources are checked in the order AdapterLesson, LessonDetailsActivity1,
			// DownloadAdapterLesson, and only the first whose stored reference equals the id
			// handles it.
			if (AdapterLesson.myDownloadReference == reference) {
				
				// a download started from AdapterLesson has finished
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(reference);
				// The query goes through the source's own static downloadManager; if that is null
				// this throws and the outer catch ends handling.
				Cursor c = AdapterLesson.downloadManager.query(query);
				// The result of moveToFirst is not checked; if the id has no row, getInt below
				// throws and the outer catch ends handling.
				c.moveToFirst();
				int columnIndex = c
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);
				
				// Only successful and failed statuses change anything; pending, running or paused
				// statuses fall to default and leave the batch untouched.
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					
					// audioPath holds the destination recorded when the current entry was
					// enqueued; getCopyFile returns the private copy's path, or audioPath
					// unchanged if copying throws.
					String newAudioPath=getCopyFile(context,AdapterLesson.audioPath);
					Log.i(getClass().getName(), "newAudioPath : "
							+newAudioPath);
					
					// Removal comes after the copy because DownloadManager.remove also deletes the
					// file of a completed download.
					if (AdapterLesson.downloadManager != null) {
						AdapterLesson.downloadManager.remove(reference);
					}										
									
					RegisterAdapter registerAdapter1 = new RegisterAdapter(
							context);
					registerAdapter1.open();
					// Only the first entry of a batch flagged isDownloaded inserts a lesson row;
					// every later entry, and a first entry without the flag, updates a row found
					// by lesson name, so that row must already exist. Example: parts [1, 3] with
					// isDownloaded true give InsertLesson at count 0, then an update of
					// lesson_dialogue at count 1.
					if(AdapterLesson.count==0 && AdapterLesson.isDownloaded){
						// audioPart picks which of the four audio-path arguments receives
						// newAudioPath while the other three are empty strings; part 2, for
						// example, fills the second slot.
						if (AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 1) {
									registerAdapter1.InsertLesson(AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName(), 
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonLevel(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonpublicationDate(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonJson(), 
											AdapterLesson.downloadList.get(AdapterLesson.count).getImgPath(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonIntroduction(),
											newAudioPath, "", "", "", 
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonV3_id());
									registerAdapter1.close();
								} else if (AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 2) {
									registerAdapter1.InsertLesson(AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName(), 
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonLevel(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonpublicationDate(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonJson(), 
											AdapterLesson.downloadList.get(AdapterLesson.count).getImgPath(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonIntroduction(),
											"", newAudioPath, "", "", 
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonV3_id());
									registerAdapter1.close();
								} else if(AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 3){
									registerAdapter1.InsertLesson(AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName(), 
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonLevel(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonpublicationDate(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonJson(), 
											AdapterLesson.downloadList.get(AdapterLesson.count).getImgPath(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonIntroduction(),
											"", "", newAudioPath, "",
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonV3_id());
									registerAdapter1.close();
								} else if(AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 4) {
									registerAdapter1.InsertLesson(AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName(), 
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonLevel(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonpublicationDate(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonJson(), 
											AdapterLesson.downloadList.get(AdapterLesson.count).getImgPath(),
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonIntroduction(),
											"", "", "", newAudioPath,
											AdapterLesson.downloadList.get(AdapterLesson.count).getLessonV3_id());
									registerAdapter1.close();
								} else {
									// A part outside 1 to 4 writes nothing, but the adapter is
									// still closed and count still advances below.
									registerAdapter1.close();
								}
					} else {
						// The update writes newAudioPath into the column chosen by part (1
						// lesson_lq, 2 lesson_hq, 3 lesson_dialogue, 4 review) of the row matched
						// by lesson name.
						if (AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 1) {
									registerAdapter1.update(newAudioPath,
											"lesson_lq", AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName());
									registerAdapter1.close();
								} else if (AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 2) {
									registerAdapter1.update(newAudioPath,
											"lesson_hq", AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName());
									registerAdapter1.close();
								} else if(AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 3) {
									registerAdapter1.update(newAudioPath,
											"lesson_dialogue", AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName());
									registerAdapter1.close();
								} else if(AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 4) {
									registerAdapter1.update(newAudioPath,
											"lesson_review", AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName());
									registerAdapter1.close();
								} else {
									registerAdapter1.close();
								}
					}
						
					// count moves past each entry that succeeded, whether or not anything was
					// written for it.
					AdapterLesson.count++;
					
					// count <= size - 1 means another entry remains. Example with three entries:
					// after the third success count is 3, 3 <= 2 fails, and the batch resets.
					if(AdapterLesson.count<=AdapterLesson.downloadList.size()-1){
						downloadFile(context);
						
					} else {
						// Resetting myDownloadReference to 0 stops later broadcasts from matching
						// this source, and clearing isDownloaded means the next batch inserts a
						// new row only if that flag is set again.
						AdapterLesson.count=0;
						AdapterLesson.downloadList.clear();
						AdapterLesson.audioPath="";
						AdapterLesson.myDownloadReference=0;
						AdapterLesson.isDownloaded=false;
					}
					break;
				
				// On failure count is not advanced; the entry itself is removed instead, so count
				// already points at the next one.
				case DownloadManager.STATUS_FAILED:
					if (AdapterLesson.downloadManager != null) {
						AdapterLesson.downloadManager.remove(reference);
					}
					// The failed entry leaves the queue, so the next one moves up to index count
					// and is started; a failed last entry ends the batch.
					AdapterLesson.downloadList.remove(AdapterLesson.count);
					// Example: three entries and count 1 fails; the list shrinks to two, 1 <= 1
					// holds, and the former third entry starts at index 1. If count 2 fails
					// instead, 2 <= 1 fails and the batch resets.
					if(AdapterLesson.count<=AdapterLesson.downloadList.size()-1){
						downloadFile(context);
					} else {
						AdapterLesson.count=0;
						AdapterLesson.downloadList.clear();
						AdapterLesson.audioPath="";
						AdapterLesson.myDownloadReference=0;
						AdapterLesson.isDownloaded = false;
					}
					break;
				default:
					break;
				}
				// Reached only when nothing above threw.
				c.close();
			} else if(LessonDetailsActivity1.myDownloadReference == reference){
				
				// a download started from LessonDetailsActivity1 has finished
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(reference);
				// This branch repeats the AdapterLesson flow, using LessonDetailsActivity1's
				// static manager, list, count, audioPath and flag.
				Cursor c = LessonDetailsActivity1.downloadManager.query(query);
				c.moveToFirst();
				int columnIndex = c
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);
				
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					
					String newAudioPath=getCopyFile(context,LessonDetailsActivity1.audioPath);
					Log.i(getClass().getName(), "newAudioPath : "
							+newAudioPath);
					
					if (LessonDetailsActivity1.downloadManager != null) {
						LessonDetailsActivity1.downloadManager.remove(reference);
					}										
				
					RegisterAdapter registerAdapter1 = new RegisterAdapter(
							context);
					registerAdapter1.open();
					// The same insert-first-then-update rule applies, keyed on
					// LessonDetailsActivity1.count and isDownloaded.
					if(LessonDetailsActivity1.count==0 && LessonDetailsActivity1.isDownloaded){
						if (LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getAudioPart() == 1) {
									registerAdapter1.InsertLesson(LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonName(), 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonLevel(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonpublicationDate(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonJson(), 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getImgPath(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonIntroduction(),
											newAudioPath, "", "", "", 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonV3_id());
									registerAdapter1.close();
								} else if (LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getAudioPart() == 2) {
									registerAdapter1.InsertLesson(LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonName(), 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonLevel(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonpublicationDate(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonJson(), 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getImgPath(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonIntroduction(),
											"", newAudioPath, "", "", 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonV3_id());
									registerAdapter1.close();
								} else if(LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getAudioPart() == 3){
									registerAdapter1.InsertLesson(LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonName(), 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonLevel(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonpublicationDate(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonJson(), 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getImgPath(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonIntroduction(),
											"", "", newAudioPath, "",
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonV3_id());
									registerAdapter1.close();
								} else if(LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getAudioPart() == 4) {
									registerAdapter1.InsertLesson(LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonName(), 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonLevel(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonpublicationDate(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonJson(), 
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getImgPath(),
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonIntroduction(),
											"", "", "", newAudioPath,
											LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonV3_id());
									registerAdapter1.close();
								} else {
									registerAdapter1.close();
								}
					} else {
						if (LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getAudioPart() == 1) {
									registerAdapter1.update(newAudioPath,
											"lesson_lq", LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonName());
									registerAdapter1.close();
								} else if (LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getAudioPart() == 2) {
									registerAdapter1.update(newAudioPath,
											"lesson_hq", LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonName());
									registerAdapter1.close();
								} else if(LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getAudioPart() == 3) {
									registerAdapter1.update(newAudioPath,
											"lesson_dialogue", LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonName());
									registerAdapter1.close();
								} else if(LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getAudioPart() == 4) {
									registerAdapter1.update(newAudioPath,
											"lesson_review", LessonDetailsActivity1.downloadList.get(LessonDetailsActivity1.count).getLessonName());
									registerAdapter1.close();
								} else {
									registerAdapter1.close();
								}
					}
						
					LessonDetailsActivity1.count++;
					
					if(LessonDetailsActivity1.count<=LessonDetailsActivity1.downloadList.size()-1){
						// The next entry is enqueued through a new LessonDetailsActivity1
						// instance's downloadFile rather than through a method of this receiver.
						LessonDetailsActivity1 lessonDetailsActivity = new LessonDetailsActivity1();
						lessonDetailsActivity.downloadFile(context);
						
					} else {
						LessonDetailsActivity1.count=0;
						LessonDetailsActivity1.downloadList.clear();
						LessonDetailsActivity1.audioPath="";
						LessonDetailsActivity1.myDownloadReference=0;
						LessonDetailsActivity1.isDownloaded = false;				
					}
					break;
				
				case DownloadManager.STATUS_FAILED:
					if (LessonDetailsActivity1.downloadManager != null) {
						LessonDetailsActivity1.downloadManager.remove(reference);
					}
					// The failed entry leaves the queue, so the next one moves up to index count
					// and is started; a failed last entry ends the batch.
					LessonDetailsActivity1.downloadList.remove(LessonDetailsActivity1.count);
					if(LessonDetailsActivity1.count<=LessonDetailsActivity1.downloadList.size()-1){
						// After a failure the following entry, now at the same index, is likewise
						// started through a new LessonDetailsActivity1 instance.
						new LessonDetailsActivity1().downloadFile(context);
					} else {
						LessonDetailsActivity1.count=0;
						LessonDetailsActivity1.downloadList.clear();
						LessonDetailsActivity1.audioPath="";
						LessonDetailsActivity1.myDownloadReference=0;
						LessonDetailsActivity1.isDownloaded = false;
					}
					break;
				default:
					break;
				}
				c.close();
			} else if(DownloadAdapterLesson.myDownloadReference == reference) {
				
				// a download started from DownloadAdapterLesson has finished
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(reference);
				// This branch repeats the flow for DownloadAdapterLesson, and it continues the
				// batch with downloadFile2.
				Cursor c = DownloadAdapterLesson.downloadManager.query(query);
				c.moveToFirst();
				int columnIndex = c
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);
				
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					
					String newAudioPath=getCopyFile(context,DownloadAdapterLesson.audioPath);
					Log.i(getClass().getName(), "newAudioPath : "
							+newAudioPath);
					
					if (DownloadAdapterLesson.downloadManager != null) {
						DownloadAdapterLesson.downloadManager.remove(reference);
					}										
				
					RegisterAdapter registerAdapter1 = new RegisterAdapter(
							context);
					registerAdapter1.open();
					// The insert-then-update rule is the same, keyed on
					// DownloadAdapterLesson.count and isDownloaded.
					if(DownloadAdapterLesson.count==0 && DownloadAdapterLesson.isDownloaded){
						if (DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 1) {
									registerAdapter1.InsertLesson(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName(), 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonLevel(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonpublicationDate(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonJson(), 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getImgPath(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonIntroduction(),
											newAudioPath, "", "", "", 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonV3_id());
									registerAdapter1.close();
								} else if (DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 2) {
									registerAdapter1.InsertLesson(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName(), 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonLevel(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonpublicationDate(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonJson(), 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getImgPath(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonIntroduction(),
											"", newAudioPath, "", "", 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonV3_id());
									registerAdapter1.close();
								} else if(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 3){
									registerAdapter1.InsertLesson(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName(), 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonLevel(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonpublicationDate(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonJson(), 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getImgPath(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonIntroduction(),
											"", "", newAudioPath, "",
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonV3_id());
									registerAdapter1.close();
								} else if(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 4) {
									registerAdapter1.InsertLesson(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName(), 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonLevel(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonpublicationDate(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonJson(), 
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getImgPath(),
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonIntroduction(),
											"", "", "", newAudioPath,
											DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonV3_id());
									registerAdapter1.close();
								} else {
									registerAdapter1.close();
								}
					} else {
						if (DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 1) {
									registerAdapter1.update(newAudioPath,
											"lesson_lq", DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName());
									registerAdapter1.close();
								} else if (DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 2) {
									registerAdapter1.update(newAudioPath,
											"lesson_hq", DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName());
									registerAdapter1.close();
								} else if(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 3) {
									registerAdapter1.update(newAudioPath,
											"lesson_dialogue", DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName());
									registerAdapter1.close();
								} else if(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 4) {
									registerAdapter1.update(newAudioPath,
											"lesson_review", DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName());
									registerAdapter1.close();
								} else {
									registerAdapter1.close();
								}
					}
						
					DownloadAdapterLesson.count++;
					
					if(DownloadAdapterLesson.count<=DownloadAdapterLesson.downloadList.size()-1){
						// downloadFile2 reads DownloadAdapterLesson's list at the count just
						// advanced and stores the new reference there.
						downloadFile2(context);
						
					} else {
						DownloadAdapterLesson.count=0;
						DownloadAdapterLesson.downloadList.clear();
						DownloadAdapterLesson.audioPath="";
						DownloadAdapterLesson.myDownloadReference=0;
						DownloadAdapterLesson.isDownloaded = false;				
					}
					break;
				
				case DownloadManager.STATUS_FAILED:
					if (DownloadAdapterLesson.downloadManager != null) {
						DownloadAdapterLesson.downloadManager.remove(reference);
					}
					// The failed entry leaves the queue, so the next one moves up to index count
					// and is started; a failed last entry ends the batch.
					DownloadAdapterLesson.downloadList.remove(DownloadAdapterLesson.count);
					if(DownloadAdapterLesson.count<=DownloadAdapterLesson.downloadList.size()-1){
						// After the failed entry's removal, the entry now at count is the one
						// started.
						downloadFile2(context);
					} else {
						DownloadAdapterLesson.count=0;
						DownloadAdapterLesson.downloadList.clear();
						DownloadAdapterLesson.audioPath="";
						DownloadAdapterLesson.myDownloadReference=0;
						DownloadAdapterLesson.isDownloaded = false;
					}
					break;
				default:
					break;
				}
				c.close();
			} else {

				// An id that matches none of the three stored references is removed through the
				// system DownloadManager from this context, not through any source's static
				// manager.
				String serviceString = Context.DOWNLOAD_SERVICE;
				DownloadManager downloadmanager;
				downloadmanager = (DownloadManager) context
						.getSystemService(serviceString);
				downloadmanager.remove(reference);

			}
		
		}catch(Error e){
			// Errors and exceptions are only printed, so the receiver returns normally and the
			// batch fields stay as they were when the throw happened.
			e.printStackTrace();
			
		}catch(Exception e){
			e.printStackTrace();
			
		}
	}
	
	//method to initialize download manager
		public void downloadFile(Context context){
			
			// Enqueues the entry at AdapterLesson.count and stores its expected path in audioPath
			// and its id in myDownloadReference, which is what lets onReceive recognise the
			// completion. It needs utilities set, so onReceive must have run on this instance
			// first.
			try {

				// An empty list enqueues nothing and only resets the batch fields.
				if (AdapterLesson.downloadList.size() > 0) {

					String notiTitle = "";
					// The title suffix follows the part, so a lesson named "L5" with part 2 gets
					// "L5-Full Lesson-HQ"; a part outside 1 to 4 keeps an empty title.
					if (AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 1) {
						notiTitle = AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName()
								+ "-Full Lesson-LQ";
					} else if (AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 2) {
						notiTitle = AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName()
								+ "-Full Lesson-HQ";
					} else if (AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 3) {
						notiTitle = AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName()
								+ "-Dialogue";
					} else if (AdapterLesson.downloadList.get(AdapterLesson.count).getAudioPart() == 4) {
						notiTitle = AdapterLesson.downloadList.get(AdapterLesson.count).getLessonName()
								+ "-Vocabulary Review";
					}
					
					// The same download URL also gives the file name, through getFileName, so the
					// request and audioPath refer to one name.
					Uri Download_Uri = Uri
							.parse(AdapterLesson.downloadList.get(AdapterLesson.count).getDownloadUrl());
					DownloadManager.Request request = new DownloadManager.Request(
							Download_Uri);

					// Set the title of this download, to be displayed in
					// notifications (if enabled).
					request.setDescription("Download in progress..").setTitle(
							notiTitle);
					 
					String directory=utilities.getFileDirectory("/GaldeRen/Media/Audio");
					String filename=getFileName(AdapterLesson.downloadList.get(AdapterLesson.count).getDownloadUrl());
					// onReceive later passes this path to getCopyFile, so it has to name the file
					// this request writes.
					AdapterLesson.audioPath=directory+"/"+filename;
					// When storage is mounted the file goes to the public external directory;
					// otherwise it goes to the app's external files directory under the same
					// subpath and name.
					if(utilities.isMediaMounted()){
						request.setDestinationInExternalPublicDir("/GaldeRen/Media/Audio",filename);
					}else{
						request.setDestinationInExternalFilesDir(context, "/GaldeRen/Media/Audio",filename);
						}
					
					request.setVisibleInDownloadsUi(true);
					// Both mobile and Wi-Fi networks are allowed for the transfer.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI);
					// Enqueue a new download and save the referenceId
					AdapterLesson.myDownloadReference = AdapterLesson.downloadManager
							.enqueue(request);
					
				} else {
					
					// The empty case installs a new list and zeroes count and audioPath, but
					// leaves myDownloadReference as it was.
					AdapterLesson.downloadList = new ArrayList<>();
					AdapterLesson.count = 0;
					AdapterLesson.audioPath = "";
				}
														
			} catch (Error e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}
		
		}
		
		//method to initialize download manager
		public void downloadFile2(Context context){
			
			// Mirrors downloadFile for DownloadAdapterLesson: it picks the title by part, records
			// audioPath, and stores the enqueued id in DownloadAdapterLesson.myDownloadReference.
			// It also depends on utilities already being set.
			try {			

				if (DownloadAdapterLesson.downloadList.size() > 0) {

					String notiTitle = "";
					// The title suffixes here match those in downloadFile, and a part outside 1 to
					// 4 leaves the title empty.
					if (DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 1) {
						notiTitle = DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName()
								+ "-Full Lesson-LQ";
					} else if (DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 2) {
						notiTitle = DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName()
								+ "-Full Lesson-HQ";
					} else if (DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 3) {
						notiTitle = DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName()
								+ "-Dialogue";
					} else if (DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getAudioPart() == 4) {
						notiTitle = DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getLessonName()
								+ "-Vocabulary Review";
					}
					
					Uri Download_Uri = Uri
							.parse(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getDownloadUrl());
					DownloadManager.Request request = new DownloadManager.Request(
							Download_Uri);

					// Set the title of this download, to be displayed in
					// notifications (if enabled).
					request.setDescription("Download in progress..").setTitle(
							notiTitle);
					 
					String directory=utilities.getFileDirectory("/GaldeRen/Media/Audio");
					String filename=getFileName(DownloadAdapterLesson.downloadList.get(DownloadAdapterLesson.count).getDownloadUrl());
					// This is the path onReceive hands to getCopyFile once the
					// DownloadAdapterLesson entry completes.
					DownloadAdapterLesson.audioPath=directory+"/"+filename;
					if(utilities.isMediaMounted()){
						request.setDestinationInExternalPublicDir("/GaldeRen/Media/Audio",filename);
					}else{
						request.setDestinationInExternalFilesDir(context, "/GaldeRen/Media/Audio",filename);
						}
					
					request.setVisibleInDownloadsUi(true);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI);
					// Enqueue a new download and save the referenceId
					DownloadAdapterLesson.myDownloadReference = DownloadAdapterLesson.downloadManager
							.enqueue(request);
				
				} else {
					
					// As in downloadFile, the empty case does not touch myDownloadReference.
					DownloadAdapterLesson.downloadList = new ArrayList<>();
					DownloadAdapterLesson.count = 0;
					DownloadAdapterLesson.audioPath = "";
				}
														
			} catch (Error e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}
		
		}
		
		/**
		 * Returns everything after the last slash. For example "a/b/part1.mp3" gives "part1.mp3",
		 * and a string without a slash is returned whole because lastIndexOf gives -1, plus 1 is
		 * 0. A null path throws.
		 */
		public static String getFileName(String path) {
			
			return path.substring(path.lastIndexOf("/") + 1);
			
		}
		
		// copies the downloaded file into internal storage, deletes the original
		// and returns the new path (or the old one if copying failed)
		String getCopyFile(Context c,String path) {
			
	        // The copy is written under getFilesDir with the original file name. openFileOutput
	        // with MODE_PRIVATE writes to that same directory, so newFile's path names the written
	        // file, and an existing file of that name is replaced.
	        try {

	            File oldFile = new File(path);
	            File newFile = new File(c.getFilesDir(), oldFile.getName());

	            InputStream in = new FileInputStream(path);

	            OutputStream out = c.openFileOutput(newFile.getName(), Context.MODE_PRIVATE);

	            // Transfer bytes from in to out
	            byte[] buf = new byte[1024];
	            int len;
	            // Each read fills up to 1024 bytes; only the len bytes actually read are written,
	            // so the last, shorter chunk is copied exactly, and read returning -1 ends the
	            // loop.
	            while ((len = in.read(buf)) != -1) {
	                out.write(buf, 0, len);
	            }

	            in.close();
	            out.flush();
	            out.close();

	            // The source is deleted only after the copy is flushed and closed, and only if it
	            // is a regular file.
	            if(oldFile != null && oldFile.isFile()) {
	            oldFile.delete();
	            }
	            
	            // The returned path switches to the private copy only when every step above
	            // completed; any throw leaves the caller's original path.
	            path = newFile.getPath();

	        } catch (Exception e) {
	            e.printStackTrace();
	        }catch (Error e) {
	            e.printStackTrace();
	        }
	        // Callers store this value in the database, so on a failed copy the recorded path is
	        // still the download location.
	        return path;
	    }

}
