package com.miviro.tianrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;

public class U3dPluginTest extends PluginHost {
	@Test
	public void initKeepsTheListenerAndRegistersForCallStateOnTheMainThread() {
		plugin.init("Game");
		assertEquals("Game", U3dPlugin.u3dListener);
		assertNotNull(U3dPlugin.mediaPlayer);
		assertNull(plugin.teleInterface);
		idle();
		assertSame(plugin.teleInterface.listener,
				shadowOf(activity.getSystemService(TelephonyManager.class)).getListener());
	}

	@Test
	public void messagesReachTheListenerOnlyOnceOneIsSet() {
		U3dPlugin.UnitySendMessage("onMediaSeek", "true", "early");
		assertTrue(sent().isEmpty());
		start();
		U3dPlugin.UnitySendMessage("onMediaPrepared", "1500", "x");
		assertEquals(List.of(message("onMediaPrepared", "1500", "x")), sent());
	}
}
