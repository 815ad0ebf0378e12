package com.peldato.xcwrapper;

/**
 * This class provides an easy interface to the PeldaTo SP® API.
 */
public class XCWrapper
{
	/**
	 * The native library must be loaded before any native method of this class, static or
	 * instance, is bound; it is the same library that Segmenter loads, and loading it again is
	 * harmless.
	 */
	static
	{
		System.loadLibrary("xcwrapper");
	}

	/**
	 * Fallback cleanup for instances the caller never released; release() is idempotent, so
	 * running it after an explicit release() does nothing more.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Release runs before the superclass finalizer so the native instance is freed while this
		// object's fields are still intact.
		release();
		super.finalize();
	}
	/**
	 * The MODE_ constants are distinct powers of two, so they combine with bitwise OR; for
	 * example, MODE_RESULT | MODE_CONFIDENCE = 2 | 8 = 10.
	 */
	public static final int MODE_RECOGNITION = 1;
	public static final int MODE_RESULT = 2;
	public static final int MODE_ALTERNATIVE = 4;
	public static final int MODE_CONFIDENCE = 8;
	public static final int MODE_EXTENDED_TIME_TAG = 64;
	public static final int MODE_EXTENDED_INTERPRETED = 512;
	public static final int MODE_TRANSLATED_WRITTEN_TEXT = 1024;
	public static final int MODE_EXTENDED_SPOKEN_FORM = 4096;
	public static final int MODE_EXTENDED_SPOKEN_FORM_ON_UPDATED = 8192;
	public static final int MODE_EXTENDED_RESULT_DATA = 16384;
	public static final int MODE_CONFIDENCE_ON_UPDATED = 65536;
	public static final int MODE_EXTENDED_TIME_TAG_ON_UPDATED = 131072;
	public static final int MODE_NBEST_RESULT_DATA = 524288;
	public static final int MODE_PROSODY_RESULT = 4194304;

	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_AUDIO_FILENAME = 1;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_FORM = 2;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_SPOKENFORM = 262144;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_TIMETAG = 4;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_CONFIDENCE = 8;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_JAPHONEMECOUNT = 16;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_PROSODYTAG = 32;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_PHONEMES_FORM = 64;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_PHONEMES_TIMETAG = 128;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_PHONEMES_PROSODYTAG = 256;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_RULE_NAME = 512;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_RULE_TAGS = 1024;
	/// The result related to recognition is output.
	public static final int RESULT_MODE_RECOGNIZER_CONFIDNECE = 524288;
	/// The result related to error detection is output.
	public static final int RESULT_MODE_ERRORTRACER_ERRORS_TYPE = 2048;
	/// The result related to error detection is output.
	public static final int RESULT_MODE_ERRORTRACER_ERRORS_SCORE = 4096;
	/// The result related to error detection is output.
	public static final int RESULT_MODE_ERRORTRACER_ERRORS_TIMETAG = 8192;
	/// The result related to error detection is output.
	public static final int RESULT_MODE_ERRORTRACER_ERRORS_WORDINDEX = 16384;
	/// The result related to error detection is output.
	public static final int RESULT_MODE_ERRORTRACER_ERRORS_PHONEMEINDEX = 32768;
	/// The result related to error detection is output.
	public static final int RESULT_MODE_ERRORTRACER_PROBABLEERRORS_TYPE = 65536;
	/// The result related to error detection is output.
	public static final int RESULT_MODE_ERRORTRACER_PROBABLEERRORS_COUNT = 131072;
	/// The result related to the on updated recognition information is output in RESULT_UPDATED.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_FORM_ON_UPDATED = 1048576;
	/// The result related to the on updated recognition information is output in RESULT_UPDATED.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_SPOKENFORM_ON_UPDATED = 2097152;
	/// The result related to the on updated recognition information is output in RESULT_UPDATED.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_TIMETAG_ON_UPDATED = 4194304;
	/// The result related to the on updated recognition information is output in RESULT_UPDATED.
	public static final int RESULT_MODE_RECOGNIZER_WORDS_CONFIDENCE_ON_UPDATED = 8388608;
	/// The result related to the on updated recognition information is output in RESULT_UPDATED.
	public static final int RESULT_MODE_RECOGNIZER_RULE_NAME_ON_UPDATED = 16777216;
	/// The result related to the on updated recognition information is output in RESULT_UPDATED.
	public static final int RESULT_MODE_RECOGNIZER_RULE_TAGS_ON_UPDATED = 33554432;
	/// The result related to the on updated recognition information is output in RESULT_UPDATED.
	public static final int RESULT_MODE_RECOGNIZER_CONFIDNECE_ON_UPDATED = 67108864;
	/// Constant: Audio log format: UNKNOWN.
	public static final int	AUDIO_LOG_FORMAT_UNKNOWN = -1;
	/// Constant: Audio log format: MSB.
	public static final int	AUDIO_LOG_FORMAT_MSB = 0;
	/// Constant: Audio log format: RIFF Wave.
	public static final int	AUDIO_LOG_FORMAT_WAVE = 1;
	/// Constant: Audio log format: Speex.
	public static final int	AUDIO_LOG_FORMAT_SPEEX = 2;
	/// Constant: Audio format: LSB.
	public static final int	AUDIO_FORMAT_LSB = 1;
	/// Constant: Audio format: MSB.
	public static final int	AUDIO_FORMAT_MSB = 2;
	/// Constant: Audio format: u-law.
	public static final int	AUDIO_FORMAT_MULAW = 3;
	/// Constant: Audio format: A-law.
	public static final int	AUDIO_FORMAT_ALAW = 4;
	/// Constant: Audio format: Feature dump is not used.
	public static final int	AUDIO_FORMAT_FEATUREFRAME = 5;
	/// Constant: Audio format: Feature dump is used.
	public static final int	AUDIO_FORMAT_FEATUREXFRAME = 6;
	/// Constant: Audio format: SPEEX.
	public static final int	AUDIO_FORMAT_SPEEX = 7;
	/// Constant: ENROLL_MODE specifier: Overwrite.
	public static final int ENROLL_MODE_OVERWRITE = 0;
	/// Constant: ENROLL_MODE specifier: Append.
	public static final int ENROLL_MODE_APPEND = 1;
	/// An instance will be created in this one.
	/// (Local version)
	public static XCWrapper createXCWrapper(final boolean isLoadAll, final String rsFile, final String jcodeFile)
	{
		// Convenience overload that passes null as the instance argument to the native
		// initializer.
		return new XCWrapper(isLoadAll, rsFile, jcodeFile, null);
	}
	/// An instance will be created in this one.
	/// (Local version)
	public static XCWrapper createXCWrapper(final boolean isLoadAll, final String rsFile, final String jcodeFile, final Object instance)
	{
		// Any object given as instance is passed to the native initializer unchanged.
		return new XCWrapper(isLoadAll, rsFile, jcodeFile, instance);
	}

	/**
	 * The constructor.
	 */
	private XCWrapper(final boolean isLoadAll, final String rsFile, final String jcodeFile, final Object instance) {
		// The native call runs before lock_ exists, so initialize_ must not call back into
		// anything that synchronizes on lock_.
		handle_ = initialize_(isLoadAll, rsFile, jcodeFile, instance);
		listener_ = null;
		// lock_ guards handle_ and listener_ in release(), setListener() and getListener().
		lock_ = new Object();
	}

	/**
	 * Returns the native instance handle; release() treats zero as "already freed".
	 */
	private native long initialize_(final boolean isLoadAll, final String rsFile, final String jcodeFile, final Object instance);
	private long handle_;
	private XCWrapperListener listener_;
	private Object lock_;

	/**
	 * Resource release.
	 */
	public void release() {
		// The check and the teardown happen under one lock so that concurrent or repeated calls,
		// including the one from finalize(), free the native handle at most once.
		synchronized(lock_) {
			if (handle_ != 0) {
				// The listener is cleared on both sides before terminate_() so that no callback
				// reaches a listener while the native instance is being torn down.
				listener_ = null;
				setListener_(null);
				terminate_();
				// Setting the handle to zero makes every later release() a no-op.
				handle_ = 0;
			}
		}
	}

	private native void terminate_();

	/**
	 * This function obtains the version of the PeldaTo SP® API.
	 * 
	 * @return Version.
	 */
	public static native String getVersion();

	/**
	 * This function obtains the version of the XC Wrapper.
	 * 
	 * @return API version.
	 */
	public static native String getInternalVersion();

	/**
	 * This function obtains the result encoding.
	 * 
	 * @return Encoding.
	 */
	public native String getEncoding();

	/**
	 * Set the listener.
	 * 
	 * @param listener Listener that will receives the results, call backs, and events from the XC Wrapper. It is a normal operation to set null, but there might not be any change made here.
	 * @return The previously set listener.
	 */
	public XCWrapperListener setListener(final XCWrapperListener listener) {
		// The Java field and the native registration change together under the lock, so
		// getListener() always matches what the native side holds.
		synchronized(lock_) {
			XCWrapperListener l = listener_;
			listener_ = listener;
			// A null listener is forwarded to the native side as well, which clears the
			// registration there.
			setListener_(listener);
			return l;
		}
	}

	private native void setListener_(final XCWrapperListener listener);

	/**
	 * Get the group of listener.
	 * 
	 * @return The set listener.
	 */
	public XCWrapperListener getListener() {
		synchronized(lock_) {
			return listener_;
		}
	}

	/**
	 * This function loads an interpretation engine.
	 * 
	 * @param grammars Interpreted engine parameter.
	 * @return The result of the load. true is normal end, and false is abnormal end.
	 */
	public native boolean loadRecognizer(final String grammars);

	/**
	 * This function unloads an interpretation engine.
	 * 
	 * @return The result of the unload. true is normal end, and false is abnormal end.
	 */
	public native boolean unloadRecognizer();

	/**
	 * This function reset an interpretation engine for performing a recognition.
	 * 
	 * @return The reset result. true is normal end, and false is abnormal end.
	 */
	public native boolean resetRecognizer();

	/**
	 * This function loads Error Tracer Engine.
	 * 
	 * @param grammars Grammars.
	 * @return The loaded result. true is normal end, and false is abnormal end.
	 */
	public native boolean loadErrorTracer(final String grammars);

	/**
	 * This function unloads Error Tracer Engine.
	 * 
	 * @return The unloaded result. true is normal end, and false is abnormal end.
	 */
	public native boolean unloadErrorTracer();

	/**
	 * This function loads speaker recognizer (WAVE_TO_PROFILE).
	 * 
	 * @param grammars Grammars.
	 * @return The load result. true is normal end, and false is abnormal end.
	 */
	public native boolean loadSpeakerRecognizer(final String grammars);

	/**
	 * This function unloads speaker recognizer (WAVE_TO_PROFILE).
	 * 
	 * @return The unload result. true is normal end, and false is abnormal end.
	 */
	public native boolean unloadSpeakerRecognizer();

	/**
	 * This function obtains the operation mode of interpretation engine.
	 * 
	 * @return operation mode. (0/1)
	 */
	public native int getOperationMode();

	/**
	 * This function sets The grammar and text string buffer.
	 * 
	 * @param value The grammar and text string buffer.
	 * @return 戻り値の型:bool
	 *         The result of the grammar sets. true is normal end, and false is abnormal end.
	 */
	public native boolean setGrammars(final String value);

	/**
	 * This function loads a new grammar/LM to the recognizer.
	 * 
	 * @param grammar Grammar.
	 * @return The loaded result. true is normal end, and false is abnormal end.
	 */
	public native boolean loadGrammar(final String grammar);

	/**
	 * This function unloads a loaded grammar/LM from the recognizer.
	 * 
	 * @param grammarName Target grammar name.
	 * @return The unloaded result. true is normal end, and false is abnormal end.
	 */
	public native boolean unloadGrammar(final String grammarName);

	/**
	 * This function enables or disable a grammar rule.
	 * 
	 * @param grammarName Target grammar name.
	 * @param ruleName Target rule name.
	 * @param enable Enable status: True is Enable. false is Disable.
	 * @return The enable result. true is normal end, and false is abnormal end.
	 */
	public native boolean enableGrammar(final String grammarName, final String ruleName, final boolean enable);

	/**
	 * This function lists loaded grammars to the recognizer.
	 * 
	 * @return The loaded grammar. (Comma-separated list)
	 */
	public native String listGrammars();

	/**
	 * This function is to check to see if it's ready to perform recognition.
	 * 
	 * @return True: if it's ready to perform recognition. False: if it's not ready to perform recognition.
	 */
	public native boolean hasActiveGrammars();

	/**
	 * This function gets recognizer property value.
	 * 
	 * @param name Recognizer property name (adapt_initi/adapt_inito/adapt_user/lmweight_prob/phone_penalty/word_penalty/adapt_profile_filter/model_adaptation).
	 * @param grammarName Target grammar name.
	 * @return Preference values.
	 */
	public native String getRecognizerProperty(final String name, final String grammarName);

	/**
	 * This function saves adaptation data when speaker adaptation profile is used. It also overwrites current data if the files already exist.
	 * 
	 * @return The save result. true is normal end, and false is abnormal end.
	 */
	public native boolean saveProfile();

	/**
	 * This function erases and recreates adaptation data when using a speaker adaptation profile.
	 * 
	 * @return The reset result. true is normal end, and false is abnormal end.
	 */
	public native boolean resetProfile();

	/**
	 * This function deletes adaptation data when using a speaker adaptation profile.
	 * 
	 * @return The remove result. true is normal end, and false is abnormal end.
	 */
	public native boolean removeProfile();

	/**
	 * This function gets the data size of adaptation data.
	 * 
	 * @return The adaptation count. (0-). -1 is error.
	 */
	public native int adaptProfile();

	/**
	 * This function obtains the time during which adaptation data will be obtained.
	 * 
	 * @return Adaptation data acquisition time [seconds].
	 */
	public native int getProfileAdaptationTime();

	/**
	 * This function merges the adaptation data obtained from other processes when using a speaker adaptation profile.
	 * 
	 * @param path Adaptation data path.
	 * @return False:error.  True:normal.
	 */
	public native boolean mergeProfileAdaptationData(final String path);

	/**
	 * This function clears the adaptation data obtained from the recognition engine when using a speaker adaptation profile.
	 * 
	 * @return False:error.  True:normal.
	 */
	public native boolean clearProfileAdaptationData();

	/**
	 * This function sets the data array when using a speaker adaptation profile. The previously set data will be overwritten.
	 * 
	 * @param value Data array.
	 * @return Write result.
	 */
	public native boolean setProfileData(final String value);

	/**
	 * This function obtains the data array when using a speaker adaptation profile.
	 * 
	 * @return Data array.
	 */
	public native String getProfileData();

	/**
	 * This function sets the path to read/write adaption data, path and prefix of file name of adaption data.
	 * 
	 * @param value File prefix of the adaption data (absolute path / relative path).
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setProfilePathName(final String value);

	/**
	 * This function obtains iprPathName of the adaption data currently been set.
	 * 
	 * @return File prefix of the adaptation data (as set by the user).
	 */
	public native String getProfilePathName();

	/**
	 * This function sets the speed versus accuracy.
	 * 
	 * @param value Speed versus accuracy.(0-1.0)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setSpeedVsAccuracy(final float value);

	/**
	 * This function obtains the speed versus accuracy.
	 * 
	 * @return Speed versus accuracy.
	 */
	public native float getSpeedVsAccuracy();

	/**
	 * This function sets the Confidence level.
	 * 
	 * @param value Confidence level.(-1.0-1.0)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setConfidenceLevel(final float value);

	/**
	 * This function obtains Confidence level.
	 * 
	 * @return Confidence level.
	 */
	public native float getConfidenceLevel();

	/**
	 * This function sets the learning completion value.
	 * 
	 * @param value Learning completion value.(0-1.0)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setAdaptationConfidenceLevel(final float value);

	/**
	 * This function obtains the learning completion value.
	 * 
	 * @return Learning completion value.
	 */
	public native float getAdaptationConfidenceLevel();

	/**
	 * This function sets the timeout parameter.
	 * 
	 * @param value Time until onResultAccepted() is called since the starting audio flag is inputted or VC_Resume is executed.(-1/500-300000)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setCompleteTimeout(final int value);

	/**
	 * This function obtains the timeout parameter.
	 * 
	 * @return Time until onResultAccepted() is called since the starting audio flag is inputted or VC_Resume is executed.
	 */
	public native int getCompleteTimeout();

	/**
	 * This function sets the penalty value of wildcard model.
	 * 
	 * @param value Penalty value of wildcard model.(-1.0-200.0)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setWildcardModelPenalty(final float value);

	/**
	 * This function obtains the penalty value of wildcard model.
	 * 
	 * @return Penalty value of wildcard model.
	 */
	public native float getWildcardModelPenalty();

	/**
	 * This function sets Setting of Precision/Recall.
	 * 
	 * @param value Setting of Precision/Recall. (0-10)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setRecallVsPrecision(final float value);

	/**
	 * This function gets Precision/Recall settings.
	 * 
	 * @return Setting of Precision/Recall.
	 */
	public native float getRecallVsPrecision();

	/**
	 * This function sets Recognition Mode.
	 * 
	 * @param value Recognition Mode.
	 * @return 戻り値の型:bool
	 *         The result of Recognition Mode sets. true is normal end, and false is abnormal end.
	 */
	public native boolean setMode(final int value);

	/**
	 * This function gets Recognition Mode.
	 * 
	 * @return Recognition Mode.
	 */
	public native int getMode();

	/**
	 * This function sets On Result Mode.
	 * 
	 * @param value The getting result.
	 * @return 戻り値の型:bool
	 *         The result of The getting result sets. true is normal end, and false is abnormal end.
	 */
	public native boolean setResultMode(final int value);

	/**
	 * This function gets On Result Mode.
	 * 
	 * @return The getting result.
	 */
	public native int getResultMode();

	/**
	 * This function sets Update Interval.
	 * 
	 * @param value Interval at which RESULT_UPDATED will be returned (0 for no update).(0-10000)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setResultUpdatedInterval(final int value);

	/**
	 * This function gets Update Interval.
	 * 
	 * @return Interval at which RESULT_UPDATED will be returned (0 for no update).
	 */
	public native int getResultUpdatedInterval();

	/**
	 * This function sets The learning mode.
	 * 
	 * @param value The learning mode.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setLearning(final int value);

	/**
	 * This function gets The learning mode.
	 * 
	 * @return The learning mode.
	 */
	public native int getLearning();

	/**
	 * This function sets Profile Id.
	 * 
	 * @param value Profile Id. (10byte)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setProfileId(final String value);

	/**
	 * This function gets Profile Id.
	 * 
	 * @return Profile Id.
	 */
	public native String getProfileId();

	/**
	 * This function sets Key pair information.
	 * 
	 * @param value Key pair information. (Word Key ':' len of Word ','　Word)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setProfileWords(final String value);

	/**
	 * This function gets Key pair information.
	 * 
	 * @return Key pair information.
	 */
	public native String getProfileWords();

	/**
	 * This function sets Textual Context text.
	 * 
	 * @param value Textual Context text.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setTextualContext(final String value);

	/**
	 * This function gets Textual Context text.
	 * 
	 * @return Textual Context text.
	 */
	public native String getTextualContext();

	/**
	 * This function sets a special symbol for representing filler in writing.
	 * 
	 * @param value Unified token for filler.(A space-separated list of phonemes)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setUnifiedFillerToken(final String value);

	/**
	 * This function obtains a special symbol for representing filler in writing.
	 * 
	 * @return Unified token for filler.
	 */
	public native String getUnifiedFillerToken();

	/**
	 * This function sets the character range output to the recognition result.
	 * 
	 * @param value Character range output to the recognition result.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setFilterProperties(final String value);

	/**
	 * This function obtains the character range output to the recognition result.
	 * 
	 * @return Character range output to the recognition result.
	 */
	public native String getFilterProperties();

	/**
	 * This function sets whether to maintain the attributes in the surface expression of the recognition result.
	 * 
	 * @param value In case of keeping the attribute: true
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setKeepAttribute(final boolean value);

	/**
	 * This function obtains whether to maintain the attributes in the surface expression of the recognition result.
	 * 
	 * @return In case of keeping the attribute: true
	 */
	public native boolean getKeepAttribute();

	/**
	 * This function sets Recognition timeout time.
	 * 
	 * @param value Recognition timeout time [msec].
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setMaxDecodingTime(final int value);

	/**
	 * This function gets Recognition timeout time.
	 * 
	 * @return Recognition timeout time [msec].
	 */
	public native int getMaxDecodingTime();

	/**
	 * This function sets Response timeout time.
	 * 
	 * @param value Response timeout time [msec].(0-)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setMaxResponseTime(final int value);

	/**
	 * This function gets Response timeout time.
	 * 
	 * @return Response timeout time [msec].
	 */
	public native int getMaxResponseTime();

	/**
	 * This function sets Maximum decoding rate.
	 * 
	 * @param value Maximum decoding rate.(0.1-)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setMaxDecodingRate(final float value);

	/**
	 * This function gets Maximum decoding rate.
	 * 
	 * @return Maximum decoding rate.
	 */
	public native float getMaxDecodingRate();

	/**
	 * This function sets Target response time.
	 * 
	 * @param value Target response time [msec].(0-)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setTargetResponseTime(final int value);

	/**
	 * This function gets Target response time.
	 * 
	 * @return Target response time [msec].
	 */
	public native int getTargetResponseTime();

	/**
	 * This function sets Target decoding rate.
	 * 
	 * @param value Target decoding rate.(0.1-)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setTargetDecodingRate(final float value);

	/**
	 * This function gets Target decoding rate.
	 * 
	 * @return Target decoding rate.
	 */
	public native float getTargetDecodingRate();

	/**
	 * This function sets The Audio Log Path.
	 * 
	 * @param value The Audio Log Path. (PathName)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setAudioLogPathName(final String value);

	/**
	 * This function sets Audio Log Offer date.
	 * 
	 * @param value Audio record time. (yyyy_mm_dd_hh_mi_ss)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setAudioLogFileName(final String value);

	/**
	 * This function obtains The Audio Log Path.
	 * 
	 * @return The Audio Log Path. (PathName)
	 */
	public native String getAudioLogPathName();

	/**
	 * This function obtains Audio Log Offer date.
	 * 
	 * @return Audio record time. (Filename)
	 */
	public native String getAudioLogFileName();

	/**
	 * This function sets Audio Log Format.
	 * null: noAudioLog; other: AudioLogFormat
	 * 
	 * @param value Audio Log Format.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setAudioLogFormat(final int value);

	/**
	 * This function obtains Audio Log Format.
	 * 
	 * @return Audio Log Format.
	 */
	public native int getAudioLogFormat();

	/**
	 * This function sets The Recording Log Path.
	 * 
	 * @param value The Recording Log Path. (PathName)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setRecordingAudioLogPathName(final String value);

	/**
	 * This function gets The Recording Log Path.
	 * 
	 * @return The Recording Log Path. (PathName)
	 */
	public native String getRecordingAudioLogPathName();

	/**
	 * This function sets Recording Log Offer date.
	 * 
	 * @param value Audio record time. (yyyy_mm_dd_hh_mi_ss)
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setRecordingAudioLogFileName(final String value);

	/**
	 * This function gets Recording Log Offer date.
	 * 
	 * @return Audio record time. (Filename)
	 */
	public native String getRecordingAudioLogFileName();

	/**
	 * This function sets Recording Log Format.
	 * null: noAudioLog; other: AudioLogFormat
	 * 
	 * @param value Recording Log Format.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setRecordingAudioLogFormat(final int value);

	/**
	 * This function obtains Recording Log Format.
	 * 
	 * @return Recording Log Format.
	 */
	public native int getRecordingAudioLogFormat();

	/**
	 * This function sets Sample rate.
	 * 
	 * @param value Sample rate [Hz].
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setSamplesPerSec(final int value);

	/**
	 * This function gets Sample rate.
	 * 
	 * @return Sample rate [Hz]. (8000/16000)
	 */
	public native int getSamplesPerSec();

	/**
	 * This function sets record device identifier.
	 * 
	 * @param value device identifier.PortAudio
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setDeviceId(final int value);

	/**
	 * This function gets record device identifier.
	 * PortAudio must be enabled.
	 * 
	 * @return Device identifier used in recording.
	 */
	public int getDeviceId() {
		// Passing a null name to the named overload is how the device currently in use is
		// requested.
		return getDeviceId(null);
	}


	/**
	 * This function gets Device identifier.
	 * 
	 * @param deviceName Device name.
	 * @return Device identifier.
	 */
	public native int getDeviceId(final String deviceName);

	/**
	 * This function sets the device by name.
	 * 
	 * @param deviceName Device name.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setDeviceName(final String deviceName);

	/**
	 * This function gets Device name of the record device in use.
	 * 
	 * @return Device name.
	 */
	public String getDeviceName() {
		// Makes two native calls, id first and then name, with no lock between them, so a device
		// change made in between by another thread can make the name belong to a different id.
		return getDeviceName(getDeviceId());
	}

	/**
	 * This function gets Device name.
	 * 
	 * @param deviceId Device identifier.
	 * @return Device name.
	 */
	public native String getDeviceName(final int deviceId);

	/**
	 * This function sets Device information.
	 * 
	 * @param deviceId Device identifier.
	 * @param key Information key.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean setDeviceInfo(final int deviceId, final int key);

	/**
	 * This function gets device information.
	 * 
	 * @param key Information key.
	 * @return Device information.
	 */
	public native int getDeviceInfo(final int key);

	/**
	 * This function sets and add Properties.
	 * 
	 *  <table>
	 *   <tr><th>SegmenterName</th> <th>SegmenterProperty</th> <th>Information</th> </tr>
	 *   <tr><td>DEFAULT</td> <td>&nbsp;</td> <td>Default segmentation.</td> </tr>
	 *   <tr><td>SOURCE</td> <td>AddDataAsNeeded</td> <td>Setting for the server options (Enabled when the SOURCE is used).</td> </tr>
	 *   <tr><td>&nbsp;</td> <td>AUDIOCHUNKTIME</td> <td>&nbsp;</td> </tr>
	 *  </table>
	 * 
	 * @param properties Property. (XML)
	 * @return True: normal end, false: error.
	 */
	public native boolean setProperties(final String properties);

	/**
	 * This function gets Properties.
	 * 
	 * @return Set preferences. (XML)
	 */
	public native String getProperties();

	/**
	 * This function sets Properties.
	 * 
	 * <table>
	 *  <tr><th>PropertyName</th> <th>Information</th> </tr>
	 *  <tr><td>SessionID</td> <td>Session ID.</td> </tr>
	 *  <tr><td>Meta%%index_string%%</td> <td>The server option (supplier) string condition. (Default:null)</td> </tr>
	 *  <tr><td>Encoding</td> <td>The server option engine connection condition. (Default:UTF-8)</td> </tr>
	 *  <tr><td>ResultMode</td> <td>The server option ResultMode condition. (Default:TEXTUALCTXT)</td> </tr>
	 *  <tr><td>RequestResultUpdated</td> <td>The server option RequestResultUpdated condition. (Default:false)</td> </tr>
	 *  <tr><td>ResultAttachVOICEDATA</td> <td>The server option ResultAttachVOICEDATA condition. (Default:false)</td> </tr>
	 *  <tr><td>ResultAttachVOICERANGE</td> <td>The server option ResultAttachVOICERANGE condition. (Default:false)</td> </tr>
	 *  <tr><td>TimeoutResponseResultUpdated</td> <td>The server option TimeoutResponseResultUpdated condition. (Default:null)</td> </tr>
	 *  <tr><td>SpkChaID</td> <td>The server option SpkChaID condition. (Default:null)</td> </tr>
	 *  <tr><td>AudioLevelResultUpdated</td> <td>The server option AudioLevelResultUpdated condition. (Default:null)</td> </tr>
	 *  <tr><td>Status</td> <td>The server option Status condition. (Default:null)</td> </tr>
	 * </table>
	 * 
	 * (XML)
	 * 
	 * @param properties property. (XML)
	 * @return True: normal end, false: error.
	 */
	public native boolean setServerProperties(final String properties);

	/**
	 * This function gets Properties.
	 * 
	 * @return Set preferences. (XML)
	 */
	public native String getServerProperties();

	/**
	 * This function sets Type of segmenter.
	 * 
	 * @param value Type of segmenter.
	 * @return True: normal end, false: error.
	 */
	public native boolean setSegmenterType(final String value);

	/**
	 * This function obtains Type of segmenter.
	 * 
	 * @return Type of segmenter.
	 */
	public native String getSegmenterType();

	/**
	 * This function sets and add Properties.See SegmenterName.
	 * 
	 * @param properties Property. (XML)
	 * @return True: normal end, false: error.
	 */
	public native boolean setSegmenterProperties(final String properties);

	/**
	 * This function gets Set properties.
	 * 
	 * @return Set preferences. (XML)
	 */
	public native String getSegmenterProperties();

	/**
	 * This function updates Properties.
	 * 
	 * @param audio Voice data for obtaining information.
	 * @param offset Voice data start offset.
	 * @param length Voice data length of audioData[].
	 * @return Number of audioData read.
	 */
	public native int updateSegmenterProperties(final byte[] audio, final int offset, final int length);

	/**
	 * This function starts recognition.
	 * 
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean resume();

	/**
	 * This function pause voice recording from microphone.
	 * 
	 * @param sync Run Synchronization mode or Asynchronous mode. sync=false is Asynchronous. sync=true is Synchronize.
	 * @param keepLink Keep your connection status.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean pause(final boolean sync, final boolean keepLink);

	/**
	 * This function restarts recognition.
	 * 
	 * @param reconnect Run Reconnect.
	 * @param aid Start at aid.
	 * @param length Obtain the data length.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean feedDataResume(final boolean reconnect, final int aid, final int length);

	/**
	 * This function decodes voice data.
	 * 
	 * @param audio Voice data for recognition.
	 * @param offset Voice data start offset.
	 * @param length Voice data length.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean feedData(final byte[] audio, final int offset, final int length);

	/**
	 * This function pause recognition that processes voice data sent one-by-one.
	 * 
	 * @param disconnect Run Disconnect.
	 * @param decode Execute decode.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean feedDataPause(final boolean disconnect, final boolean decode);

	/**
	 * This function checks if the voice recording from microphone is ongoing.
	 * 
	 * @return True: voice recording from microphone is ongoing, false: voice recording from microphone has stopped.
	 */
	public native boolean isRecognizing();

	/**
	 * This function checks if the resume() method is called.
	 * 
	 * @return True: resume() method is called, false: resume() method is not called.
	 */
	public native boolean isActive();

	/**
	 * This function gets The number of bytes of buffered data in the input buffer.
	 * 
	 * @return The number of bytes of buffered data in the input buffer.
	 */
	public native int getBufferedDataByteCount();

	/**
	 * This function gets The number of buffered utterances.
	 * 
	 * @return The number of buffered utterances.
	 */
	public native int getBufferedUtteranceCount();

	/**
	 * This function gets Volume info.
	 * 
	 * @return Volume info.
	 */
	public native int getVolume();

	/**
	 * This function gets SNR info.
	 * 
	 * @param type type.
	 * @return SNR info.
	 */
	public native int getSNR(final int type);

	/**
	 * This function gets Threshold info.
	 * 
	 * @return Threshold info.
	 */
	public native int getThreshold();

	/**
	 * This function function gets Extended Result Data.
	 * 
	 * @param mode Extended type:
	 * 
	 *  <table>
	 *   <tr><th>Value</th> <th>Information</th> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_FORM (0x00000002)</td> <td>The result related to recognition is output.</td> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_SPOKENFORM (0x00040000)</td> <td>The result related to recognition is output.</td> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_TIMETAG (0x00000004)</td> <td>The word information.</td> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_CONFIDENCE (0x00000008)</td> <td>The word reliance degree is output.</td> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_JAPHONEMECOUNT (0x00000010)</td> <td>The phoneme count is output.</td> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_PROSODYTAG (0x00000020)</td> <td>The word prosody information.</td> </tr>
	 *   <tr><td>RECOGNIZER_PHONEMES_FORM (0x00000040)</td> <td>The phoneme string is output.</td> </tr>
	 *   <tr><td>RECOGNIZER_PHONEMES_TIMETAG (0x00000080)</td> <td>The phoneme string is output.</td> </tr>
	 *   <tr><td>RECOGNIZER_PHONEMES_PROSODYTAG (0x00000100)</td> <td>The phoneme prosody information.</td> </tr>
	 *   <tr><td>RECOGNIZER_RULE_NAME (0x00000200)</td> <td>returns the rule name that matched the input speech during recognition.</td> </tr>
	 *   <tr><td>RECOGNIZER_RULE_TAGS (0x00000400)</td> <td>returns the tag section of the grammar that generated the input speech during recognition. The recognition result attached with tags can be obtained.</td> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_FORM_ON_UPDATED (0x00100000)</td> <td>The result related to the on updated recognition information is output in XCWrapperListener.resultUpdated().</td> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_SPOKENFORM_ON_UPDATED (0x00200000)</td> <td>The result related to the on updated recognition information is output in XCWrapperListener.resultUpdated().</td> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_TIMETAG_ON_UPDATED (0x00400000)</td> <td>The result related to the on updated recognition information is output in XCWrapperListener.resultUpdated().</td> </tr>
	 *   <tr><td>RECOGNIZER_WORDS_CONFIDENCE_ON_UPDATED (0x00800000)</td> <td>The result related to the on updated recognition information is output in XCWrapperListener.resultUpdated().</td> </tr>
	 *   <tr><td>RECOGNIZER_RULE_NAME_ON_UPDATED (0x01000000)</td> <td>The result related to the on updated recognition information is output in XCWrapperListener.resultUpdated().</td> </tr>
	 *   <tr><td>RECOGNIZER_RULE_TAGS_ON_UPDATED (0x02000000)</td> <td>The result related to the on updated recognition information is output in XCWrapperListener.resultUpdated().</td> </tr>
	 *   <tr><td>ERRORTRACER_ERRORS_TYPE (0x00000800)</td> <td>The result related to error detection is output.</td> </tr>
	 *   <tr><td>ERRORTRACER_ERRORS_SCORE (0x00001000)</td> <td>The result related to error detection is output.</td> </tr>
	 *   <tr><td>ERRORTRACER_ERRORS_TIMETAG (0x00002000)</td> <td>The result related to error detection is output.</td> </tr>
	 *   <tr><td>ERRORTRACER_ERRORS_WORDINDEX (0x00004000)</td> <td>The result related to error detection is output.</td> </tr>
	 *   <tr><td>ERRORTRACER_ERRORS_PHONEMEINDEX (0x00008000)</td> <td>The result related to error detection is output.</td> </tr>
	 *   <tr><td>ERRORTRACER_PROBABLEERRORS_TYPE (0x00010000)</td> <td>The result related to error detection is output.</td> </tr>
	 *   <tr><td>ERRORTRACER_PROBABLEERRORS_COUNT (0x00020000)</td> <td>The result related to error detection is output.</td> </tr>
	 *  </table>
	 * 
	 * @return ExtendedResult Data.
	 */
	public native String getExtendedResultData(final int mode);

	/**
	 * This function function gets Segmented Audio Log FileName.
	 * 
	 * @return Audio Log FileName. (Filename)
	 */
	public native String getSegmentedAudioLogFileName();

	/**
	 * This function function gets Recording Audio Log FileName.
	 * 
	 * @return Audio Log FileName. (Filename)
	 */
	public native String getRecordedAudioLogFileName();

	/**
	 * This function delete old File.
	 * 
	 * @param year Year.
	 * @param mon Month.
	 * @return Delete completion flag.
	 */
	public native int deleteAudioLogFiles(final int year, final int mon);

	/**
	 * This function delete Recording Old File.
	 * 
	 * @param year Year.
	 * @param mon Month.
	 * @return Delete completion flag.
	 */
	public native int deleteRecordingAudioLogFiles(final int year, final int mon);

	/**
	 * Get the code of the most recently occurred error.
	 * 
	 * @return The code of the error that has most recently occurred. If no error has occurred, VC_API_NOERROR(0) is returned. If the most recently occurred error has been overwritten by another error before that error is retrieved, VC_API_NOERROR is returned. 
	 */
	public native int getLastErrorCode();

	/**
	 * This function start recognition for uncompressed full PCM dataafter calling feedData().
	 * 
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean decode();

	/**
	 * This function cancels the voice recording from microphone and the processes of recognition.
	 * 
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean cancelRecognizing();

	/**
	 * This function collects Adaptation Data.
	 * 
	 * @param mode Value for enroll_type.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean enroll(final int mode);

	/**
	 * This function collects Adaptation Data.
	 * 
	 * @param mode Value for enroll_type.
	 * @param spkrid SpkrID.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean enroll(final int mode, final String spkrid);

	/**
	 * This function performs voice verification of Adaptation Data.
	 * 
	 * @param score Verification result.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean verify(final float[] score);

	/**
	 * This function performs voice verification of Adaptation Data.
	 * 
	 * @param spkrid Speaker ID for verification.
	 * @param score Verification result.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean verify(final float[] score, final String spkrid);

	/**
	 * This function performs voice profilling of Adaptation Data.
	 * 
	 * @param spkrids Speaker ID for verification.
	 * @param score Verification result.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean verifyProfiles(final String[] spkrids, final float[] score);

	/**
	 * This function performs voice profilling of Adaptation Data.
	 * 
	 * @param spkrids Speaker ID for verification.
	 * @param score Verification result.
	 * @param path Profilling file path.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean verifyProfiles(final String[] spkrids, final float[] score, final String path);

	/**
	 * This function performs voice Classification of Adaptation Data.
	 * 
	 * @param classrid Classremap for verification.
	 * @param score Verification result.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean classify(final int[] classrid, final float[] score);

	/**
	 * This function performs voice profilling of Adaptation Data.
	 * 
	 * @param spkrids Speaker ID for verification.
	 * @param classrid Classremap for verification.
	 * @param score Verification result.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean classifyProfiles(final String[] spkrids, final int[] classrid, final float[] score);

	/**
	 * Convenience overload that filters with a null grammars argument.
	 */
	public String filter(String text){
		return filter(text,null);
	}

	/**
	 * This function function filters Text.
	 * 
	 * @param text Input string.
	 * @param grammars Grammar.
	 * @return Output string.
	 */
	public native String filter(final String text, final String grammars);

	/**
	 * This function starts recognizing from the microphone via the grammar set in the engine.
	 * 
	 * @param grammars connect grammars.
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean connect(final String grammars);

	/**
	 * This function disconnects the voice recording from microphone and the processes of recognition.
	 * 
	 * @return True: normal end, false: abnormal end.
	 */
	public native boolean disconnect();

	/**
	 * This function checks that connection or confirmation is in progress.
	 * 
	 * @return True: Connection or confirmation is in progress, false: connection or confirmation is not in progress.
	 */
	public native boolean isConnecting();

	/**
	 * This function checks if the connection is established.
	 * 
	 * @return True: connected, false: not connected.
	 */
	public native boolean isConnected();

	/**
	 * This function is to check if the word is included in the grammar.
	 * 
	 * @param spoken Input spoken.
	 * @param grammars Grammar filename/data.
	 * @return True: It is included in the grammar, false: It is not included in the grammar.
	 */
	public static native boolean validateSpoken(final String spoken, final String grammars);

	/**
	 * This function is to check to see if the given word is in the dictionary, and if it is, to return a normalized version of the word. If the word is not in the dictionary, null is returned.
	 * 
	 * @param spoken The input string.
	 * @param grammars Grammar filename.
	 * @return The output string.
	 */
	public static native String normalizeSpoken(final String spoken, final String grammars);

}
