package com.peldato.xcwrapper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records the events of both listeners as text, and makes 16-bit LSB audio.
 */
class Events implements XCWrapperListener, SegmenterListener
{
	final List<String> list = new ArrayList<>();

	/// A square wave of the given level (its mean absolute sample value), 16-bit LSB at 16 kHz.
	static byte[] tone(final int ms, final int level) {
		byte[] audio = new byte[ms * 32];
		for (int i = 0; i < audio.length; i += 2) {
			int v = (i / 2) % 2 == 0 ? level : -level;
			audio[i] = (byte)v;
			audio[i + 1] = (byte)(v >> 8);
		}
		return audio;
	}

	static byte[] join(final byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.writeBytes(p);
		}
		return out.toByteArray();
	}

	/// 1 s of quiet (level 30), 1 s of tone at level, 1 s of quiet: one utterance from 1000 to 2500 ms.
	static byte[] utterance(final int level) {
		return join(tone(1000, 30), tone(1000, level), tone(1000, 30));
	}

	/// Feeds audio to a new stream in 1000-byte chunks and pauses it.
	static void feed(final XCWrapper w, final byte[] audio, final boolean decode) {
		w.feedDataResume(false, 0, 0);
		for (int i = 0; i < audio.length; i += 1000) {
			w.feedData(audio, i, Math.min(1000, audio.length - i));
		}
		w.feedDataPause(false, decode);
	}

	public void resumed() { list.add("resumed"); }
	public void paused() { list.add("paused"); }
	public void utteranceStarted(final int aid) { list.add("started " + aid); }
	public void utteranceEnded(final int aid) { list.add("ended " + aid); }
	public void utteranceTooLong() { list.add("tooLong"); }
	public void utteranceTooLoud() { list.add("tooLoud"); }
	public void resultCreated() { list.add("created"); }
	public void resultUpdated(String message) { list.add("updated " + message); }
	public void resultAccepted(String message) { list.add("accepted " + message); }
	public void resultRejected(String message) { list.add("rejected " + message); }
	public void eventNotified(int eventId, String message) { list.add("event " + eventId); }
	public void audioStarted(final int aid) { list.add("started " + aid); }
	public void audioProvided(final byte[] audio) { list.add("provided " + audio.length); }
	public void audioEnded(final int aid) { list.add("ended " + aid); }
	public void audioTooLong() { list.add("tooLong"); }
	public void audioTooLoud() { list.add("tooLoud"); }
}
