package com.galderen.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device helpers: network state, external storage and the installed package's version.
 */
public class Utilities {

	private Context context;

	public Utilities(Context context) {
		this.context = context;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public boolean isMediaMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The folder that DownloadManager writes to for this sub folder: the public external folder
	 * when media is mounted, otherwise this app's external files folder.
	 */
	public String getFileDirectory(String subFolder) {
		File directory;
		if (isMediaMounted()) {
			directory = Environment.getExternalStoragePublicDirectory(subFolder);
		} else {
			directory = context.getExternalFilesDir(subFolder);
		}
		return directory.getPath();
	}

	public String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * When the installed package was built: the time of its package file.
	 */
	public String getBuildDateTime() {
		File packageFile = new File(context.getApplicationInfo().sourceDir);
		return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new Date(packageFile.lastModified()));
	}
}
