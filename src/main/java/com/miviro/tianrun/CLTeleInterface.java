package com.miviro.tianrun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.newland.PhoneUtils;

import java.util.Calendar;

/**
 * 接口类，提供拨打电话、挂断电话和电话状态监听功能。
 */
public class CLTeleInterface {
	private String TAG = "TeleInterface";
	private Calendar calendar;
	private String teleStartTime;
	private String teleEndTime;
	private Context activity;
	public static int TELE_START_TIME = 5, TELE_END_TIME = 6;
	private TelephonyManager telephonyManager;
	public PhoneListener listener;	
	
	
	public CLTeleInterface(Context activity) {
		this.activity = activity;
	}
	
	public String getTeleStartTime() {
		return teleStartTime;
	}

	public String getTeleEndTime() {
		return teleEndTime;
	}

	/**
	 * 打电话
	 * 
	 * @param telephone
	 */
	public void Call(String telephone) {
		// A null number throws here. An empty one only shows a toast and dials nothing.
		if (telephone.length() != 0) {
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + telephone));
			activity.startActivity(callIntent);
		} else {
			Toast.makeText(activity, "不能输入为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 调用系统电话监听系统方法，进行电话状态监听
	 */
	public void teleListen() {
		// telephonyManager is assigned only here, so endCall depends on this having run first. The
		// listener is reused, so repeated calls register the same instance.
		telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (listener == null) {
			listener = new PhoneListener();
		}
		// 第二个参数监听器的监听状态
		// LISTEN_CALL_STATE监听通话状态
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 结束电话
	 * 
	 * @throws Exception
	 */
	public void endCall() throws Exception {
		PhoneUtils.getITelephony(telephonyManager).endCall();
	}

	/**
	 * 监听电话状态，拿到电话开始时间。
	 */
	private final class PhoneListener extends PhoneStateListener {
		private String incomeNumber = "";
		private boolean isComingCall = false;
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			try {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:// 手机处于空闲
					calendar = Calendar.getInstance();
					teleEndTime = calendar.getTime().toString();

					// IDLE after RINGING reports the end of an incoming call, even if it was never
					// answered, and ends its recording if off-hook started one. Any other IDLE
					// reports an outgoing end only while a recording is armed.
					if (isComingCall){
						U3dPlugin.onEndincomeCall(incomeNumber);
						isComingCall = false; 
						if (U3dPlugin.isConnectedRecordOutCall) {
							U3dPlugin.onEndgoingCall();
						}
					} else if (U3dPlugin.isNeedRecordOutCall) {
						U3dPlugin.onEndgoingCall();
					}
					Log.d(TAG, "挂掉电话===================！");
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:// 接通电话
					Log.d(TAG, "接通电话============");
					// This runs for both answered incoming calls and outgoing calls.
					calendar = Calendar.getInstance();
					teleStartTime = calendar.getTime().toString();
					Message msg = new Message();
					msg.what = TELE_START_TIME;
					msg.obj = teleStartTime;// 通话开始时间
					Log.d(TAG, "StartTime=====" + teleStartTime);
					// Recording starts on any off-hook state while the flag is set, not only
					// outgoing ones.
					if (U3dPlugin.isNeedRecordOutCall) {
						U3dPlugin.onBegainOutgoingCall();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:// 手机铃声响了
					Log.d(TAG, "来电============");
					// The number is kept so the later IDLE state can report the call that rang.
					incomeNumber = incomingNumber;
					Log.d(TAG, "incomingNumber==" + incomingNumber);
					isComingCall = true;
					break;
				}
				super.onCallStateChanged(state, incomingNumber);
			} catch (java.lang.IllegalStateException ex) {
				ex.printStackTrace();
			}
		}
	}
}
