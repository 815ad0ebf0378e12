/*
 * Feeds generated audio through XCWrapper and checks the listener events, buffer counts, result
 * strings and log files that come back. Each test opens a stream with feedDataResume or resume
 * before feeding, and results exist only after the queue is decoded by decode or by a pause with
 * decode set. At 16 kHz and 16 bits, one millisecond of audio is 32 bytes, which is the scale
 * behind the byte counts checked here.
 */
package com.peldato.xcwrapper;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

/**
 * Recognition from fed audio and the microphone, results and audio logs, through the native stand-in.
 */
public class RecognitionTest
{
	@Test
	public void recognizesFedAudio() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		Events e = new Events();
		w.setListener(e);
		// A 500 ms interval produces the two updated events at 1500 and 2000 ms while the
		// utterance is open.
		w.setResultUpdatedInterval(500);
		assertTrue(w.feedDataResume(false, 0, 0));
		assertTrue(w.isActive());
		byte[] audio = Events.utterance(3000);
		assertTrue(w.feedData(audio, 0, audio.length));
		assertEquals(1, w.getBufferedUtteranceCount());
		// 57600 bytes is 1800 ms × 32: the utterance from 1000 to 2500 ms plus the 300 ms kept
		// before it.
		assertEquals(57600, w.getBufferedDataByteCount());
		// No result exists until the queue is decoded.
		assertNull(w.getExtendedResultData(XCWrapper.RESULT_MODE_RECOGNIZER_WORDS_FORM));
		assertTrue(w.decode());
		assertEquals(0, w.getBufferedUtteranceCount());
		// The words-form result reports START and END in milliseconds.
		assertEquals("START=1000;END=2500", w.getExtendedResultData(XCWrapper.RESULT_MODE_RECOGNIZER_WORDS_FORM));
		// Volume 30 matches the quiet level around the tone.
		assertEquals(30, w.getVolume());
		assertEquals(40, w.getSNR(0));
		// With the recognizer and an active grammar the same audio is accepted; pausing ends an open one.
		assertTrue(w.loadRecognizer("yes"));
		// The second argument shifts the reported times by 100 ms, so the tone at 1000 ms is
		// reported as starting at 1100, and the utterance still open when data ends at 1300 ms is
		// closed by the pause at 1400.
		w.feedDataResume(false, 100, 0);
		// 41600 bytes is 1300 ms × 32.
		w.feedData(Events.join(Events.tone(1000, 30), Events.tone(300, 3000)), 0, 41600);
		assertTrue(w.feedDataPause(false, true));
		assertFalse(w.isActive());
		// decode() does not pause the stream, so no paused event separates the first stream from
		// the second resumed.
		assertEquals(List.of("resumed", "started 1000", "updated START=1000;END=1500", "updated START=1000;END=2000",
			"ended 2500", "created", "rejected START=1000;END=2500", "resumed", "started 1100", "ended 1400",
			"created", "accepted START=1100;END=1400", "paused"), e.list);
		w.release();
	}

	@Test
	public void feedDataIsRefusedWithoutAStream() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		byte[] audio = Events.utterance(3000);
		// Feeding before a stream is opened fails with code 2; the following read returns 0, so
		// reading the code clears it.
		assertFalse(w.feedData(audio, 0, audio.length));
		assertEquals(2, w.getLastErrorCode());
		assertEquals(0, w.getLastErrorCode());
		// Pausing without decode drops the queue.
		Events.feed(w, audio, false);
		assertEquals(0, w.getBufferedUtteranceCount());
		// No result is left either.
		assertNull(w.getExtendedResultData(0));
		w.release();
	}

	@Test
	public void loudTooLongAndNoiseThresholds() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		Events e = new Events();
		w.setListener(e);
		byte[] quiet = Events.tone(1000, 200);
		// All bytes of the background sample are used, and its level 200 gives a threshold of 400
		// and an attack threshold of 800.
		assertEquals(quiet.length, w.updateSegmenterProperties(quiet, 0, quiet.length));
		assertEquals(400, w.getThreshold());
		assertTrue(w.getSegmenterProperties().contains("ENGATTACKTHRESH=800\n"));
		// Semicolons separate pairs as well as newlines.
		w.setSegmenterProperties("MAXTIME=500;ENGMVTHRESH=2000");
		// The 3000-level tone exceeds the 2000 limit, giving tooLoud, and passes MAXTIME of 500
		// ms, so the utterance ends at 1500 ms.
		Events.feed(w, Events.join(quiet, Events.tone(700, 3000), quiet), false);
		assertEquals(List.of("resumed", "started 1000", "tooLoud", "tooLong", "ended 1500"), e.list.subList(0, 5));
		w.release();
	}

	@Test
	public void microphoneAndCancel() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		Events e = new Events();
		w.setListener(e);
		// resume() opens a microphone stream that pause(true, false) closes with a paused event.
		assertTrue(w.resume());
		assertTrue(w.isRecognizing());
		assertTrue(w.isActive());
		assertTrue(w.pause(true, false));
		assertFalse(w.isRecognizing());
		assertFalse(w.isActive());
		w.feedDataResume(false, 0, 0);
		w.feedData(Events.utterance(3000), 0, 96000);
		// Cancelling drops the queued utterance without creating a result and emits paused.
		assertTrue(w.cancelRecognizing());
		assertFalse(w.isActive());
		assertEquals(0, w.getBufferedUtteranceCount());
		assertEquals(List.of("resumed", "paused", "resumed", "started 1000", "ended 2500", "paused"), e.list);
		w.release();
	}

	@Test
	public void audioLogsAreWrittenAndDeletedByDate() throws Exception {
		File segmented = Files.createTempDirectory("seg").toFile(), recorded = Files.createTempDirectory("rec").toFile();
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		// With no log path set, deletion returns -1.
		assertEquals(-1, w.deleteAudioLogFiles(2100, 1));
		assertTrue(w.setAudioLogPathName(segmented.getPath()));
		assertTrue(w.setAudioLogFormat(XCWrapper.AUDIO_LOG_FORMAT_WAVE));
		assertTrue(w.setRecordingAudioLogPathName(recorded.getPath()));
		assertTrue(w.setRecordingAudioLogFileName("2020_01_02_03_04_05"));
		assertTrue(w.setRecordingAudioLogFormat(XCWrapper.AUDIO_LOG_FORMAT_MSB));
		assertEquals(segmented.getPath(), w.getAudioLogPathName());
		// No segmented file name exists until an utterance has been logged.
		assertNull(w.getAudioLogFileName());
		assertEquals(XCWrapper.AUDIO_LOG_FORMAT_WAVE, w.getAudioLogFormat());
		assertEquals(recorded.getPath(), w.getRecordingAudioLogPathName());
		assertEquals("2020_01_02_03_04_05", w.getRecordingAudioLogFileName());
		assertEquals(XCWrapper.AUDIO_LOG_FORMAT_MSB, w.getRecordingAudioLogFormat());
		Events.feed(w, Events.utterance(3000), true);
		File wave = new File(w.getSegmentedAudioLogFileName());
		assertEquals(wave.getPath(), w.getExtendedResultData(XCWrapper.RESULT_MODE_RECOGNIZER_AUDIO_FILENAME));
		// The segmented log is named from a timestamp pattern with a .wav extension.
		assertTrue(wave.getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.wav"));
		byte[] data = Files.readAllBytes(wave.toPath());
		// A 44-byte WAV header plus the 57600 bytes of the segmented utterance.
		assertEquals(44 + 57600, data.length);
		assertEquals("RIFF", new String(data, 0, 4));
		assertEquals(new File(recorded, "2020_01_02_03_04_05.raw").getPath(), w.getRecordedAudioLogFileName());
		// The recording holds all 96000 bytes fed, not only the segmented part.
		assertEquals(96000, new File(w.getRecordedAudioLogFileName()).length());
		// The counts show deletion takes files dated before the given year and month, so (2020, 1)
		// keeps the recording named 2020_01 and (2020, 2) removes it.
		assertEquals(0, w.deleteRecordingAudioLogFiles(2020, 1));
		assertEquals(1, w.deleteRecordingAudioLogFiles(2020, 2));
		assertEquals(0, w.deleteAudioLogFiles(2000, 1));
		assertEquals(1, w.deleteAudioLogFiles(2100, 1));
		w.release();
	}
}
