/*
 * Reads the recording settings from the default shared preferences; every switch counts as on
 * until it is set.
 */
package com.telrovik.calls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesUtils {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getAllowRecord(Context context) {
		return getPreferences(context).getBoolean("allow_record", true);
	}

	public static boolean getRecordInCallEnable(Context context) {
		return getPreferences(context).getBoolean("record_incoming", true);
	}

	public static boolean getRecordOutCallEnable(Context context) {
		return getPreferences(context).getBoolean("record_outgoing", true);
	}

	/**
	 * Kept as a string index, as a list preference saves it: unset gives 0, "4" gives 4, and text
	 * that is not a number throws NumberFormatException.
	 */
	public static int getFileExtension(Context context) {
		return Integer.parseInt(getPreferences(context).getString("file_extension", "0"));
	}
}
