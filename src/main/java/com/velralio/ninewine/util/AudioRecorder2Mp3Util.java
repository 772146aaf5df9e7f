/*
 * Records 16 kHz mono 16-bit microphone audio to a raw PCM file, then converts it to MP3.
 * startRecording starts a thread that copies AudioRecord reads to rawPath while the volatile
 * isRecording flag is true. close clears the flag, waits for that thread, then stops and releases
 * the recorder. stopRecordingAndConvertFile calls close before encoding so the raw file is
 * complete.
 */
package com.velralio.ninewine.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音(PCM)并转换为MP3
 */
public class AudioRecorder2Mp3Util {
	private static final int SAMPLE_RATE = 16000;// 采样率
	private static final int SAMPLES = 4096;// 每次编码的采样数

	private Context context;
	private String rawPath;// 录音源文件
	private String mp3Path;// MP3文件
	private AudioRecord recorder;
	private Thread recordThread;
	private volatile boolean isRecording = false;

	public AudioRecorder2Mp3Util(Context context, String rawPath,
			String mp3Path) {
		this.context = context;
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	/** 开始录音,在后台线程写入源文件 */
	public void startRecording() {
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
		recorder.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				try {
					FileOutputStream fos = new FileOutputStream(rawPath);
					while (isRecording) {
						// Negative return values are error codes and are not written; the loop
						// just rechecks the flag.
						int read = recorder.read(buffer, 0, bufferSize);
						if (read > 0) {
							fos.write(buffer, 0, read);
						}
					}
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		recordThread.start();
	}

	/** 停止录音并把源文件转换为MP3 */
	public void stopRecordingAndConvertFile() {
		close();
		try {
			convertToMp3();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 用jump3r(LAME)把16位单声道PCM编码为MP3 */
	private void convertToMp3() throws IOException {
		// jump3r's parts are plain objects that must be wired to each other with setModules before
		// lame_init is called.
		Lame lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);

		LameGlobalFlags gfp = lame.lame_init();
		gfp.num_channels = 1;
		gfp.in_samplerate = SAMPLE_RATE;
		gfp.mode = MPEGMode.MONO;
		gfp.write_id3tag_automatic = false;
		// Settings must be written into gfp before this call, which derives the encoder parameters
		// from them.
		lame.lame_init_params(gfp);

		FileInputStream in = new FileInputStream(rawPath);
		FileOutputStream out = new FileOutputStream(mp3Path);
		byte[] pcm = new byte[SAMPLES * 2];
		int[] samples = new int[SAMPLES];
		// 1.25 times the samples plus 7200 bytes, LAME's bound for one encode call: 4096 samples
		// give 12320 bytes.
		byte[] mp3 = new byte[SAMPLES * 5 / 4 + 7200];
		int n;
		while ((n = in.read(pcm)) > 0) {
			// 小端16位采样,放到int的高16位
			for (int i = 0; i < n / 2; i++) {
				// The low byte is masked to 0..255 and the high byte is shifted with its sign.
				// Bytes 0x34,0x12 give 0x1234, then 0x12340000; bytes 0x00,0xFF give -256, then
				// 0xFF000000.
				samples[i] = ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)) << 16;
			}
			// n / 2 is the count of samples just filled; the same array is given for both channels
			// of a one-channel stream.
			out.write(mp3, 0, lame.lame_encode_buffer_int(gfp, samples,
					samples, n / 2, mp3, 0, mp3.length));
		}
		// Flush writes the frames still buffered in the encoder after the last input.
		out.write(mp3, 0, lame.lame_encode_flush(gfp, mp3, 0, mp3.length));
		lame.lame_close(gfp);
		in.close();
		out.close();
	}

	/**
	 * 删除文件
	 * 
	 * @param type 1:源文件 2:MP3文件 3:两者
	 */
	public void cleanFile(int type) {
		if ((type & 1) != 0) {
			new File(rawPath).delete();
		}
		if ((type & 2) != 0) {
			new File(mp3Path).delete();
		}
	}

	/** 停止录音（等录音线程写完源文件）并释放录音资源 */
	public void close() {
		// Null when never started or already closed, so a second call does nothing.
		if (recorder != null) {
			isRecording = false;
			try {
				// Joining first lets the thread finish its loop and close the file before the
				// recorder is stopped.
				recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
}
