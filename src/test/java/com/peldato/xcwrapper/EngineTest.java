/*
 * Exercises XCWrapper through JUnit tests that each create their own instance with
 * createXCWrapper(false, null, null), drive one area of its API and release it at the end. Most
 * checks come in pairs whose second result depends on state left by the first, such as a load
 * followed by two unloads, or a connect followed by two disconnects, so the order of calls inside
 * each test matters. Temporary directories hold grammar and profile files, and the Events helper
 * supplies generated utterances and records listener callbacks for comparison.
 */
package com.peldato.xcwrapper;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

/**
 * Engines, grammars, spoken forms, the server connection, profiles, speakers and devices, through the
 * native stand-in.
 */
public class EngineTest
{
	@Test
	public void enginesLoadAndUnload() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		// Before any recognizer is loaded, reset fails and the test expects error code 3 to be
		// recorded for that failure.
		assertFalse(w.resetRecognizer());
		assertEquals(3, w.getLastErrorCode());
		// A null argument is accepted, so a recognizer can be loaded without grammar text.
		assertTrue(w.loadRecognizer(null));
		assertTrue(w.resetRecognizer());
		assertTrue(w.unloadRecognizer());
		// The second unload fails because the first one already cleared the loaded state; the same
		// pattern is checked for the error tracer and the speaker recognizer.
		assertFalse(w.unloadRecognizer());
		assertTrue(w.loadErrorTracer(null));
		assertTrue(w.unloadErrorTracer());
		assertFalse(w.unloadErrorTracer());
		assertTrue(w.loadSpeakerRecognizer(null));
		assertTrue(w.unloadSpeakerRecognizer());
		assertFalse(w.unloadSpeakerRecognizer());
		// An instance that has never connected reports mode 0; serverConnection expects 1 once
		// connected.
		assertEquals(0, w.getOperationMode());
		w.release();
	}

	@Test
	public void grammarsFromFilesAndText() throws Exception {
		// The grammar takes its name from the file name without its extension, which is why
		// listGrammars reports colors.
		File file = new File(Files.createTempDirectory("g").toFile(), "colors.txt");
		// Each line is a written form, optionally followed by a tab and its spoken form, as with
		// blue spoken as bloo.
		Files.writeString(file.toPath(), "red\nblue\tbloo\n");
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		assertTrue(w.loadGrammar(file.getPath()));
		// Text that is not a file path is loaded as grammar text and listed under its first line,
		// yes.
		assertTrue(w.loadGrammar("yes\nno"));
		// Empty text is refused, so only two names are listed afterwards.
		assertFalse(w.loadGrammar(""));
		assertEquals("colors,yes", w.listGrammars());
		// Loaded grammars count as active only once a recognizer is loaded.
		assertFalse(w.hasActiveGrammars());
		assertTrue(w.loadRecognizer(null));
		assertTrue(w.hasActiveGrammars());
		assertTrue(w.enableGrammar("colors", null, false));
		assertTrue(w.enableGrammar("yes", null, false));
		// Passing false as the last argument for both loaded grammars leaves none active.
		assertFalse(w.hasActiveGrammars());
		// An unknown grammar name is refused even when the last argument is true.
		assertFalse(w.enableGrammar("sizes", null, true));
		assertTrue(w.unloadGrammar("colors"));
		assertFalse(w.unloadGrammar("colors"));
		// setGrammars replaces the whole list, so only the new grammar, named after its first line
		// a, remains.
		assertTrue(w.setGrammars("a\nb"));
		assertEquals("a", w.listGrammars());
		// Loading the recognizer from a grammar file also replaces the list with that file's
		// grammar.
		assertTrue(w.loadRecognizer(file.getPath()));
		assertEquals("colors", w.listGrammars());
		w.release();
	}

	@Test
	public void spokenFormsAndFilter() {
		// Each line maps a written form to a spoken form after a tab; 12 is spoken as one two.
		String digits = "1\tone\n2\ttwo\n12\tone two";
		assertTrue(XCWrapper.validateSpoken("one", digits));
		// Only spoken forms validate; the written form 1 is not one of them.
		assertFalse(XCWrapper.validateSpoken("1", digits));
		assertEquals("12", XCWrapper.normalizeSpoken("one two", digits));
		assertNull(XCWrapper.normalizeSpoken("three", digits));
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		// The longest matching spoken run wins: one two becomes 12 rather than 1 2, the unmatched
		// three and the comma stay, and the last two becomes 2.
		assertEquals("12 three, 2", w.filter("one two three, two", digits));
		// With no grammar passed and none loaded, the text comes back unchanged.
		assertEquals("one", w.filter("one"));
		w.loadGrammar(digits);
		// Once the grammar is loaded, the one-argument filter applies its spoken forms.
		assertEquals("1 and 2", w.filter("one and two"));
		// Disabling the grammar, named by its first line, stops the one-argument filter from using
		// it.
		w.enableGrammar("1\tone", null, false);
		assertEquals("one", w.filter("one"));
		w.release();
	}

	@Test
	public void serverConnection() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		Events e = new Events();
		w.setListener(e);
		// Per the expected list below, the null address produces a connect-error event before any
		// connected event.
		assertFalse(w.connect(null));
		assertFalse(w.isConnected());
		assertTrue(w.connect("yes"));
		assertTrue(w.isConnected());
		assertFalse(w.isConnecting());
		assertEquals(1, w.getOperationMode());
		assertTrue(w.disconnect());
		assertFalse(w.disconnect());
		w.connect("yes");
		w.feedDataResume(false, 0, 0);
		// After a pause whose first argument is true, the test expects the connection to be gone.
		w.feedDataPause(true, false);
		assertFalse(w.isConnected());
		// One connected event is expected for each successful connect, and none for the
		// disconnect.
		assertEquals(List.of("event " + XCWrapperListener.EVENT_ID_CONNECT_ERROR, "event "
			+ XCWrapperListener.EVENT_ID_CONNECTED, "event " + XCWrapperListener.EVENT_ID_CONNECTED, "resumed",
			"paused"), e.list);
		w.release();
	}

	@Test
	public void profileAdaptation() throws Exception {
		File path = new File(Files.createTempDirectory("p").toFile(), "user1");
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		// With no profile path set, saving and removing both fail.
		assertFalse(w.saveProfile());
		assertFalse(w.removeProfile());
		Events.feed(w, Events.utterance(3000), true);
		Events.feed(w, Events.utterance(3000), true);
		assertEquals(2, w.adaptProfile());
		// Two decoded utterances, each running 1.5 s from 1000 to 2500 ms, give two adaptation
		// items and 3 s of adaptation time.
		assertEquals(3, w.getProfileAdaptationTime());
		w.setProfilePathName(path.getPath());
		w.setProfileData("1,2,3");
		assertTrue(w.saveProfile());
		// The saved file holds one KEY=value line per setting, including the profile data.
		assertTrue(Files.readString(path.toPath()).contains("PROFILEDATA=1,2,3\n"));
		assertTrue(w.clearProfileAdaptationData());
		assertEquals(0, w.adaptProfile());
		// The file still holds the data saved before the clear, so two merges give 4 items and 6
		// s.
		assertTrue(w.mergeProfileAdaptationData(path.getPath()));
		assertTrue(w.mergeProfileAdaptationData(path.getPath()));
		assertEquals(4, w.adaptProfile());
		assertEquals(6, w.getProfileAdaptationTime());
		assertTrue(w.resetProfile());
		assertEquals(0, w.adaptProfile());
		assertNull(w.getProfileData());
		assertTrue(w.removeProfile());
		// removeProfile deletes the file, so the following merge from that path fails.
		assertFalse(path.exists());
		assertFalse(w.mergeProfileAdaptationData(path.getPath()));
		w.release();
	}

	@Test
	public void speakers() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		float[] score = new float[2];
		int[] rank = new int[2];
		Events.feed(w, Events.utterance(3000), true);
		// Enrollment needs a loaded speaker recognizer and fails without one.
		assertFalse(w.enroll(XCWrapper.ENROLL_MODE_OVERWRITE, "amy"));
		w.loadSpeakerRecognizer(null);
		assertTrue(w.enroll(XCWrapper.ENROLL_MODE_OVERWRITE, "amy"));
		Events.feed(w, Events.utterance(1500), true);
		w.setProfileId("bob");
		// With no name given, enrollment uses the profile id, so the level-1500 utterance is
		// stored as bob.
		assertTrue(w.enroll(XCWrapper.ENROLL_MODE_OVERWRITE));
		// The expected scores equal the last utterance's level over the enrolled level: 1500 /
		// 3000 = 0.5 for amy, and 1500 / 1500 = 1 for bob, the current profile.
		assertTrue(w.verify(score, "amy"));
		assertEquals(0.5f, score[0], 1e-6);
		assertTrue(w.verify(score));
		assertEquals(1f, score[0], 1e-6);
		// Verifying an unknown profile fails with error code 6.
		assertFalse(w.verify(score, "cy"));
		assertEquals(6, w.getLastErrorCode());
		// Rank indices follow enrollment order (amy 0, bob 1), sorted by score: bob at 1 first,
		// then amy at 0.5.
		assertTrue(w.classify(rank, score));
		assertArrayEquals(new int[] { 1, 0 }, rank);
		assertArrayEquals(new float[] { 1f, 0.5f }, score, 1e-6f);
		// With an explicit list, indices refer to that list, so bob at index 0 ranks first.
		assertTrue(w.classifyProfiles(new String[] { "bob", "amy" }, rank, score));
		assertArrayEquals(new int[] { 0, 1 }, rank);
		// Appending averages amy's level with the new utterance, (3000 + 1500) / 2 = 2250, so her
		// score becomes 1500 / 2250.
		assertTrue(w.enroll(XCWrapper.ENROLL_MODE_APPEND, "amy"));
		assertTrue(w.verifyProfiles(new String[] { "amy", "bob" }, score));
		assertArrayEquals(new float[] { 1500f / 2250f, 1f }, score, 1e-6f);
		assertTrue(w.verifyProfiles(new String[] { "bob" }, score, null));
		assertFalse(w.classifyProfiles(new String[] { "cy" }, rank, score));
		XCWrapper fresh = XCWrapper.createXCWrapper(true, null, null);
		// A new instance created with true still fails to enroll before any audio is decoded.
		assertFalse(fresh.enroll(XCWrapper.ENROLL_MODE_OVERWRITE, "amy"));
		fresh.release();
		w.release();
	}

	@Test
	public void devices() {
		XCWrapper w = XCWrapper.createXCWrapper(false, null, null);
		assertTrue(w.setDeviceId(0));
		// Only device 0 is accepted; after id 1 is refused the id stays 0.
		assertFalse(w.setDeviceId(1));
		assertEquals(0, w.getDeviceId());
		// An unknown device name maps to -1, and an unknown index to a null name.
		assertEquals(-1, w.getDeviceId("usb"));
		assertTrue(w.setDeviceName("default"));
		assertFalse(w.setDeviceName("usb"));
		assertEquals("default", w.getDeviceName());
		assertNull(w.getDeviceName(3));
		// Key 7 reads -1 until setDeviceInfo(0, 7) stores 0 under it.
		assertEquals(-1, w.getDeviceInfo(7));
		assertTrue(w.setDeviceInfo(0, 7));
		assertEquals(0, w.getDeviceInfo(7));
		w.release();
	}
}
