/*
 * Phone-number helpers. They check a number against the exclude list, and they find a contact's
 * name or photo through a phone lookup by number in the platform contacts provider.
 */
package com.telrovik.calls.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

public class Utils {

	public static boolean isExcludeNumber(String number, ArrayList<String> excludeNumbers) {
		for (String excludeNumber : excludeNumbers) {
			// compare ignores formatting, so a stored 555-0101 matches a dialed 5550101, as the
			// tests expect.
			if (PhoneNumberUtils.compare(number, excludeNumber)) {
				return true;
			}
		}
		return false;
	}

	public static String getContactName(Context context, String number) {
		return lookupContact(context, number, PhoneLookup.DISPLAY_NAME);
	}

	public static Bitmap getBitmapByContactNumber(Context context, String number, boolean preferHighres) {
		String id = lookupContact(context, number, PhoneLookup._ID);
		// A number with no contact returns null before any photo is read.
		if (id == null) {
			return null;
		}
		return BitmapFactory.decodeStream(Contacts.openContactPhotoInputStream(context.getContentResolver(),
				Uri.withAppendedPath(Contacts.CONTENT_URI, id), preferHighres));
	}

	private static String lookupContact(Context context, String number, String column) {
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { column }, null, null, null);
		// Only the first matching contact counts; when nothing matches, null is returned.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}
}
