package com.miviro.tianrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: does the Unity game's part and calls the plug-in as a game would. The messages that
 * the game receives are printed by the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void playAsTheGame() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		U3dPlugin plugin = new U3dPlugin();
		plugin.init("GameManager");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));

		plugin.teleInterface.Call("10086");
		System.out.println("dialled " + shadowOf(activity).getNextStartedActivity().getData());

		plugin.waitingIncomeCall("incoming");
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);

		File record = new File(activity.getFilesDir(), "call.mp3");
		plugin.begainCall(record.getPath(), "recorded");
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		System.out.println("call from " + plugin.teleInterface.getTeleStartTime() + " to "
				+ plugin.teleInterface.getTeleEndTime() + ", " + record.length() + " bytes of MP3 in " + record);

		String song = "http://music.example/song.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(180000, 0));
		plugin.prepareMedia(song, "song");
		shadowOf(Looper.getMainLooper()).idle();
		plugin.mediaPlay();
		plugin.mediaSeek(60000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("playing at " + plugin.getMediaProgress() + " ms");
	}
}
