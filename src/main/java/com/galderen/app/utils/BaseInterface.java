package com.galderen.app.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants shared by the classes that implement it: the server's timestamp format and the date
 * format shown in the lists, for example "2026-03-01 10:00:00" shows as "01 Mar 2026".
 */
public interface BaseInterface {

	SimpleDateFormat YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	SimpleDateFormat DD_MMM_YYYY = new SimpleDateFormat("dd MMM yyyy", Locale.US);
}
