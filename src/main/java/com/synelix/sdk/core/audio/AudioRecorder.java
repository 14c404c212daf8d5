/*
 * Holds an AudioRecord and the state of one recording session, and tears the session down. stop
 * moves RECORDING to STOPPED, turns off the encoder's recording flag and writes an empty buffer to
 * it; in any other state stop sets ERROR instead. release calls stop only while recording, then
 * frees the recorder, quits its looper and resets every session field except state.
 */
package com.synelix.sdk.core.audio;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import com.synelix.sdk.log.Logger;

public class AudioRecorder {
	private AudioRecord recorder;
	private Thread recordThread;
	private RecorderState state;
	private String sessionName;
	private int bytesRecorded;
	private int readPosition;

	private Handler handler;
	private Looper looper;

	private boolean started;

	AudioEncoder encoder;

	/**
	 * Six-byte header that starts an AMR file.
	 */
	public static final byte AMR_MAGIC[] = {'#', '!', 'A', 'M', 'R', '\n'};


	public static final byte STOP_MARKER[] = {'#', '!', 'H', 'I', 'S', 'U', 'N', 'S', 'T', 'O', 'P'};
	public static final byte ERROR_MARKER[] = {'#', '!', 'H', 'I', 'S', 'U', 'N', 'E', 'R', 'R', 'O', 'R'};
	
	public enum RecorderState {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	};

	public RecorderState getState() {
		return state;
	}

	public void release() {
		// stop marks the state ERROR when not recording, so it is only called here while
		// recording.
		if (state == RecorderState.RECORDING) {
			stop();
		}
		
		if (recorder != null) {
			recorder.release();
			recorder = null;
			
			// The looper and handler are cleared only when a recorder existed.
			if (looper != null) {
				looper.quit();
				looper = null;
			}
			
			handler = null;
			
			Logger.e("ECSDK", "[CCPAudioRecorder - release] audioRecorder release .");
		}
		
		// The encoder is told recording ended even when no recorder was held, before the reference
		// is dropped.
		if (encoder != null)
			encoder.setRecording(false);
		
		recordThread = null;
		sessionName = null;
		bytesRecorded = 0;
		readPosition = 0;
		encoder = null;
		started = false;
		recorder = null;
		
	}

	public void stop() {
		if (state == RecorderState.RECORDING) {
			recorder.stop();
			recorder.setRecordPositionUpdateListener(null);
			state = RecorderState.STOPPED;
			encoder.setRecording(false);
			
			// The flag is cleared first, so the encoder receives this zero-length write after
			// recording is already off.
			encoder.write(new byte[0], 0);
			
			Logger.e("ECSDK", "[CCPAudioRecorder - stop] audioRecorder stop .");
		} else {
			Logger.e("ECSDK", "[CCPAudioRecorder - stop]  stop() called on illegal state");
			state = RecorderState.ERROR;
		}
	}
	
	public static final int[] sampleRates = {44100, 16000, 22050, 11025, 8000};

}
