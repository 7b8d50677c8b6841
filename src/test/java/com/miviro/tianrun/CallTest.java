package com.miviro.tianrun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

public class CallTest extends PluginHost {
	ShadowTelephonyManager phone;

	@Before
	public void startCalls() {
		start();
		phone = shadowOf(activity.getSystemService(TelephonyManager.class));
	}

	@Test
	public void callDialsTheNumberAndAnEmptyNumberOnlyShowsAToast() {
		plugin.teleInterface.Call("10086");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		plugin.teleInterface.Call("");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("不能输入为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offHookAndIdleSetTheCallTimes() throws Exception {
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		String start = plugin.teleInterface.getTeleStartTime();
		assertNotNull(start);
		Thread.sleep(1000);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNotNull(plugin.teleInterface.getTeleEndTime());
		assertNotEquals(start, plugin.teleInterface.getTeleEndTime());
	}

	@Test
	public void anIncomingCallIsReportedWhenItEnds() {
		plugin.waitingIncomeCall("in");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(sent().isEmpty());
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(List.of(message("onEndincomeCall", "13800138000", "in")), sent());
	}

	@Test
	public void anArmedCallIsRecordedOnce() throws Exception {
		File file = new File(activity.getFilesDir(), "call.mp3");
		plugin.begainCall(file.getPath(), "out");
		offHookAndRecord(file);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertMp3(file);
		assertEquals(List.of(message("onEndOutGoingCall", "0", "out")), sent());

		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, sent().size());

		plugin.begainCall("", "none");
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertArrayEquals(new String[] {"call.mp3"}, activity.getFilesDir().list());
	}

	@Test
	public void anAnsweredIncomingCallEndsItsRecording() throws Exception {
		File file = new File(activity.getFilesDir(), "call.mp3");
		plugin.waitingIncomeCall("in");
		plugin.begainCall(file.getPath(), "out");
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		offHookAndRecord(file);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		long size = file.length();
		Thread.sleep(200);
		assertEquals(size, file.length());
		assertEquals(List.of(message("onEndincomeCall", "13800138000", "in"),
				message("onEndOutGoingCall", "0", "out")), sent());
	}

	@Test
	public void onDestroyStopsTheRecording() throws Exception {
		File file = new File(activity.getFilesDir(), "call.mp3");
		plugin.begainCall(file.getPath(), "out");
		offHookAndRecord(file);
		plugin.onDestroy();
		long size = file.length();
		assertMp3(file);
		Thread.sleep(200);
		assertEquals(size, file.length());
	}

	private void offHookAndRecord(File file) throws InterruptedException {
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		for (int i = 0; i < 100 && file.length() == 0; i++) {
			Thread.sleep(20);
		}
	}

	private static void assertMp3(File file) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		assertTrue((data[0] & 0xFF) == 0xFF && (data[1] & 0xE0) == 0xE0);
	}
}
