package com.peldato.xcwrapper;

/**
 * This interface enables to receive the results, notifications and events
 * associated with the recognition and the segmentation process.
 *
 * @see Segmenter#setListener(SegmenterListener)
 * @see Segmenter#getListener()
 */

public interface SegmenterListener
{
	/**
	 * This function represents an event when the segmenter has detected the start of speech in voice data.
	 * 
	 * @param aid The position this starting has occurred.
	 */
	void audioStarted(final int aid);

	/**
	 * This function segmented audio is returned.
	 * 
	 * @param audio Segmented audio.
	 */
	void audioProvided(final byte[] audio);

	/**
	 * This function represents an event when the segmenter has detected the end of speech in voice data.
	 * 
	 * @param aid The position this ending has occurred.
	 */
	void audioEnded(final int aid);

	/**
	 * This function represents an event when the length of the utterance in voice data exceeded the specified maximum utterance length.
	 */
	void audioTooLong();

	/**
	 * This function represents an event when the volume in the voice obtained from recording has exceeded the reference value.
	 */
	void audioTooLoud();
}
