/*
 * Events that RecordingCoordinator reports to its listener as recording and playback start, stop,
 * pause and resume.
 */
package com.pelterel.aon.ui.chat.attach;

import android.media.MediaPlayer;

public interface RecordingCallback {

	public void onStartRecording();
	public void onStopRecording();
	public void onStopRecordingForMaxFilesize();
	public void onPlaying();
	public void onPausePlaying();
	public void onResumePlaying(MediaPlayer tMediaPlayer);
}
