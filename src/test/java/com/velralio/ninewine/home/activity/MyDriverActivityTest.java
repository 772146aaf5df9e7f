/*
 * Tests the driver booking page: a fake microphone tone is recorded, converted to MP3, played back
 * and sent to the test server along with the pickup place and destination. Tone stands in for
 * ShadowAudioRecord's input, and setUp and tearDown install and remove it around each test.
 * bookings reaches into the server's in-process data to read what was received. One test follows
 * the whole booking. One checks that leaving mid-recording removes the raw file. One drives
 * AudioRecorder2Mp3Util directly and checks the MP3 frame headers, the length and the decoded
 * pitch and amplitude.
 */
package com.velralio.ninewine.home.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.util.AudioRecorder2Mp3Util;
import com.velralio.ninewine.util.UserUtil;

import de.sciss.jump3r.lowlevel.LameDecoder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyDriverActivityTest {

	/**
	 * The app writes this fixed path, and the booking test reads the note from here after
	 * recording stops.
	 */
	private static final File MP3 = new File("/sdcard/NineWine.mp3");

	/** 麦克风: 500Hz的正弦波, 按16000Hz 16位单声道的实际速度给出 */
	private static class Tone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Running sample index, kept across reads so the sine stays continuous between buffers.
		 */
		private long n;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			// Writes each 16-bit sample low byte first (little-endian) and stops before an odd
			// last byte.
			for (int i = 0; i + 1 < size; i += 2, n++) {
				short s = (short) (10000 * Math.sin(2 * Math.PI * 500 * n / 16000));
				data[offset + i] = (byte) s;
				data[offset + i + 1] = (byte) (s >> 8);
			}
			try {
				// 16000 samples a second at two bytes each is 32000 bytes, or 32 bytes per
				// millisecond. Sleeping size/32 ms makes a read last as long as real audio would.
				// For example, 3200 bytes sleeps 100 ms.
				Thread.sleep(size / 32);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Reports only the even part as read, matching the bytes that were filled.
			return size - size % 2;
		}
	}

	@Before
	public void setUp() {
		TestHost.startServer();
		// 代码写死了 /sdcard 下的路径: 给它这个目录(本机以 root 运行)
		new File("/sdcard").mkdirs();
		// Installed before every test, so any AudioRecord the page creates reads this tone.
		ShadowAudioRecord.setSource(new Tone());
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** 替身服务器(在本JVM里)收下的代驾预约与录音; 它没有列出预约的接口 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> bookings() throws Exception {
		// 数据在启动服务器的那个沙箱的 ShopServer 里: 找它的分发线程的类加载器
		ClassLoader server = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("HTTP-Dispatcher"))
				.findFirst().get().getContextClassLoader();
		// shop.ShopServer must be loaded through the dispatcher thread's loader. The same name
		// loaded by the test's loader would be a separate class with its own empty db.
		Field db = server.loadClass("shop.ShopServer").getDeclaredField("db");
		db.setAccessible(true);
		Object data = db.get(null);
		Field bookings = data.getClass().getDeclaredField("bookings");
		bookings.setAccessible(true);
		// Returns the server's own list object, so the size read before a send and the sublist
		// read after it show the new entries.
		return (List<Map<String, String>>) bookings.get(data);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void bookingSendsPlaceDestinationAndTheRecordedVoiceNote() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeContactActivity contact = HomeContactActivityTest.openContact(main);
		TestHost.logIn(contact);
		contact.findViewById(R.id.home_contact_drive_rl).performClick();
		MyDriverActivity driver = Robolectric.buildActivity(MyDriverActivity.class,
				shadowOf(contact).getNextStartedActivity()).setup().get();
		assertEquals("13800138000", text(driver, R.id.home_mydriver_tel_et));
		driver.findViewById(R.id.home_mydriver_sound_send_btn).performClick();
		// Sending with no place stops at the first check. The destination check is reached only
		// after a place is set.
		assertEquals("位置不能为空！", ShadowToast.getTextOfLatestToast());

		// 位置: 手动定位 → 搜索 "福州" → 选第二条
		driver.findViewById(R.id.home_mydriver_address_tv).performClick();
		// The place row is started for a result, so the result must be delivered back by hand with
		// receiveResult.
		Intent locate = shadowOf(driver).getNextStartedActivityForResult().intent;
		ManualLocateActivity manual = Robolectric.buildActivity(ManualLocateActivity.class, locate).setup().get();
		manual.findViewById(R.id.manual_locate_search_tv).performClick();
		LocateSearchActivity search = Robolectric.buildActivity(LocateSearchActivity.class,
				shadowOf(manual).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.locate_search_et)).setText("福州");
		ListView places = (ListView) search.findViewById(R.id.locate_search_lv);
		TestHost.idleUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() > 1);
		places.performItemClick(null, 1, 1);
		// Choosing a search result finishes ManualLocateActivity with result code 100 and a result
		// intent. Both are copied onto the driver page as that result.
		TestHost.idleUntil(manual::isFinishing);
		assertEquals(100, shadowOf(manual).getResultCode());
		shadowOf(driver).receiveResult(locate, 100, shadowOf(manual).getResultIntent());
		assertEquals("五一广场", text(driver, R.id.home_mydriver_address_tv));
		driver.findViewById(R.id.home_mydriver_sound_send_btn).performClick();
		assertEquals("目的地不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) driver.findViewById(R.id.home_mydriver_destination_tv)).setText("福州长乐国际机场");

		// 录音 → MP3 → 播放
		driver.findViewById(R.id.home_mydriver_sound_record_ll).performClick();
		assertEquals("完成录音", text(driver, R.id.home_mydriver_sound_record_tv));
		File raw = new File("/sdcard/NineWine.raw");
		// 8000 bytes is 4000 samples, or a quarter second of tone, so the recording holds real
		// data before it is stopped.
		TestHost.idleUntil(() -> raw.length() > 8000);
		driver.findViewById(R.id.home_mydriver_sound_record_ll).performClick();
		assertEquals("开始录音", text(driver, R.id.home_mydriver_sound_record_tv));
		// Stopping converts the raw file to the MP3 and deletes the raw file.
		assertFalse(raw.exists());
		byte[] note = Files.readAllBytes(MP3.toPath());
		assertTrue(note.length > 0);
		// Gives the MP3 a 300 ms duration in ShadowMediaPlayer, so one second of idling runs past
		// completion and the label returns to 点击播放.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
		driver.findViewById(R.id.home_mydriver_sound_play_ll).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
		assertEquals("播放中...", text(driver, R.id.home_mydriver_sound_play_tv));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("点击播放", text(driver, R.id.home_mydriver_sound_play_tv));

		int before = bookings().size();
		long left = TestHost.loopingThreads();
		driver.findViewById(R.id.home_mydriver_sound_send_btn).performClick();
		// Success shows a toast and deletes the MP3, and the page finishes without an extra
		// looping thread.
		TestHost.idleUntil(() -> "预约成功，代驾司机将尽快与您联系".equals(ShadowToast.getTextOfLatestToast()) && !MP3.exists());
		assertTrue(driver.isFinishing());
		assertEquals(left, TestHost.loopingThreads());
		// One send adds two server records, a booking and a voice upload. Their order is not
		// fixed, so the booking is the one that has "mdd".
		List<Map<String, String>> sent = bookings().subList(before, bookings().size());
		assertEquals(2, sent.size());
		Map<String, String> booking = sent.get(sent.get(0).containsKey("mdd") ? 0 : 1);
		Map<String, String> voice = sent.get(sent.get(0).containsKey("mdd") ? 1 : 0);
		assertEquals("13800138000", booking.get("mobile"));
		assertEquals("五一广场", booking.get("content"));
		assertEquals("福州长乐国际机场", booking.get("mdd"));
		assertEquals(new UserUtil(driver).getUser().getUser_id(), booking.get("user_id"));
		assertEquals(booking.get("user_id"), voice.get("user_id"));
		// The uploaded voice, fetched from the URL the server stored, must match the local MP3
		// byte for byte.
		try (InputStream in = new URL(voice.get("voice")).openStream()) {
			assertArrayEquals(note, in.readAllBytes());
		}
	}

	/** 录音中离开: 录音停下, 不留下源文件 */
	@Test
	public void leavingWhileRecordingStopsTheRecordingAndLeavesNoRawFile() {
		// Built without an intent and without login, because only the recording and teardown paths
		// are used.
		ActivityController<MyDriverActivity> driver = Robolectric.buildActivity(MyDriverActivity.class).setup();
		driver.get().findViewById(R.id.home_mydriver_sound_record_ll).performClick();
		File raw = new File("/sdcard/NineWine.raw");
		TestHost.idleUntil(() -> raw.length() > 8000);
		// Destroying mid-recording must stop the recorder and remove the raw file.
		driver.pause().stop().destroy();
		assertFalse(raw.exists());
	}

	@Test
	public void theMp3HoldsTheRecordedToneAndCleanFileDeletesEachFile() throws Exception {
		File dir = Files.createTempDirectory("voice").toFile();
		File raw = new File(dir, "v.raw"), mp3 = new File(dir, "v.mp3");
		// No Context is passed. Recording and conversion here need only the two file paths.
		AudioRecorder2Mp3Util util = new AudioRecorder2Mp3Util(null, raw.getPath(), mp3.getPath());
		util.startRecording();
		// 16000 bytes is 8000 samples, half a second of tone.
		TestHost.idleUntil(() -> raw.length() >= 16000);
		util.stopRecordingAndConvertFile();
		util.close();
		// Samples are 16-bit, so the sample count is half the byte count.
		int samples = (int) raw.length() / 2;
		// 每帧: MPEG-2 Layer III, 16000Hz, 单声道, 576个采样
		byte[] b = Files.readAllBytes(mp3.toPath());
		int frames = 0;
		// Walks the file frame by frame from each header's frame length. A failed header check
		// shows the walk lost sync or the format is not the expected one.
		for (int at = 0; at < b.length; frames++) {
			assertEquals(0xff, b[at] & 0xff);
			// After the sync bits, 0xf2 under mask 0xfe means MPEG-2 Layer III, with the
			// protection bit ignored. In the next byte, 0x08 under 0x0c is the 16000 Hz rate
			// index, and 0xc0 in the fourth byte is mono.
			assertEquals(0xf2, b[at + 1] & 0xfe);
			assertEquals(0x08, b[at + 2] & 0x0c);
			assertEquals(0xc0, b[at + 3] & 0xc0);
			// The bitrate index in the high four bits of the third byte selects from the MPEG-2
			// Layer III table.
			int kbps = new int[] { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 }[(b[at + 2] & 0xf0) >> 4];
			// Frame bytes = 72 × bitrate / 16000 plus the padding bit. For example, at 32 kbps: 72
			// × 32000 / 16000 = 144, or 145 when padded.
			at += 72 * kbps * 1000 / 16000 + ((b[at + 2] >> 1) & 1);
		}
		// 帧数盖住录到的采样, 多出的只是编码延迟(1105)、首帧标签与末帧填充
		assertTrue(frames + " frames, " + samples + " samples", frames * 576 >= samples && frames * 576 < samples + 1105 + 2 * 576);
		// 解码中间一帧: 还是500Hz(576个采样里36次过零), 幅度约10000
		LameDecoder decoder = new LameDecoder(mp3.getPath());
		// Room for one frame of 1152 samples at four bytes. Only the first 576 16-bit samples are
		// read below.
		ByteBuffer pcm = ByteBuffer.allocate(1152 * 4);
		// Decoding frames/2 times leaves a middle frame in the buffer, clear of the encoder delay
		// at the start and the padding at the end.
		for (int i = 0; i < frames / 2; i++) {
			decoder.decode(pcm, true);
		}
		decoder.close();
		int crossings = 0, peak = 0;
		// 500 Hz at 16000 Hz is 32 samples per cycle, so 576 samples hold 18 cycles and 36 sign
		// changes. Allowing 34 to 38 covers the frame's phase and coding error.
		for (int i = 0; i < 576; i++) {
			short s = pcm.order(ByteOrder.LITTLE_ENDIAN).getShort(2 * i);
			crossings += i > 0 && (s < 0) != (pcm.getShort(2 * i - 2) < 0) ? 1 : 0;
			peak = Math.max(peak, Math.abs(s));
		}
		assertTrue("crossings " + crossings, crossings >= 34 && crossings <= 38);
		assertTrue("peak " + peak, peak > 9000 && peak < 11000);
		// cleanFile(1) removes only the raw file and cleanFile(2) removes the MP3. Each is checked
		// right after its own call.
		util.cleanFile(1);
		assertFalse(raw.exists());
		assertTrue(mp3.exists());
		util.cleanFile(2);
		assertFalse(mp3.exists());
		dir.delete();
	}
}
