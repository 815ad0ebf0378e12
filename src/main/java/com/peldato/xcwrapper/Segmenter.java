package com.peldato.xcwrapper;

/**
 * This class provides the simple segmenter function to divide
 * the speech signals that was spoken into sections.
 */
public class Segmenter
{
	/**
	 * The native library must be loaded before any native method of this class is bound, so
	 * loading happens once when the class is initialized; if "xcwrapper" cannot be found, class
	 * initialization fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("xcwrapper");
	}

	/**
	 * Fallback cleanup for instances the caller never released; release() ignores a handle of
	 * zero, so running it here after an explicit release() does nothing more.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Release runs before the superclass finalizer so the native instance is torn down while
		// this object's fields are still intact.
		release();
		super.finalize();
	}
	/// Constant: Audio format: LSB.
	public static final int	DATATYPE_LSB = 1;
	/// Constant: Audio format: MSB.
	public static final int	DATATYPE_MSB = 2;
	/// Constant: Audio format: u-law.
	public static final int	DATATYPE_MULAW = 3;
	/// Constant: Audio format: A-law.
	public static final int	DATATYPE_ALAW = 4;
	/// Constant: Output audio format: Raw wave format.
	public static final int	OUTDATATYPE_RAW = 1;
	/// Constant: Output audio format: Segmenter phrase update format.
	public static final int	OUTDATATYPE_MSB = 2;

	/**
	 * This function creates the instance.
	 * (Local version)
	 *
	 * @param dataType Audio format.
	 * @param properties Additional information. :
	 * 
	 * 
	 * <table>
	 *  <tr><th colspan="3">(String Type)</th> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">SAMPLESPERSEC</td> <td  valign="top">= (int) &nbsp; &nbsp; ( 8000 &#124; 16000 ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">MAXTIME</td> <td  valign="top">= (int) &nbsp; &nbsp; ( Utterance maximum time [msec] ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">MAXOUTPUTTIME</td> <td  valign="top">= (int) &nbsp; &nbsp; ( Maximum time of a block of data to be returned by audioProvided() [msec] ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">ENGPRETIME</td> <td  valign="top">= (int) &nbsp; &nbsp; ( PreTime [msec] ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">ENGPOSTTIME</td> <td  valign="top">= (int) &nbsp; &nbsp; ( PostTime [msec] ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">ENGMINTIME</td> <td  valign="top">= (int) &nbsp; &nbsp; ( MinTime [msec] ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">ENGMINPRETIME</td> <td  valign="top">= (int) &nbsp; &nbsp; ( MinPreTime [msec] ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">ENGMINPOSTTIME</td> <td  valign="top">= (int) &nbsp; &nbsp; ( MinPostTime [msec] ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">ENGTHRESH</td> <td  valign="top">= (int) &nbsp; &nbsp; ( Threshold ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">ENGATTACKTHRESH</td> <td  valign="top">= (int) &nbsp; &nbsp; ( AttackThreshold ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">ENGOUTTHRESH</td> <td  valign="top">= (int) &nbsp; &nbsp; ( OutThreshold ) </td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">ENGMVTHRESH</td> <td  valign="top">= (int) &nbsp; &nbsp; ( MVThreshold ) </td> </tr>
	 *  <tr><td colspan="3">(byte[] Type)</td> </tr>
	 *  <tr><td>&nbsp;</td><td  valign="top">SEGMENTERSETTINGS</td> <td  valign="top">= byte[] &nbsp; &nbsp; ( Settings of the segmenter ) </td> </tr>
	 * </table>
	 * 
	 * 
	 * @return The generated instance.
	 */
	public static Segmenter createSegmenter(final int dataType, final String properties) {
		// Factory wrapper around the private constructor; no check is made here that the native
		// side produced a valid handle.
		return new Segmenter(dataType, properties);
	}

	/**
	 * The constructor.
	 */
	private Segmenter(final int dataType, final String properties) {
		// The native call runs before lock_ is assigned, so initialize_ must not call back into
		// anything that synchronizes on lock_.
		handle_ = initialize_(dataType, properties);
		listener_ = null;
		// lock_ guards handle_ and listener_ in release(), setListener() and getListener(); it is
		// created last in the constructor, after the native handle exists.
		lock_ = new Object();
	}

	/**
	 * Returns the native instance handle that the other native methods of this class depend on;
	 * release() treats zero as "nothing to free".
	 */
	private native long initialize_(final int dataType, final String properties);
	private long handle_;
	private SegmenterListener listener_;
	private Object lock_;

	/**
	 * Resource release.
	 */
	public void release() {
		// The check and the teardown happen under one lock so that two concurrent release() calls,
		// or a release() racing the finalizer, free the native handle at most once.
		synchronized(lock_) {
			if (handle_ != 0) {
				// The listener is cleared on both sides before terminate_() so that no callback
				// reaches a listener while the native instance is being torn down.
				listener_ = null;
				setListener_(null);
				terminate_();
				// Setting the handle to zero makes any later release(), including the one from
				// finalize(), a no-op.
				handle_ = 0;
			}
		}
	}

	private native void terminate_();

	/**
	 * Set the listener.
	 * 
	 * @param listener Listener that will receives the results, call backs, and events from the segmenter. It is a normal operation to set null, but there might not be any change made here.
	 * @return The previously set listener.
	 */
	public SegmenterListener setListener(final SegmenterListener listener) {
		// The Java field and the native registration are updated under the same lock, so
		// getListener() always returns whatever was last passed to the native side.
		synchronized(lock_) {
			SegmenterListener l = listener_;
			listener_ = listener;
			// The native side receives the listener even when it is null, which clears the
			// registration there as well.
			setListener_(listener);
			return l;
		}
	}

	private native void setListener_(final SegmenterListener listener);

	/**
	 * Get the group of listener.
	 * 
	 * @return The set listener.
	 */
	public SegmenterListener getListener() {
		synchronized(lock_) {
			return listener_;
		}
	}

	/**
	 * This function sets Sample rate.
	 * 
	 * @param value Sample rate [Hz].
	 */
	public native void setSamplesPerSec(final int value);

	/**
	 * This function gets Sample rate.
	 * 
	 * @return Sample rate. (8000/16000)
	 */
	public native int getSamplesPerSec();

	/**
	 * This function sets Data format.
	 * 
	 * @param value Data format.(DATATYPE_LSB/DATATYPE_MSB/ DATATYPE_MULAW/DATATYPE_ALAW)
	 */
	public native void setDataType(final int value);

	/**
	 * This function gets Data format.
	 * 
	 * @return Data format.(DATATYPE_LSB/DATATYPE_MSB/ DATATYPE_MULAW/DATATYPE_ALAW)
	 */
	public native int getDataType();

	/**
	 * This function sets Output data format.
	 * 
	 * @param value Output data format.(OUTDATATYPE_RAW/OUTDATATYPE_MSB)
	 */
	public native void setOutDataType(final int value);

	/**
	 * This function gets Output data format.
	 * 
	 * @return Output data format.(OUTDATATYPE_RAW/OUTDATATYPE_MSB)
	 */
	public native int getOutDataType();

	/**
	 * This function sets time parameter.
	 * 
	 * @param preTime Time set to add before speech [msec].
	 * @param postTime Time set to add after speech [msec].
	 * @param minTime The minimum value of speech [msec].
	 * @param minPreTime The minimum value of Pre-Time [msec].
	 * @param minPostTime The minimum value of Post-Time [msec].
	 */
	public native void setPrePostMinTime(final int preTime, final int postTime, final int minTime, final int minPreTime, final int minPostTime);

	/**
	 * This function sets Utterance maximum time.
	 * 
	 * @param value Utterance maximum time [msec].
	 */
	public native void setMaxTime(final int value);

	/**
	 * This function sets The maximum time of a block of data to be returned by audioProvided().
	 * 
	 * @param value The maximum time of a block of data to be returned by audioProvided() [msec].
	 */
	public native void setMaxOutputTime(final int value);

	/**
	 * This function gets The maximum time of a block of data to be returned by audioProvided().
	 * 
	 * @return The maximum time of a block of data to be returned by audioProvided() [msec].
	 */
	public native int getMaxOutputTime();

	/**
	 * This function sets Interpretation parameters.
	 * 
	 * @param value Decode parameters: Threshold
	 */
	public native void setThreshold(final int value);

	/**
	 * This function sets Interpretation parameters.
	 * 
	 * @param value Decode parameters: AttackThreshold
	 */
	public native void setAttackThreshold(final int value);

	/**
	 * This function sets Interpretation parameters.
	 * 
	 * @param value Decode parameters: OutThreshold
	 */
	public native void setOutThreshold(final int value);

	/**
	 * This function sets Interpretation parameters.
	 * 
	 * @param value Decode parameters: MVThreshold
	 */
	public native void setMVThreshold(final int value);

	/**
	 * This function sets and add Properties.
	 * 
	 * @param properties Property.
	 * @return Setting result.
	 */
	public native int setProperties(final String properties);

	/**
	 * This function obtains all the present properties.
	 * 
	 * @return Setting values.
	 */
	public native String getProperties();

	/**
	 * This function restarts recognition.
	 */
	public native void resume();

	/**
	 * This function pause voice recording from microphone.
	 */
	public native void suspend();

	/**
	 * This function checks if the voice recording from microphone is ongoing.
	 * 
	 * @return Returns true if the voice recording from microphone is ongoing. Otherwise false.
	 */
	public native boolean isActive();

	/**
	 * This function decodes voice data.
	 * 
	 * @param audio Voice data for recognition.
	 * @param length Voice data length.
	 */
	public native void addData(final byte[] audio, final int length);

	/**
	 * This function obtains Volume info.
	 * 
	 * @return Volume info.
	 */
	public native int getVolume();

	/**
	 * This function sets Volume Mode.
	 * 
	 * @param value Volume Mode.
	 */
	public native void setVolumeMode(final int value);

	/**
	 * This function obtains Volume Mode.
	 * 
	 * @return Volume Mode.
	 */
	public native int getVolumeMode();

	/**
	 * This function obtains SNR info.
	 * 
	 * @param type type.
	 * @return SNR info.
	 */
	public native int getSNR(final int type);

	/**
	 * This function obtains Threshold info.
	 * 
	 * @return Threshold info.
	 */
	public native int getThreshold();

	/**
	 * This function obtains AttackThreshold info.
	 * 
	 * @return AttackThreshold info.
	 */
	public native int getAttackThreshold();

	/**
	 * This function obtains OutThreshold info.
	 * 
	 * @return OutThreshold info.
	 */
	public native int getOutThreshold();

	/**
	 * This function obtains MVThreshold info.
	 * 
	 * @return MVThreshold info.
	 */
	public native int getMVThreshold();
}
