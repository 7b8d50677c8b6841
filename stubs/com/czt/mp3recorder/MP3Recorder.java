// Replacement for the outside MP3 recorder library, which no registry serves: records 16-bit mono
// PCM at 44.1 kHz from AudioRecord on a worker thread and encodes it into the file with jump3r.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {
	private static final int SAMPLE_RATE = 44100;
	private File recordFile;
	private int audioSource = MediaRecorder.AudioSource.MIC;
	private AudioRecord audioRecord;
	private Thread worker;
	private volatile boolean recording;

	public MP3Recorder(File recordFile) {
		this.recordFile = recordFile;
	}

	public void setRecordFile(File recordFile) {
		this.recordFile = recordFile;
	}

	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	public void start() throws IOException {
		if (recording) {
			return;
		}
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			throw new IOException("AudioRecord not initialised for source " + audioSource);
		}
		final LameEncoder encoder = new LameEncoder(
				new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false));
		final OutputStream out = new FileOutputStream(recordFile);
		record.startRecording();
		audioRecord = record;
		recording = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				encode(record, encoder, out);
			}
		});
		worker.start();
	}

	private void encode(AudioRecord record, LameEncoder encoder, OutputStream stream) {
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try (OutputStream out = stream) {
			while (recording) {
				int read = record.read(pcm, 0, pcm.length);
				if (read > 0) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
				}
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			encoder.close();
		}
	}

	public void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
	}
}
