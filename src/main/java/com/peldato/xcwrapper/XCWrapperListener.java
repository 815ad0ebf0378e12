package com.peldato.xcwrapper;

/**
 * This interface enables to receive the results, notifications and events
 * associated with the recognition and the segmentation process.
 *
 * @see XCWrapper#setListener(XCWrapperListener)
 * @see XCWrapper#getListener()
 */

public interface XCWrapperListener
{
	/**
	 * Event ids run from 12 to 23 in order, plus 92, and arrive as the eventId argument of
	 * eventNotified(); a listener should treat any other value as an id it does not know.
	 */
	public static final int EVENT_ID_LOOKUP_ERROR = 12;
	public static final int EVENT_ID_CONNECT_ERROR = 13;
	public static final int EVENT_ID_CONFIRM_ERROR = 14;
	public static final int EVENT_ID_VALIDATE_ERROR = 15;
	public static final int EVENT_ID_CANCELLED_CONNECTING = 16;
	public static final int EVENT_ID_CONNECTED = 17;
	public static final int EVENT_ID_SEND_ERROR = 18;
	public static final int EVENT_ID_RECV_ERROR = 19;
	public static final int EVENT_ID_DISCONNECTED_BY_FORCE = 20;
	public static final int EVENT_ID_SERVER_BUSY = 21;
	public static final int EVENT_ID_RESPONSE_ERROR = 22;
	public static final int EVENT_ID_LICENSE_ERROR = 23;
	/**
	 * This id stands apart from the 12 to 23 range, so a listener should not treat these ids as
	 * one contiguous range.
	 */
	public static final int EVENT_ID_UTTERANCE_BANDWIDTH_ERROR = 92;

/**
 * This function represents an event when the voice recording from microphone is started.
 */
	void resumed();

	/**
	 * This function represents an event when the voice recording from microphone is stopped.
	 */
	void paused();

	/**
	 * This function represents an event when the recognition engine has detected the start of speech in voice data.
	 * 
	 * @param aid The position this starting has occurred.
	 */
	void utteranceStarted(final int aid);

	/**
	 * This function represents an event when the recognition engine has detected the end of speech in voice data.
	 * 
	 * @param aid The position this ending has occurred.
	 */
	void utteranceEnded(final int aid);

	/**
	 * This function represents an event when the length of the utterance in voice data exceeded the specified maximum utterance length.
	 */
	void utteranceTooLong();

	/**
	 * This function represents an event when the volume in the voice obtained from recording has exceeded the reference value.
	 */
	void utteranceTooLoud();

	/**
	 * This function represents a call back when the result of the recognition is generated. In this call back, the various information associated to the recognition result is obtained.
	 */
	void resultCreated();

	/**
	 * This function represents that the recognition result was updated during the recognition process. The final recognition result is handled in resultAccepted().
	 * 
	 * @param message The return message regarding the recognition result.
	 */
	void resultUpdated(String message);

	/**
	 * This function represents that the result of the recognition is judged and accepted.
	 * 
	 * @param message The return message regarding the recognition result.
	 */
	void resultAccepted(String message);

	/**
	 * This function represents that the result of the recognition is judged and pruned.
	 * 
	 * @param message The return message regarding the recognition result.
	 */
	void resultRejected(String message);

	/**
	 * This function represents the events that occur during the recognition process.
	 * 
	 * @param eventId Event Id: (XCWrapperListener.EVENT_ID_***).
	 * @param message Message regarding the event.
	 */
	void eventNotified(int eventId, String message);

}
