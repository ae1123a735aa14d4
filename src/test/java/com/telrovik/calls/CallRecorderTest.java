/*
 * Robolectric tests that drive the app through broadcasts, its service, activities and menus
 * against a fake contacts provider. They check what recording stores and what the call lists show.
 * AsyncTasks run at once, and the main looper is idled after each step, so every assertion sees
 * finished work. Each test starts with fresh preferences and a fresh database.
 */
package com.telrovik.calls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.*;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.*;

import com.telrovik.calls.database.SQLController;
import com.telrovik.calls.service.RecordService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CallRecorderTest {
	private Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
	private MainActivity activity;

	/** In place of the contacts provider: 555 is Ann, contact 7, with a photo. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the lookup of 555 and the photo of contact 7 return a row, so every other
			// number has no contact; the single value answers the first projected column.
			MatrixCursor cursor = new MatrixCursor(projection);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			if (uri.getPath().matches(".*/(555|7/photo)")) {
				cursor.addRow(new Object[] { projection[0].equals("_id") ? "7" : projection[0].equals("data15") ? png.toByteArray() : "Ann" });
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		// AsyncTasks run inside the call that starts them, so searches and photo loads finish at
		// once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registered under the contacts authority, so Utils' lookups reach this fake.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** NEW_OUTGOING_CALL for a null state, else PHONE_STATE, with the platform's extras. */
	private void broadcast(String state, String number) {
		// A null state means an outgoing call; the number goes into both extras, so it is present
		// for either action.
		app.sendBroadcast(new Intent(state == null ? Intent.ACTION_NEW_OUTGOING_CALL : "android.intent.action.PHONE_STATE")
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number).putExtra("state", state).putExtra("incoming_number", number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent call(String state, String number) {
		broadcast(state, number);
		broadcast("OFFHOOK", number);
		// The call goes ringing or outgoing, then off hook; the result is the started service's
		// intent, or null when none started.
		return shadowOf(app).getNextStartedService();
	}

	/** The one recording's number, name, extension and direction. */
	private String recording() {
		Cursor cursor = new SQLController(app).getReadableDatabase().rawQuery("SELECT * FROM record", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// The path is cut to its extension and incoming reads as 0 or 1: 777, null, .3gp and 1
		// give 777null.3gp1.
		return cursor.getString(0) + cursor.getString(1) + cursor.getString(2).replaceAll(".*\\.", ".") + cursor.getInt(4);
	}

	@Test
	public void callsAreRecordedByRecordService() {
		preferences.edit().putString("file_extension", "1").commit();
		Intent service = call(null, "555");
		// An outgoing call carries call_type false; the default of true shows that the extra was
		// set.
		assertEquals("555false", service.getStringExtra("number_phone") + service.getBooleanExtra("call_type", true));
		broadcast("IDLE", null);
		assertNotNull(shadowOf(app).getNextStoppedService());

		service = call("RINGING", "777");
		assertTrue(service.getBooleanExtra("call_type", false));
		// Runs the real service on the captured intent; destroying it stops the recording and
		// writes the row.
		Robolectric.buildService(RecordService.class, service).create().startCommand(0, 1).destroy();
		broadcast("IDLE", null);
		// 777 has no contact, so its stored name is null, and format 1 gave .3gp.
		assertEquals("777null.3gp1", recording());
	}

	@Test
	public void excludedNumberOrRecordingNotAllowedStartsNothing() {
		// Stored with a dash, the entry still matches the dialed 5550101.
		new SQLController(app).getWritableDatabase().execSQL("INSERT INTO exclude VALUES (?)", new Object[] { "555-0101" });
		assertNull(call(null, "5550101"));
		broadcast("IDLE", null);
		// With recording disallowed, even a number that is not excluded starts no service.
		preferences.edit().putBoolean("allow_record", false).commit();
		assertNull(call(null, "777"));
	}

	@Test
	public void formatFourRecordsAnMp3InProcess() {
		// Format 4 starts no RecordService, yet it still leaves one recording with an .mp3
		// extension and the contact name Ann.
		preferences.edit().putString("file_extension", "4").commit();
		assertNull(call(null, "555"));
		broadcast("IDLE", null);
		assertEquals("555Ann.mp30", recording());
	}

	private static long december(int day) {
		return new GregorianCalendar(2026, 11, day, 9, 0).getTimeInMillis();
	}

	private void start() {
		// Two incoming 555 calls a day apart, and an outgoing 777 call 1 ms after the later one,
		// so newest first gives 777, Ann, Ann, and tab 1 drops 777.
		Object[][] calls = { { "555", "Ann", "", december(14), 1 }, { "777", null, "", december(15) + 1, 0 },
				{ "555", "Ann", "", december(15), 1 } };
		for (Object[] call : calls) {
			new SQLController(app).getWritableDatabase().execSQL("INSERT INTO record VALUES (?, ?, ?, ?, ?)", call);
		}
		// Setup alone fills the tab 0 list.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each row's day (- where none shows), name, and whether a photo shows (- where hidden). */
	private String rows(int id) {
		ListView list = (ListView) activity.findViewById(id);
		if (list.getVisibility() != View.VISIBLE) {
			return "hidden";
		}
		String rows = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView day = (TextView) list.getChildAt(i).findViewById(R.id.header);
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
			ImageView photo = (ImageView) list.getChildAt(i).findViewById(R.id.photo);
			rows += (day.getVisibility() == View.VISIBLE ? day.getText() : "-") + " " + name.getText() + " "
					+ (photo.getVisibility() == View.VISIBLE ? photo.getDrawable() != null : "-") + ", ";
		}
		return rows;
	}

	@Test
	public void tabsListTheirCallsByDayWithPhotos() {
		start();
		ActionBar actionBar = activity.getActionBar();
		assertEquals(3, actionBar.getTabCount());
		// The second row shares the first row's day and shows no header; 777 has no contact, so
		// its number shows and its photo view is hidden.
		assertEquals("December 15, 2026 777 -, - Ann true, December 14, 2026 Ann true, ", rows(R.id.listview_call));

		actionBar.selectTab(actionBar.getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MainActivity.currentTab);
		assertEquals("December 15, 2026 Ann true, December 14, 2026 Ann true, ", rows(R.id.listview_call));
	}

	@Test
	public void searchShowsTheCallsWhoseNameHoldsTheText() {
		start();
		SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
		// the first change after a tab switch only resets the list
		searchView.setQuery("x", false);
		searchView.setQuery("nn", false);
		shadowOf(Looper.getMainLooper()).idle();
		// While searching, the tab list is hidden and the search list shows only Ann's two calls,
		// without day headers.
		assertEquals("hidden", rows(R.id.listview_call));
		assertEquals("- Ann true, - Ann true, ", rows(R.id.listview_search));

		searchView.setQuery("", false);
		// Clearing the text hides the search list again, and the tab list still holds all three
		// calls.
		assertEquals("hidden", rows(R.id.listview_search));
		assertEquals(3, ((ListView) activity.findViewById(R.id.listview_call)).getCount());
	}

	@Test
	public void settingItemOpensTheSettingsThatRecordingReads() {
		start();
		shadowOf(activity).clickMenuItem(R.id.setting);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		((CheckBoxPreference) settings.findPreference("record_incoming")).setChecked(false);
		((ListPreference) settings.findPreference("file_extension")).setValue("4");
		// Values changed on the settings screen reach PreferencesUtils, so both use the default
		// preferences.
		assertFalse(PreferencesUtils.getRecordInCallEnable(app));
		assertEquals(4, PreferencesUtils.getFileExtension(app));
	}
}
