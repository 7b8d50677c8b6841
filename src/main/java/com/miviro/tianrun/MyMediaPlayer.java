package com.miviro.tianrun;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * All instances share the single static player and the last orgs value.
 */
public class MyMediaPlayer {

	static String onPrepareOrgs = "";

	public static volatile MediaPlayer player;

	public MyMediaPlayer() {
	}

	public void prepare(Context context, String source, String orgs) {
		// The callbacks read this static field, so every event reports the orgs of the latest
		// prepare.
		onPrepareOrgs = orgs;
		try {
			Uri uri = Uri.parse(source);
			if (player == null) {
				// MediaPlayer.create prepares synchronously and returns null on failure. A null
				// result throws on setLooping, and the catch below absorbs it. Later calls reuse
				// this instance and prepare asynchronously.
				player = MediaPlayer.create(context, uri);
				player.setLooping(false);
			} else {
				if (player.isPlaying()) {
					stop();
				}
				// reset returns the player to the idle state, which setDataSource requires.
				player.reset();
				// http sources use the Context/Uri overload. Any other string is passed as a path.
				if (source.startsWith("http")) {
					player.setDataSource(context, uri);
				} else {
					player.setDataSource(source);
				}
				player.prepareAsync();
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setLooping(false);
					U3dPlugin.UnitySendMessage("onMediaPrepared", mp.getDuration() + "", onPrepareOrgs);
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					pause();
					U3dPlugin.UnitySendMessage("onMediaComplet", "true", onPrepareOrgs);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					U3dPlugin.UnitySendMessage("onMediaError", "false", onPrepareOrgs);
					// Returning false also makes the player call the completion listener, so
					// onMediaComplet follows onMediaError.
					return false;
				}
			});
			player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					U3dPlugin.UnitySendMessage("onMediaSeek", "true", onPrepareOrgs);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getProgress() {
		if (player != null) {
			return player.getCurrentPosition();
		}
		return 0;
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void play() {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	public void stop() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			player.stop();
		}
		try {
			player.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void seek(int position) {
		if (player != null) {
			player.seekTo(position);
		}
	}

	public void destroy() {
		if (player != null) {
			player.stop();
			player.release();
		}
		// After this, the next prepare builds a new player with create.
		player = null;
	}
}
