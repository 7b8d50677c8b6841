package com.miviro.tianrun;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is static, so only one call recording and one media session exist at a time.
 */
public class U3dPlugin {
	static String TAG = "U3d";

	public static U3dPlugin self;
	public static String u3dListener = "";
	public static MyMediaPlayer mediaPlayer;
	public static String recordFileName = "";
	public static Boolean isNeedRecordOutCall = false;
	public static Boolean isConnectedRecordOutCall = false;
	public static Boolean isWaiting4IncomeCall = false;
	public CLTeleInterface teleInterface;
	public static CLOutgoingCallListener outgoingCallRecver = new CLOutgoingCallListener();
	private static File file;
	private static MP3Recorder mRecorder;
	public static String onEndIncomeCallOrgs = "";
	public static String onEndCallOrgs = "";
	public static int DefaultAudioSource = -1;

	public void init(String listener) {
		self = this;
		u3dListener = listener;
		mediaPlayer = new MyMediaPlayer();

		Handler mHandler = new Handler(Looper.getMainLooper());
		// Posted to the main looper so the listener and its activity context are set up on the UI
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				teleInterface = new CLTeleInterface(UnityPlayer.currentActivity);
				teleInterface.teleListen();
			}
		});
	}

	public void onDestroy() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}
		file = null;
		if (teleInterface != null) {
			UnityPlayer.currentActivity.getSystemService(TelephonyManager.class)
					.listen(teleInterface.listener, PhoneStateListener.LISTEN_NONE);
		}
	}

	public void waitingIncomeCall(String orgs) {
		onEndIncomeCallOrgs = orgs;
	}

	/**
	 * This only arms recording. It starts on the next off-hook state, and orgs is echoed back when
	 * the call ends.
	 */
	public void begainCall(String recordFile, String orgs) {
		onEndCallOrgs = orgs;
		recordFileName = recordFile;
		isNeedRecordOutCall = true;
	}

	public static void onBegainOutgoingCall() {
		if (isNeedRecordOutCall) {
			isConnectedRecordOutCall = true;
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					recordCall(recordFileName);
				}
			});
		}
	}

	public static void onEndincomeCall(String phone) {
		UnitySendMessage("onEndincomeCall", phone, onEndIncomeCallOrgs);
	}

	public static void onEndgoingCall() {
		// Clears all flags, so a later call is recorded only if begainCall arms it again.
		if (isNeedRecordOutCall) {
			endRecordCall();
			UnitySendMessage("onEndOutGoingCall", "0", onEndCallOrgs);
			recordFileName = "";
			isNeedRecordOutCall = false;
			isConnectedRecordOutCall = false;
		}
	}

	public static void recordCall(String recordFile) {
		// A null or empty path skips recording silently but leaves isNeedRecordOutCall set.
		if (recordFile == null || recordFile.isEmpty()) {
			return;
		}
		try {
			file = new File(recordFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The recorder is created once and reused. Only the target file is rebound per call.
			if (mRecorder == null) {
				mRecorder = new MP3Recorder(file);
			}
			mRecorder.setRecordFile(file);
			// A negative value means no source was chosen yet, so VOICE_CALL is used.
			if (DefaultAudioSource < 0) {
				DefaultAudioSource = MediaRecorder.AudioSource.VOICE_CALL;
			}
			mRecorder.setAudioSource(DefaultAudioSource);
			mRecorder.start();
			Log.d(TAG, "开始录音！");
		} catch (Exception e) {
			e.printStackTrace();
			// 录音失败时改用麦克风重新录音
			try {
				// The retry switches to MIC and stores it in DefaultAudioSource, so every later
				// recording also uses MIC.
				endRecordCall();
				if (mRecorder == null) {
					mRecorder = new MP3Recorder(file);
				}
				file = new File(recordFile);
				if (!file.exists()) {
					file.createNewFile();
				}
				if (mRecorder == null) {
					mRecorder = new MP3Recorder(file);
				}
				mRecorder.setRecordFile(file);
				DefaultAudioSource = MediaRecorder.AudioSource.MIC;
				mRecorder.setAudioSource(DefaultAudioSource);
				mRecorder.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void endRecordCall() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				// The recorder is kept for reuse, and only the file reference is dropped.
				file = null;
				Log.d(TAG, "结束录音！");
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * These statics pass arguments to the posted Runnable. A second call before it runs overwrites
	 * them, so only the latest values are used.
	 */
	static String audioSource;
	static String orgs;

	public void prepareMedia(String source, String onPrepareOrgs) {
		audioSource = source;
		orgs = onPrepareOrgs;

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mediaPlayer.prepare(UnityPlayer.currentActivity, audioSource, orgs);
			}
		});
	}

	public void mediaPlay() {
		mediaPlayer.play();
	}

	public void mediaStop() {
		mediaPlayer.stop();
	}

	public void mediaPause() {
		mediaPlayer.pause();
	}

	static int seekPosition = 0;

	public void mediaSeek(int position) {
		seekPosition = position;

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mediaPlayer.seek(seekPosition);
			}
		});
	}

	public void mediaDestroy() {
		mediaPlayer.destroy();
	}

	public int getMediaProgress() {
		return mediaPlayer.getProgress();
	}

	public static void UnitySendMessage(String functionName, String functionParma, String orgs) {
		// With no listener set, every message is dropped. Example: ("onMediaPrepared", "1500",
		// "x") sends {"code":"1500","orgs":"x"}.
		if (u3dListener.isEmpty()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("code", functionParma);
			data.put("orgs", orgs);
			UnityPlayer.UnitySendMessage(u3dListener, functionName, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
