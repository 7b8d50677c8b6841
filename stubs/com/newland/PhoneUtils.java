// Replacement for the outside PhoneUtils helper: hands back what ends the call in progress, which on
// this Android version is the TelecomManager of the TelephonyManager's Context.
package com.newland;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

public class PhoneUtils {
	public static TelecomManager getITelephony(TelephonyManager telephonyManager) throws Exception {
		Field context = TelephonyManager.class.getDeclaredField("mContext");
		context.setAccessible(true);
		return (TelecomManager) ((Context) context.get(telephonyManager))
				.getSystemService(Context.TELECOM_SERVICE);
	}
}
