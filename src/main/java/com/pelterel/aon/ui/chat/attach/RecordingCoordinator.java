/*
 * Records microphone audio to a file as AMR narrowband and plays files back, holding one
 * MediaRecorder and one MediaPlayer in fields and reporting each step to a RecordingCallback. A
 * recorder made by startRecording is later stopped and released by stopRecording or clearRecorder.
 * playRecord replaces any earlier player through setMediaPlayer, and pause and resume act on that
 * player, so they need a playRecord whose file was prepared. Methods that notify need the
 * constructor that takes a callback.
 */
package com.pelterel.aon.ui.chat.attach;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.priretec.vakalibrary.LogManager;

import java.io.IOException;

public class RecordingCoordinator {

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private RecordingCallback mCallback;

	public RecordingCoordinator() {

	}

	public RecordingCoordinator(RecordingCallback pCallback) {
		new Handler();
		mCallback = pCallback;
		LogManager.setLogTagType(LogManager.LogTagType.TEXT);
		LogManager.setLogTag("AoN");
	}

	public MediaRecorder getRecorder() {
		return mRecorder;
	}

	public void setRecorder(MediaRecorder mRecorder) {
		this.mRecorder = mRecorder;
	}

	public MediaPlayer getPlayer() {
		return mPlayer;
	}

	public void setPlayer(MediaPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}

	/**
	 * Stops the current recording and notifies the callback.
	 */
	public void stopRecording() {
		// Needs the recorder left by a successful startRecording; the field is nulled afterwards,
		// so a second call without a new start has no recorder to stop.
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;

		mCallback.onStopRecording();
	}

	public void startRecording(String pFullPath, MediaRecorder.OnInfoListener pListener) {
		mRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the file and encoder, all
		// before prepare(); another order throws IllegalStateException.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setOutputFile(pFullPath);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// 120000 ms caps a clip at two minutes; on reaching it the recorder stops and reports this
		// to pListener through onInfo.
		mRecorder.setMaxDuration(120000);
		mRecorder.setOnInfoListener(pListener);
		mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				LogManager.w("startRecording", " onError what:" + what);

			}

		});

		// On a failed prepare the recorder is released and nulled, and onStartRecording is not
		// sent.
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			LogManager.w("startRecording", "  prepare() failed");
			mRecorder.release();
			mRecorder = null;
			return;
		}

		mRecorder.start();
		mCallback.onStartRecording();

	}

	public void playRecord(String tMediaFilePath,
			MediaPlayer.OnCompletionListener pCompletionListener) {

		setMediaPlayer(tMediaFilePath, pCompletionListener);
		// setMediaPlayer leaves mPlayer null when the file could not be prepared, and then no
		// onPlaying is sent.
		if (null == mPlayer) {
			return;
		}
		mPlayer.start();
		mCallback.onPlaying();
	}

	public void pausePlayingRecord() {
		mPlayer.pause();
		mCallback.onPausePlaying();
		LogManager.i("pausePlayingRecord",
				" pause at:" + mPlayer.getCurrentPosition());
	}

	public void resumePlayingRecord() {
		// The callback gets the player before start(), while it still sits at its paused position.
		mCallback.onResumePlaying(mPlayer);
		mPlayer.start();
	}

	private void setMediaPlayer(String tOutputAudiopPath,
			MediaPlayer.OnCompletionListener pCompletionListener) {
		clearPlayer();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(tOutputAudiopPath);
			mPlayer.setOnCompletionListener(pCompletionListener);
			mPlayer.prepare();
			// Dividing by 100 logs tenths of a second: a 4800 ms clip logs 48.
			LogManager.i("setMediaPlayer", "media duration:"
					+ (mPlayer.getDuration() / 100));
		} catch (IOException e) {
			e.printStackTrace();
			LogManager.w("setMediaPlayer", "prepare() failed");
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Does nothing when no recorder exists; unlike stopRecording it sends no callback.
	 */
	public void clearRecorder() {

		if (null != mRecorder) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void clearPlayer() {

		if (null != mPlayer) {
			mPlayer.release();
			mPlayer = null;
		}

	}

	/**
	 * Returns whole seconds, truncated (4800 ms gives 4), or -1 when the file cannot be read. It
	 * reads with a player of its own and leaves mPlayer alone.
	 */
	public int getAudioDuration(String pAudioFileFullPath) {
		int durationInSeconds = -1;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(pAudioFileFullPath);

			player.prepare();

			durationInSeconds = player.getDuration() / 1000;

			player.release();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return durationInSeconds;
	}
}
