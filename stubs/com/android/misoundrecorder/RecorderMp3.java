/*
 * Records via Recording using default format and encoder, ignoring encoding arguments.
 */
package com.android.misoundrecorder;

import android.content.Context;
import android.media.MediaRecorder;

import com.telrovik.calls.service.Recording;

/** Stand-in for the outside MP3/OGG encoder: records as RecordService does, to the asked extension. */
public class RecorderMp3 {
	private Context context;
	private Recording recording;

	public RecorderMp3(Context context) {
		this.context = context;
	}

	public void startRecording(String number, boolean incoming, String extension, int audioSource,
			int bitsPerSample, int sampleRate, int bitRate, int quality, float volume, boolean ogg) {
		recording = new Recording(context, number, incoming, extension, MediaRecorder.OutputFormat.DEFAULT,
				MediaRecorder.AudioEncoder.DEFAULT);
	}

	public void stop() {
		recording.stop();
	}
}
