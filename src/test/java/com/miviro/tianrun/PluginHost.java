package com.miviro.tianrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Joins the plug-in as the example does: an Activity as UnityPlayer.currentActivity, then init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHost {
	Activity activity;
	U3dPlugin plugin;

	@Before
	public void setUpHost() {
		// The plug-in's state is static and outlives a test.
		U3dPlugin.u3dListener = "";
		U3dPlugin.isNeedRecordOutCall = false;
		MyMediaPlayer.player = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		plugin = new U3dPlugin();
	}

	void start() {
		plugin.init("Game");
		idle();
		ShadowLog.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached the game, as the UnityPlayer stand-in logs it. */
	static List<String> sent() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	static String message(String method, String code, String orgs) {
		return "Game." + method + " {\"code\":\"" + code + "\",\"orgs\":\"" + orgs + "\"}";
	}
}
