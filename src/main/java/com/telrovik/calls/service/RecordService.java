/*
 * Records one call per start. onStartCommand takes the saved format index plus the number and
 * direction from the intent and starts a Recording; onDestroy stops it, which saves the row.
 * Binding is not offered.
 */
package com.telrovik.calls.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.OutputFormat;
import android.os.IBinder;

import com.telrovik.calls.PreferencesUtils;

public class RecordService extends Service {
	/**
	 * Both arrays are indexed by the same setting, for 0 to 3: index 1 gives .3gp in THREE_GPP.
	 * Indexes 0 and 1 use the AMR_NB encoder, and 2 and 3 use AAC.
	 */
	private static final String[] EXTENSIONS = { ".amr", ".3gp", ".mp4", ".aac" };
	private static final int[] OUTPUT_FORMATS = { OutputFormat.AMR_NB, OutputFormat.THREE_GPP, OutputFormat.MPEG_4,
			OutputFormat.AAC_ADTS };

	private Recording recording;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int format = PreferencesUtils.getFileExtension(this);
		recording = new Recording(this, intent.getStringExtra("number_phone"), intent.getBooleanExtra("call_type", false),
				EXTENSIONS[format], OUTPUT_FORMATS[format], format < 2 ? AudioEncoder.AMR_NB : AudioEncoder.AAC);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		recording.stop();
		super.onDestroy();
	}
}
