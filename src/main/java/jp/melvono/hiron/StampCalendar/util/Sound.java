/*
 * Plays one of two short bundled sounds at half volume, staying silent when the ringer is in
 * silent or vibrate mode.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import jp.melvono.hiron.StampCalendar.R;

public class Sound {
	/** Frees a player once its sound has played. */
	private static final MediaPlayer.OnCompletionListener RELEASE = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * A new player is made on each call, so overlapping calls play at the same time. Each player
	 * frees itself through RELEASE when playback completes.
	 */
	public static void pon(Context con) {
		AudioManager am = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
		int r = am.getRingerMode();
		if (r == AudioManager.RINGER_MODE_SILENT || r == AudioManager.RINGER_MODE_VIBRATE) {
			return;
		}
		
		MediaPlayer mMediaPlayer = MediaPlayer.create(con, R.raw.pon);
		// MediaPlayer.create returns null when the resource cannot be prepared, and the sound is
		// then simply skipped.
		if (mMediaPlayer == null) return;
		mMediaPlayer.setVolume(0.5f, 0.5f);
		mMediaPlayer.setOnCompletionListener(RELEASE);
		mMediaPlayer.start();
	}

	public static void pinpon(Context con) {
		AudioManager am = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
		int r = am.getRingerMode();
		if (r == AudioManager.RINGER_MODE_SILENT || r == AudioManager.RINGER_MODE_VIBRATE) {
			return;
		}

		MediaPlayer mMediaPlayer = MediaPlayer.create(con, R.raw.pinpon);
		if (mMediaPlayer == null) return;
		mMediaPlayer.setVolume(0.5f, 0.5f);
		mMediaPlayer.setOnCompletionListener(RELEASE);
		mMediaPlayer.start();
	}

}
