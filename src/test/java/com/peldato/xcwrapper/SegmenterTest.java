/*
 * Covers Segmenter on its own: creating and releasing instances, the setters and property strings
 * that share one settings store, and the events and audio blocks produced when 16-bit or mu-law
 * audio is added. Each test creates its own instance from a data type and an optional property
 * string, and releases it at the end. The segment helper feeds audio in 999-byte chunks, an odd
 * size that ends every chunk partway through a 16-bit sample, and returns a fresh Events recorder.
 */
package com.peldato.xcwrapper;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

/**
 * Segmenter through the native stand-in: instances, settings and segmentation.
 */
public class SegmenterTest
{
	@Test
	public void createAndRelease() {
		// The property string given at creation is applied at once, so the threshold reads 123.
		Segmenter s = Segmenter.createSegmenter(Segmenter.DATATYPE_LSB, "ENGTHRESH=123");
		Events e = new Events();
		assertEquals(123, s.getThreshold());
		// setListener returns the listener it replaced, null on a new instance.
		assertNull(s.setListener(e));
		assertSame(e, s.getListener());
		s.release();
		// A second release is allowed; afterwards the listener is cleared and the threshold reads
		// 0.
		s.release();
		assertNull(s.getListener());
		assertEquals(0, s.getThreshold());
	}

	@Test
	public void settersAndPropertiesAreOneStore() {
		Segmenter s = Segmenter.createSegmenter(Segmenter.DATATYPE_LSB, null);
		// A return of 0 means success, with semicolons and newlines both accepted as separators.
		assertEquals(0, s.setProperties("ENGMVTHRESH=9000;MAXOUTPUTTIME=250\nSAMPLESPERSEC=8000"));
		assertEquals(9000, s.getMVThreshold());
		assertEquals(250, s.getMaxOutputTime());
		assertEquals(8000, s.getSamplesPerSec());
		s.setAttackThreshold(700);
		s.setOutThreshold(5);
		s.setThreshold(350);
		s.setMaxTime(9000);
		s.setPrePostMinTime(100, 200, 300, 40, 50);
		String p = s.getProperties();
		// Each setter writes its key into the same store that getProperties lists, one KEY=value
		// per line; setPrePostMinTime fills pre, post, min, min-pre and min-post in that order.
		for (String pair : new String[] { "ENGATTACKTHRESH=700", "ENGOUTTHRESH=5", "ENGTHRESH=350", "MAXTIME=9000",
				"ENGPRETIME=100", "ENGPOSTTIME=200", "ENGMINTIME=300", "ENGMINPRETIME=40", "ENGMINPOSTTIME=50" }) {
			assertTrue(pair, p.contains(pair + "\n"));
		}
		assertEquals(700, s.getAttackThreshold());
		assertEquals(5, s.getOutThreshold());
		s.setSamplesPerSec(44100);
		// The rate of 44100 is refused, so 8000 stays.
		assertEquals(8000, s.getSamplesPerSec());
		// A pair without '=' makes the call return -1, and the valid ENGTHRESH=1 before it is not
		// applied, so 350 stays.
		assertEquals(-1, s.setProperties("ENGTHRESH=1\nbad"));
		assertEquals(350, s.getThreshold());
		s.setDataType(Segmenter.DATATYPE_ALAW);
		s.setOutDataType(Segmenter.OUTDATATYPE_MSB);
		s.setVolumeMode(1);
		assertEquals(Segmenter.DATATYPE_ALAW, s.getDataType());
		assertEquals(Segmenter.OUTDATATYPE_MSB, s.getOutDataType());
		assertEquals(1, s.getVolumeMode());
		s.release();
	}

	private static Events segment(final Segmenter s, final byte[] audio) {
		Events e = new Events();
		s.setListener(e);
		for (int i = 0; i < audio.length; i += 999) {
			byte[] chunk = java.util.Arrays.copyOfRange(audio, i, Math.min(audio.length, i + 999));
			s.addData(chunk, chunk.length);
		}
		return e;
	}

	@Test
	public void segmentsSpeechWithPreTimeInBlocks() {
		Segmenter s = Segmenter.createSegmenter(Segmenter.DATATYPE_LSB, "MAXOUTPUTTIME=500");
		s.setOutDataType(Segmenter.OUTDATATYPE_MSB);
		byte[][] blocks = new byte[1][];
		// Keeps the first block delivered while still recording every event.
		Events e = new Events() {
			@Override
			public void audioProvided(final byte[] audio) {
				super.audioProvided(audio);
				blocks[0] = blocks[0] == null ? audio : blocks[0];
			}
		};
		s.setListener(e);
		byte[] audio = Events.utterance(3000);
		s.addData(audio, audio.length);
		// 300 ms before the start at 1000 ms, to 500 ms after the tone: 1800 ms in blocks of 500 ms.
		assertEquals(List.of("started 1000", "provided 16000", "provided 16000", "provided 16000", "provided 9600",
			"ended 2500"), e.list);
		// Byte 9600 is 300 ms into the first block, the first tone sample; with MSB output the
		// value 3000, 0x0BB8, is written high byte first.
		assertEquals(0x0B, blocks[0][9600]);
		assertEquals((byte)0xB8, blocks[0][9601]);
		assertEquals(30, s.getVolume());
		assertEquals(40, s.getSNR(0));
		s.setVolumeMode(1);
		assertEquals(-61, s.getVolume());
		// Without those keys at creation, the thresholds read 300, attack 600, out 0 and MV 30000.
		assertEquals(300, s.getThreshold());
		assertEquals(600, s.getAttackThreshold());
		assertEquals(0, s.getOutThreshold());
		assertEquals(30000, s.getMVThreshold());
		s.release();
	}

	@Test
	public void segmentationRules() {
		Segmenter s = Segmenter.createSegmenter(Segmenter.DATATYPE_LSB, "MAXTIME=500\nENGMVTHRESH=2000");
		// The 3000-level tone exceeds ENGMVTHRESH 2000, and MAXTIME cuts the utterance at 1500 ms;
		// the 25600 bytes are 800 ms: 300 ms before the start plus 500 ms.
		assertEquals(List.of("started 1000", "tooLoud", "tooLong", "provided 25600", "ended 1500"),
			segment(s, Events.utterance(3000)).list.subList(0, 5));
		s.setProperties("MAXTIME=0;ENGMVTHRESH=30000");
		s.resume();
		byte[] quiet = Events.tone(1000, 30);
		// A 150 ms tone produces no events.
		assertTrue(segment(s, Events.join(quiet, Events.tone(150, 3000), quiet)).list.isEmpty());
		// A gap shorter than postTime (500 ms) joins two bursts; a longer one parts them.
		s.resume();
		byte[] burst = Events.tone(300, 1000);
		// Speech runs from 1000 to 2500 ms: two 300 ms bursts and the 400 ms gap, then 500 ms
		// after; with 300 ms before, that is 1800 ms, or 57600 bytes.
		assertEquals(List.of("started 1000", "provided 57600", "ended 2500"),
			segment(s, Events.join(quiet, burst, Events.tone(400, 30), burst, quiet)).list);
		s.resume();
		// The first part is 1100 ms, or 35200 bytes; the second may reach back only 100 ms, to the
		// first part's end at 1800 ms, so it is 100 + 800 = 900 ms, or 28800 bytes.
		assertEquals(List.of("started 1000", "provided 35200", "ended 1800", "started 1900", "provided 28800",
			"ended 2700"), segment(s, Events.join(quiet, burst, Events.tone(600, 30), burst, quiet)).list);
		// With ENGOUTTHRESH above the tone level, no audio is provided, yet start and end are
		// still reported.
		s.setProperties("ENGOUTTHRESH=5000");
		s.resume();
		assertEquals(List.of("started 1000", "ended 2500"), segment(s, Events.utterance(3000)).list);
		// While suspended, added audio produces no events until resume.
		s.suspend();
		assertFalse(s.isActive());
		assertTrue(segment(s, Events.utterance(3000)).list.isEmpty());
		s.resume();
		assertTrue(s.isActive());
		s.release();
	}

	@Test
	public void mulawInput() {
		Segmenter s = Segmenter.createSegmenter(Segmenter.DATATYPE_MULAW, "SAMPLESPERSEC=8000");
		// At 8 kHz with one byte per sample, 24000 bytes are 3 s, and bytes 8000 to 16000 are the
		// middle second.
		byte[] audio = new byte[24000];
		java.util.Arrays.fill(audio, (byte)0xFF);
		for (int i = 8000; i < 16000; i++) {
			audio[i] = (byte)(i % 2 == 0 ? 0xA0 : 0x20);
		}
		// 14400 bytes are 1800 ms at 8 bytes per ms, the same span as in the 16 kHz tests.
		assertEquals(List.of("started 1000", "provided 14400", "ended 2500"), segment(s, audio).list);
		assertEquals(0, s.getVolume());
		s.release();
	}
}
