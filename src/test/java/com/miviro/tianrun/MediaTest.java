package com.miviro.tianrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class MediaTest extends PluginHost {
	static final String SONG = "http://music.example/song.mp3";
	static final String NEWS = "http://music.example/news.mp3";
	static final String LOCAL = "/sdcard/voice.mp3";
	static final String BROKEN = "/sdcard/broken.mp3";

	@Before
	public void addMedia() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NEWS), new MediaInfo(2000, 0));
		MediaInfo local = new MediaInfo(3000, 0);
		local.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LOCAL), local);
		ShadowMediaPlayer.addException(DataSource.toDataSource(BROKEN), new IOException("unreadable"));
		start();
	}

	private void prepare(String source, String orgs) {
		plugin.prepareMedia(source, orgs);
		idle();
	}

	@Test
	public void prepareReportsTheDurationAndLaterOnesReuseThePlayer() {
		prepare(SONG, "song");
		MediaPlayer first = MyMediaPlayer.player;
		prepare(NEWS, "news");
		prepare(LOCAL, "local");
		assertSame(first, MyMediaPlayer.player);
		assertEquals(List.of(message("onMediaPrepared", "1000", "song"),
				message("onMediaPrepared", "2000", "news"),
				message("onMediaPrepared", "3000", "local")), sent());
	}

	@Test
	public void playPauseSeekAndStopControlThePlayer() {
		prepare(NEWS, "news");
		plugin.mediaPlay();
		assertTrue(MyMediaPlayer.player.isPlaying());
		plugin.mediaPause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(MyMediaPlayer.player).getState());
		plugin.mediaSeek(1500);
		idle();
		assertEquals(1500, plugin.getMediaProgress());
		assertEquals(message("onMediaSeek", "true", "news"), sent().get(1));
		plugin.mediaPlay();
		plugin.mediaStop();
		assertFalse(MyMediaPlayer.player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(MyMediaPlayer.player).getState());
	}

	@Test
	public void theEndAndAnErrorAreReported() {
		prepare(SONG, "song");
		plugin.mediaPlay();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		prepare(LOCAL, "local");
		plugin.mediaPlay();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of(message("onMediaPrepared", "1000", "song"),
				message("onMediaComplet", "true", "song"),
				message("onMediaPrepared", "3000", "local"),
				message("onMediaError", "false", "local"),
				message("onMediaComplet", "true", "local")), sent());
	}

	@Test
	public void destroyReleasesThePlayerAndTheNextPrepareMakesANewOne() {
		prepare(SONG, "song");
		MediaPlayer first = MyMediaPlayer.player;
		plugin.mediaDestroy();
		assertNull(MyMediaPlayer.player);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		prepare(NEWS, "news");
		assertNotSame(first, MyMediaPlayer.player);
		assertEquals(message("onMediaPrepared", "2000", "news"), sent().get(1));
	}

	@Test
	public void aSourceThatFailsIsNotReported() {
		prepare(BROKEN, "first");
		prepare(SONG, "song");
		prepare(BROKEN, "again");
		assertEquals(List.of(message("onMediaPrepared", "1000", "song")), sent());
	}
}
