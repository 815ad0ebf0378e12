/*
 * Checks the lifecycle and configuration of XCWrapper: creation with and without engines, repeated
 * release, versions and encoding, replacement of listeners, and round trips of setters, getters
 * and property strings. Each test owns its instance and releases it, and calls made after release
 * are expected to fail or return empty values rather than throw. Listener checks rely on the
 * Events recorder, and the settings check finds each setter and getter pair by reflection from a
 * shared property name.
 */
package com.peldato.xcwrapper;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

/**
 * Instances, versions, listeners, settings and properties of XCWrapper, through the native stand-in.
 */
public class XCWrapperTest
{
	@Test
	public void createAndRelease() throws Throwable {
		// With true, all three engines are loaded, so each unload succeeds; the extra object
		// argument is accepted.
		XCWrapper all = XCWrapper.createXCWrapper(true, null, null, new Object());
		assertTrue(all.unloadRecognizer());
		assertTrue(all.unloadErrorTracer());
		assertTrue(all.unloadSpeakerRecognizer());
		all.release();
		// Release and finalize may follow an earlier release without error.
		all.release();
		all.finalize();
		XCWrapper none = XCWrapper.createXCWrapper(false, null, null);
		assertFalse(none.unloadRecognizer());
		none.release();
		// After release, loading fails, the encoding is null and the error code reads 0.
		assertFalse(none.loadRecognizer(null));
		assertNull(none.getEncoding());
		assertEquals(0, none.getLastErrorCode());
	}

	@Test
	public void versionsAndEncoding() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		assertNotNull(XCWrapper.getVersion());
		assertEquals("1.0", XCWrapper.getInternalVersion());
		assertEquals("UTF-8", w.getEncoding());
		// The Encoding key in the server properties changes what getEncoding reports, from its
		// default of UTF-8.
		assertTrue(w.setServerProperties("Encoding=Shift_JIS"));
		assertEquals("Shift_JIS", w.getEncoding());
		w.release();
	}

	@Test
	public void listenersReceiveEventsUntilClearedOrReleased() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		Events first = new Events(), second = new Events();
		assertNull(w.setListener(first));
		// setListener returns the listener it replaced.
		assertSame(first, w.setListener(second));
		assertSame(second, w.getListener());
		w.resume();
		assertEquals(List.of("resumed"), second.list);
		// After the listener is cleared, events are delivered to nobody; after release, even a
		// newly set listener gets nothing, so neither list grows.
		assertSame(second, w.setListener(null));
		w.pause(true, false);
		w.setListener(first);
		w.release();
		w.resume();
		assertNull(w.getListener());
		assertEquals(List.of("resumed"), second.list);
		assertTrue(first.list.isEmpty());
		// An exception thrown by the listener reaches the caller.
		XCWrapper thrower = XCWrapper.createXCWrapper(false, null, null);
		thrower.setListener(new Events() {
			@Override
			public void resumed() {
				throw new IllegalStateException("listener");
			}
		});
		// An exception thrown by the listener is not caught and reaches the caller of resume.
		assertThrows(IllegalStateException.class, thrower::resume);
		thrower.release();
	}

	@Test
	public void settingsReadBackWhatIsSet() throws Exception {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		// Each name pairs a setter and a getter; the class of the boxed value selects the
		// parameter type, so a Float finds setSpeedVsAccuracy(float).
		Object[][] pairs = { { "SpeedVsAccuracy", 0.25f }, { "ConfidenceLevel", -0.5f },
			{ "AdaptationConfidenceLevel", 0.75f }, { "CompleteTimeout", 1500 }, { "WildcardModelPenalty", 120f },
			{ "RecallVsPrecision", 7f }, { "Mode", XCWrapper.MODE_RESULT | XCWrapper.MODE_CONFIDENCE },
			{ "ResultMode", XCWrapper.RESULT_MODE_RECOGNIZER_WORDS_FORM }, { "ResultUpdatedInterval", 300 },
			{ "Learning", 1 }, { "ProfileId", "p1" }, { "ProfileWords", "k:4,word" }, { "ProfileData", "1,2" },
			{ "ProfilePathName", "/tmp/p" }, { "TextualContext", "ctx" }, { "UnifiedFillerToken", "a u" },
			{ "FilterProperties", "ascii" }, { "KeepAttribute", true }, { "MaxDecodingTime", 900 },
			{ "MaxResponseTime", 800 }, { "MaxDecodingRate", 1.5f }, { "TargetResponseTime", 700 },
			{ "TargetDecodingRate", 0.5f }, { "SamplesPerSec", 8000 } };
		for (Object[] p : pairs) {
			Class<?> type = p[1] instanceof Float ? float.class : p[1] instanceof Integer ? int.class
				: p[1] instanceof Boolean ? boolean.class : String.class;
			// Each setter must return true and its getter the equal boxed value; the property name
			// serves as the failure message.
			assertEquals((String)p[0], true, XCWrapper.class.getMethod("set" + p[0], type).invoke(w, p[1]));
			assertEquals((String)p[0], p[1], XCWrapper.class.getMethod("get" + p[0]).invoke(w));
		}
		// A rate of 44100 is refused with error code 1, and the previous 8000 stays.
		assertFalse(w.setSamplesPerSec(44100));
		assertEquals(8000, w.getSamplesPerSec());
		assertEquals(1, w.getLastErrorCode());
		w.release();
	}

	@Test
	public void propertiesAreKeptAndPairsWithoutEqualsRefused() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		assertTrue(w.setProperties("adapt_user=1\nword_penalty = 2"));
		assertTrue(w.setProperties("adapt_user=3"));
		// A later call merges with earlier pairs: adapt_user is overwritten, word_penalty is kept,
		// and spaces around '=' are trimmed.
		assertEquals("adapt_user=3\nword_penalty=2\n", w.getProperties());
		assertEquals("2", w.getRecognizerProperty("word_penalty", null));
		assertNull(w.getRecognizerProperty("phone_penalty", null));
		// A pair without '=' fails the whole call, so the valid lmweight_prob before it is not
		// stored.
		assertFalse(w.setProperties("lmweight_prob=1;junk"));
		assertFalse(w.setServerProperties("junk"));
		assertTrue(w.setServerProperties("SessionID=7"));
		assertTrue(w.getServerProperties().contains("SessionID=7\n"));
		assertTrue(w.setSegmenterType("SOURCE"));
		assertEquals("SOURCE", w.getSegmenterType());
		// Segmenter properties set through the wrapper change its threshold directly.
		assertTrue(w.setSegmenterProperties("ENGTHRESH=50"));
		assertEquals(50, w.getThreshold());
		assertTrue(w.getSegmenterProperties().contains("ENGTHRESH=50\n"));
		assertFalse(w.setSegmenterProperties("ENGTHRESH"));
		// An unsupported sample rate is refused here as well.
		assertFalse(w.setSegmenterProperties("SAMPLESPERSEC=44100"));
		assertNull(w.getRecognizerProperty("lmweight_prob", null));
		w.release();
	}
}
