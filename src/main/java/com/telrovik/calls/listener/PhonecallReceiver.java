/*
 * Turns phone-state and outgoing-call broadcasts into call events and starts or stops recording
 * for them, but only when recording is allowed in preferences. The number comes from the
 * outgoing-call broadcast or the ringing state's extras, and is kept with the last state and the
 * incoming flag in static fields. Starting or answering a call records either with an in-process
 * RecorderMp3, for file-extension settings 4 (.mp3) and 5 (.ogg), or through RecordService; ending
 * the call stops whichever one the setting selects. Numbers on the exclude list from SQLController
 * are not recorded.
 */
package com.telrovik.calls.listener;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.misoundrecorder.RecorderMp3;
import com.telrovik.calls.PreferencesUtils;
import com.telrovik.calls.database.SQLController;
import com.telrovik.calls.service.RecordService;
import com.telrovik.calls.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PhonecallReceiver extends BroadcastReceiver {

	// The receiver will be recreated whenever android feels like it. We need a
	// static variable to remember data between instantiations

	private static int lastState = TelephonyManager.CALL_STATE_IDLE;
	private static boolean isIncoming;
	private static String savedNumber = null; // number of the current call
	/**
	 * Static so that the recorder started on OFFHOOK can be stopped by a later receiver instance
	 * on IDLE.
	 */
	private static RecorderMp3 recordMp3;
	/**
	 * Instance field, recomputed at the start of each onReceive before any call event is
	 * dispatched.
	 */
	private boolean isMp3OrOgg;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// only act when recording is allowed
		if (PreferencesUtils.getAllowRecord(context)) {
			isMp3OrOgg = PreferencesUtils.getFileExtension(context) == 4
					|| PreferencesUtils.getFileExtension(context) == 5;

			if (intent.getAction().equals(
					"android.intent.action.NEW_OUTGOING_CALL")) {
				// Only stores the dialled number; recording starts later, on the OFFHOOK state
				// broadcast.
				savedNumber = intent.getExtras().getString(
						"android.intent.extra.PHONE_NUMBER");
			} else {
				String stateStr = intent.getExtras().getString(
						TelephonyManager.EXTRA_STATE);
				// An unrecognised state string leaves 0, which is CALL_STATE_IDLE.
				int state = 0;
				if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					state = TelephonyManager.CALL_STATE_IDLE;
				} else if (stateStr
						.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					state = TelephonyManager.CALL_STATE_OFFHOOK;
				} else if (stateStr
						.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					state = TelephonyManager.CALL_STATE_RINGING;
				}
				onCallStateChanged(context, state, intent);
			}
		}
	}

	// Derived classes should override these to respond to specific events of
	// interest

	public void onCallStateChanged(Context context, int state, Intent intent) {
		if (lastState == state) {
			// No change, debounce extras
			return;
		}
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			isIncoming = true;
			savedNumber = intent.getExtras().getString("incoming_number");
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:

			try {
				// Stops a RecordService still running from an earlier call before a new recording
				// starts; failures are only logged.
				stopServiceIfRunning(context, RecordService.class);
			} catch (Exception e) {
				e.printStackTrace();

			}

			// A withheld number gets a name built from the current time in yy_MM_dd_HH_mm_ss form
			// after the Unknown_number_ prefix, so the recording still has a label.
			if (savedNumber == null) {
				SimpleDateFormat df = new SimpleDateFormat("yy_MM_dd_HH_mm_ss",
						Locale.US);
				savedNumber = "Unknown_number_" + df.format(new Date());
			}
			// OFFHOOK reached from IDLE is an outgoing call; OFFHOOK reached from RINGING is an
			// answered incoming call.
			if (lastState != TelephonyManager.CALL_STATE_RINGING) {
				isIncoming = false;

				onOutgoingCallStarted(context, savedNumber);

			} else {
				isIncoming = true;
				onIncomingCallAnswered(context, savedNumber);

			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			String loggedNumber = "NULL";
			if (savedNumber != null) {
				loggedNumber = savedNumber;
			}
			// IDLE straight after RINGING means the call was never answered.
			if (lastState == TelephonyManager.CALL_STATE_RINGING) {
				// Ring but no pickup - a miss
				onMissedCall(context);
				Log.d("number end", ":" + loggedNumber);

			} else if (isIncoming) {
				onIncomingCallEnded(context);
				Log.d("incoming call end", ":" + loggedNumber);
			} else {
				onOutgoingCallEnded(context);
				Log.d("Out Going call end", ":" + loggedNumber);

			}
			break;
		}

		// Saved after handling so the next broadcast can tell which transition it completes.
		lastState = state;
	}

	protected void onIncomingCallAnswered(Context ctx, String number) {
		SQLController db = new SQLController(ctx);
		ArrayList<String> excludeNumbers = db.getExcludeNumberArr();
		// Records only if the number is not excluded and incoming-call recording is switched on.
		if (!Utils.isExcludeNumber(number, excludeNumbers)
				&& PreferencesUtils.getRecordInCallEnable(ctx)) {
			if (isMp3OrOgg) {
				recordMp3 = new RecorderMp3(ctx);
				if (PreferencesUtils.getFileExtension(ctx) == 4) {
					// The mp3 and ogg calls differ only in the extension and the last flag.
					recordMp3.startRecording(number, true, ".mp3", -1, 16, 22050,
							128, 5, 1.0f, false);
				} else {
					recordMp3.startRecording(number, true, ".ogg", -1, 16, 22050,
							128, 5, 1.0f, true);
				}

			} else {
				// call_type true marks an incoming call for RecordService, and the number goes
				// with it under number_phone.
				Intent serviceIntent = new Intent(ctx, RecordService.class);
				serviceIntent.putExtra("call_type", true);
				serviceIntent.putExtra("number_phone", number);
				ctx.startService(serviceIntent);
			}
		}

	}

	protected void onOutgoingCallStarted(Context ctx, String number) {
		SQLController db = new SQLController(ctx);
		ArrayList<String> excludeNumbers = db.getExcludeNumberArr();
		// Same checks as for incoming calls, but using the outgoing-call recording preference.
		if (!Utils.isExcludeNumber(number, excludeNumbers)
				&& PreferencesUtils.getRecordOutCallEnable(ctx)) {
			if (isMp3OrOgg) {
				recordMp3 = new RecorderMp3(ctx);
				if (PreferencesUtils.getFileExtension(ctx) == 4) {
					recordMp3.startRecording(number, false, ".mp3", -1, 16,
							22050, 128, 5, 1.0f, false);
				} else {
					recordMp3.startRecording(number, false, ".ogg", -1, 16,
							22050, 128, 5, 1.0f, true);
				}

			} else {
				Intent serviceIntent = new Intent(ctx, RecordService.class);
				serviceIntent.putExtra("call_type", false);
				serviceIntent.putExtra("number_phone", number);
				ctx.startService(serviceIntent);
			}

		}

	}

	protected void onOutgoingCallEnded(Context ctx) {
		// Stops the recorder the current setting points to; recordMp3 is null if no mp3 or ogg
		// recording was ever started.
		if (isMp3OrOgg) {
			if (recordMp3 != null)
				recordMp3.stop();
		} else {
			Intent serviceIntent = new Intent(ctx, RecordService.class);
			ctx.stopService(serviceIntent);
		}
	}

	/**
	 * Nothing was recorded for an unanswered call, so there is nothing to stop.
	 */
	protected void onMissedCall(Context ctx) {
	}

	protected void onIncomingCallEnded(Context ctx) {

		if (isMp3OrOgg) {
			if (recordMp3 != null)
				recordMp3.stop();
		} else {

			Intent serviceIntent = new Intent(ctx, RecordService.class);
			ctx.stopService(serviceIntent);
		}
	}

	// Stops the given service if it is running; returns whether it was running
	private boolean stopServiceIfRunning(Context context, Class<?> serviceClass) {
		// Compares each running service's class name with serviceClass and, on the first match,
		// stops RecordService and returns true; the one caller passes RecordService.class.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				context.stopService(new Intent(context, RecordService.class));
				return true;
			}
		}
		return false;
	}
}
