package com.galderen.app;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's download manager as Robolectric keeps it, with the cursor moves and the local file
 * name that the app reads and Robolectric's cursor lacks, and ids that start at 1 as a device's do.
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager extends ShadowDownloadManager {

	@Implementation
	@Override
	protected long enqueue(DownloadManager.Request request) {
		long id = super.enqueue(request);
		if (id == 0) {
			remove(0);
			id = super.enqueue(request);
		}
		return id;
	}

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		return new CursorWrapper(super.query(query)) {
			int position = -1;

			@Override
			public boolean moveToFirst() {
				position = 0;
				return super.moveToFirst();
			}

			@Override
			public boolean moveToNext() {
				position++;
				return super.moveToNext();
			}

			@Override
			public boolean isAfterLast() {
				return position >= getCount();
			}

			@Override
			public String getString(int column) {
				if (column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)) {
					return Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
				}
				return super.getString(column);
			}
		};
	}
}
