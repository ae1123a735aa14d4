/*
 * Keeps the app's SQLite database of recordings and excluded numbers. Each method opens the
 * database, runs one query or statement, and closes the helper before it returns, so no connection
 * stays open between calls. A recording keeps the contact name found when it was added, and
 * searches by name match only that stored name.
 */
package com.telrovik.calls.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrovik.calls.adapter.ContactInfo;
import com.telrovik.calls.utils.Utils;

import java.util.ArrayList;

public class SQLController extends SQLiteOpenHelper {
	private Context context;

	public SQLController(Context context) {
		super(context, "calls.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// date holds milliseconds since the epoch; incoming holds 1 or 0.
		db.execSQL("CREATE TABLE record (number TEXT, name TEXT, path TEXT, date INTEGER, incoming INTEGER)");
		db.execSQL("CREATE TABLE exclude (number TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<String> getExcludeNumberArr() {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT number FROM exclude", null);
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		close();
		return numbers;
	}

	/** With the name of the number's contact now. */
	public void addRecord(String number, String path, boolean incoming) {
		// The name is looked up as the row is written; a number with no contact stores null.
		getWritableDatabase().execSQL("INSERT INTO record VALUES (?, ?, ?, ?, ?)", new Object[] { number,
				Utils.getContactName(context, number), path, System.currentTimeMillis(), incoming ? 1 : 0 });
		close();
	}

	/** Tab type 0 all, 1 incoming, 2 outgoing; newest first. */
	public ArrayList<ContactInfo> getRecords(int tabType, String name) {
		ArrayList<ContactInfo> records = new ArrayList<ContactInfo>();
		// LIKE '%' matches either direction; '1' and '0' match the incoming flag.
		String incoming = tabType == 0 ? "%" : tabType == 1 ? "1" : "0";
		Cursor cursor = getReadableDatabase().rawQuery("SELECT number, name, date FROM record"
				+ " WHERE incoming LIKE ? AND IFNULL(name, '') LIKE ? ORDER BY date DESC",
				new String[] { incoming, "%" + name + "%" });
		while (cursor.moveToNext()) {
			records.add(new ContactInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
		}
		cursor.close();
		close();
		return records;
	}
}
