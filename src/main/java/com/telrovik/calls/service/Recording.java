/*
 * Records the microphone from construction until stop into the app's external recordings folder,
 * as number_starttime plus the extension, and then adds the call to the database. If any setup
 * step or start throws, the recorder is released and set to null, so stop does nothing and no row
 * is written.
 */
package com.telrovik.calls.service;

import android.content.Context;
import android.media.MediaRecorder;

import com.telrovik.calls.database.SQLController;

import java.io.File;

public class Recording {
	private Context context;
	private String number;
	private boolean incoming;
	private String path;
	private MediaRecorder recorder = new MediaRecorder();

	public Recording(Context context, String number, boolean incoming, String extension, int outputFormat,
			int audioEncoder) {
		this.context = context;
		this.number = number;
		this.incoming = incoming;
		path = new File(context.getExternalFilesDir("recordings"), number + "_" + System.currentTimeMillis()
				+ extension).getPath();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(outputFormat);
			recorder.setAudioEncoder(audioEncoder);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
				new SQLController(context).addRecord(number, path, incoming);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}
}
