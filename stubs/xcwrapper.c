/*
 * STAND-IN for the native library "xcwrapper" (see standin.h): the natives of
 * com.peldato.xcwrapper.XCWrapper. It recognises no words: fed audio is cut into utterances by the
 * segmentation core of core.c, and decode() accepts each one while the recognizer is loaded with an
 * active grammar. Grammars, spoken forms, profiles, speakers, audio logs, the server connection and the
 * one device are kept here as README.md describes.
 */
#include "standin.h"

#include <dirent.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define XC(name) Java_com_peldato_xcwrapper_XCWrapper_##name

/// The error codes that getLastErrorCode() returns.
enum
{
	ERR_ARGUMENT = 1,
	ERR_NO_STREAM = 2,
	ERR_NOT_LOADED = 3,
	ERR_NOT_CONNECTED = 4,
	ERR_FILE = 5,
	ERR_SPEAKER = 6
};

/// The XCWrapperListener event ids that the stand-in fires.
enum
{
	EVENT_ID_CONNECT_ERROR = 13,
	EVENT_ID_CONNECTED = 17
};

typedef struct phrase
{
	char *written, *spoken;
} phrase;

typedef struct grammar
{
	char *name;
	int enabled, n;
	phrase *phrases;
} grammar;

typedef struct utterance
{
	unsigned char *audio;
	int len, start, end, level;
} utterance;

typedef struct speaker
{
	char *id;
	double feature;
	int count;
} speaker;

typedef struct audio_log
{
	char *path, *name, *last;
	int format;
} audio_log;

typedef struct xc
{
	jobject listener;
	JNIEnv *env;
	int recognizer, tracer, speaker_recognizer, connected, fed, recording, error;
	seg seg;
	props props, server, segmenter, devices;
	grammar *grammars;
	int n_grammars;
	utterance *queue;
	int n_queue;
	unsigned char *rec;
	int rec_len;
	char *result;
	double voice;
	float speed, confidence, adapt_confidence, wildcard, recall, max_rate, target_rate;
	int timeout, mode, result_mode, interval, learning, max_decoding, max_response, target_response;
	jboolean keep;
	char *profile_id, *profile_words, *profile_data, *profile_path, *context, *filler, *filter, *segmenter_type;
	int adapt_count;
	long adapt_ms;
	speaker *speakers;
	int n_speakers;
	audio_log seglog, reclog;
} xc;

static jboolean fail(xc *x, int code)
{
	x->error = code;
	return JNI_FALSE;
}

static xc *xc_of(JNIEnv *env, jobject self)
{
	xc *x = handle_of(env, self);
	if (x) {
		x->env = env;
	}
	return x;
}

/// Calls a listener method that takes a String, or an int and a String when id is not negative.
static int notify_text(JNIEnv *env, jobject listener, const char *method, int id, const char *text)
{
	jstring s = (*env)->NewStringUTF(env, text);
	int r = id < 0 ? notify(env, listener, method, "(Ljava/lang/String;)V", s)
		: notify(env, listener, method, "(ILjava/lang/String;)V", id, s);
	(*env)->DeleteLocalRef(env, s);
	return r;
}

/// A getter that reads the state; a released wrapper answers 0 or null.
#define GETTER(name, type, value) \
	JNIEXPORT type JNICALL XC(name)(JNIEnv *env, jobject self) \
	{ \
		xc *x = xc_of(env, self); \
		return x ? (value) : 0; \
	}

/* Grammars */

/**
 * Reads a grammar from a file, or where no file has that name, from the text itself: one phrase a line,
 * "written" or "written<TAB>spoken". Returns 0 when it is unreadable or has no phrase.
 */
static int grammar_parse(grammar *g, const char *source)
{
	struct stat st;
	char *text, *line, *save, *tab, *dot;
	FILE *f = NULL;
	memset(g, 0, sizeof *g);
	if (!source) {
		return 0;
	}
	if (!stat(source, &st)) {
		if (!S_ISREG(st.st_mode) || !(f = fopen(source, "r"))) {
			return 0;
		}
		text = calloc(st.st_size + 1, 1);
		st.st_size = fread(text, 1, st.st_size, f);
		fclose(f);
		g->name = strdup(strrchr(source, '/') ? strrchr(source, '/') + 1 : source);
		if ((dot = strrchr(g->name, '.'))) {
			*dot = 0;
		}
	} else {
		text = strdup(source);
		g->name = strndup(text, strcspn(text, "\r\n"));
	}
	g->enabled = 1;
	for (line = strtok_r(text, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
		if ((tab = strchr(line, '\t'))) {
			*tab = 0;
		}
		g->phrases = realloc(g->phrases, (g->n + 1) * sizeof(phrase));
		g->phrases[g->n].written = strdup(line);
		g->phrases[g->n++].spoken = strdup(tab ? tab + 1 : line);
	}
	free(text);
	return g->n > 0;
}

static void grammar_free(grammar *g)
{
	int i;
	for (i = 0; i < g->n; i++) {
		free(g->phrases[i].written);
		free(g->phrases[i].spoken);
	}
	free(g->phrases);
	free(g->name);
}

/// Adds the grammar read from source, replacing all that are loaded when replace is set.
static jboolean grammar_load(JNIEnv *env, xc *x, jstring source, int replace)
{
	char *text = jstr(env, source);
	grammar g;
	int ok = grammar_parse(&g, text);
	free(text);
	if (!ok) {
		grammar_free(&g);
		return fail(x, ERR_FILE);
	}
	while (replace && x->n_grammars) {
		grammar_free(&x->grammars[--x->n_grammars]);
	}
	x->grammars = realloc(x->grammars, (x->n_grammars + 1) * sizeof(grammar));
	x->grammars[x->n_grammars++] = g;
	return JNI_TRUE;
}

/// The index of the loaded grammar of that name; -1 (ERR_ARGUMENT) when none.
static int grammar_index(JNIEnv *env, xc *x, jstring grammarName)
{
	char *name = jstr(env, grammarName);
	int i = x->n_grammars - 1;
	while (i >= 0 && (!name || strcmp(x->grammars[i].name, name))) {
		i--;
	}
	free(name);
	if (i < 0) {
		fail(x, ERR_ARGUMENT);
	}
	return i;
}

static int has_active(const xc *x)
{
	int i, active = 0;
	for (i = 0; i < x->n_grammars; i++) {
		active |= x->grammars[i].enabled;
	}
	return x->recognizer && active;
}

/// The phrase of the (enabled, unless all) grammars whose spoken form is the longest that s begins with.
static const phrase *longest(const grammar *g, int n, int all, const char *s)
{
	const phrase *best = NULL;
	size_t len;
	int i, j;
	for (i = 0; i < n; i++) {
		for (j = 0; (all || g[i].enabled) && j < g[i].n; j++) {
			len = strlen(g[i].phrases[j].spoken);
			if (len && !strncmp(s, g[i].phrases[j].spoken, len) && (!best || len > strlen(best->spoken))) {
				best = &g[i].phrases[j];
			}
		}
	}
	return best;
}

/// The written form of spoken in the grammar, or NULL.
static char *normalized(JNIEnv *env, jstring spoken, jstring grammars)
{
	char *s = jstr(env, spoken), *source = jstr(env, grammars), *written = NULL;
	const phrase *p;
	grammar g = { 0 };
	if (s && grammar_parse(&g, source) && (p = longest(&g, 1, 1, s)) && strlen(p->spoken) == strlen(s)) {
		written = strdup(p->written);
	}
	grammar_free(&g);
	free(s);
	free(source);
	return written;
}

JNIEXPORT jboolean JNICALL XC(validateSpoken)(JNIEnv *env, jclass c, jstring spoken, jstring grammars)
{
	char *written = normalized(env, spoken, grammars);
	free(written);
	return written != NULL;
}

JNIEXPORT jstring JNICALL XC(normalizeSpoken)(JNIEnv *env, jclass c, jstring spoken, jstring grammars)
{
	char *written = normalized(env, spoken, grammars);
	jstring r = jnew(env, written);
	free(written);
	return r;
}

/// Replaces each spoken form in text by its written form; grammars null: the loaded, enabled ones.
JNIEXPORT jstring JNICALL XC(filter)(JNIEnv *env, jobject self, jstring text, jstring grammars)
{
	xc *x = xc_of(env, self);
	char *t = jstr(env, text), *source = jstr(env, grammars), *out;
	const phrase *p;
	grammar g = { 0 };
	size_t i = 0, n = 0;
	jstring r = NULL;
	if (x && t && (!source || grammar_parse(&g, source))) {
		out = malloc(1);
		while (t[i]) {
			p = source ? longest(&g, 1, 1, t + i) : longest(x->grammars, x->n_grammars, 0, t + i);
			out = realloc(out, n + (p ? strlen(p->written) : 1) + 1);
			if (p) {
				strcpy(out + n, p->written);
				n += strlen(p->written);
				i += strlen(p->spoken);
			} else {
				out[n++] = t[i++];
			}
		}
		out[n] = 0;
		r = jnew(env, out);
		free(out);
	}
	grammar_free(&g);
	free(t);
	free(source);
	return r;
}

JNIEXPORT jboolean JNICALL XC(setGrammars)(JNIEnv *env, jobject self, jstring value)
{
	xc *x = xc_of(env, self);
	return x && grammar_load(env, x, value, 1);
}

JNIEXPORT jboolean JNICALL XC(loadGrammar)(JNIEnv *env, jobject self, jstring grammar)
{
	xc *x = xc_of(env, self);
	return x && grammar_load(env, x, grammar, 0);
}

JNIEXPORT jboolean JNICALL XC(unloadGrammar)(JNIEnv *env, jobject self, jstring grammarName)
{
	xc *x = xc_of(env, self);
	int i = x ? grammar_index(env, x, grammarName) : -1;
	if (i < 0) {
		return JNI_FALSE;
	}
	grammar_free(&x->grammars[i]);
	memmove(x->grammars + i, x->grammars + i + 1, (--x->n_grammars - i) * sizeof(grammar));
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XC(enableGrammar)(JNIEnv *env, jobject self, jstring grammarName, jstring ruleName, jboolean enable)
{
	xc *x = xc_of(env, self);
	int i = x ? grammar_index(env, x, grammarName) : -1;
	if (i < 0) {
		return JNI_FALSE;
	}
	x->grammars[i].enabled = enable;
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL XC(listGrammars)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	char *list;
	size_t size = 1;
	int i;
	jstring r;
	if (!x) {
		return NULL;
	}
	for (i = 0; i < x->n_grammars; i++) {
		size += strlen(x->grammars[i].name) + 1;
	}
	list = calloc(size, 1);
	for (i = 0; i < x->n_grammars; i++) {
		strcat(strcat(list, i ? "," : ""), x->grammars[i].name);
	}
	r = jnew(env, list);
	free(list);
	return r;
}

GETTER(hasActiveGrammars, jboolean, has_active(x))

/* Engines and the server connection */

JNIEXPORT jboolean JNICALL XC(loadRecognizer)(JNIEnv *env, jobject self, jstring grammars)
{
	xc *x = xc_of(env, self);
	if (!x) {
		return JNI_FALSE;
	}
	x->recognizer = 1;
	return !grammars || !(*env)->GetStringUTFLength(env, grammars) || grammar_load(env, x, grammars, 1);
}

/// An engine's load and unload; unloading one that is not loaded fails.
#define ENGINE(name, field) \
	JNIEXPORT jboolean JNICALL XC(load##name)(JNIEnv *env, jobject self, jstring grammars) \
	{ \
		xc *x = xc_of(env, self); \
		return x && (x->field = 1); \
	} \
	JNIEXPORT jboolean JNICALL XC(unload##name)(JNIEnv *env, jobject self) \
	{ \
		xc *x = xc_of(env, self); \
		if (!x || !x->field) { \
			return x ? fail(x, ERR_NOT_LOADED) : JNI_FALSE; \
		} \
		x->field = 0; \
		return JNI_TRUE; \
	}

ENGINE(ErrorTracer, tracer)
ENGINE(SpeakerRecognizer, speaker_recognizer)

JNIEXPORT jboolean JNICALL XC(unloadRecognizer)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	if (!x || !x->recognizer) {
		return x ? fail(x, ERR_NOT_LOADED) : JNI_FALSE;
	}
	x->recognizer = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XC(resetRecognizer)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	return x && (x->recognizer || fail(x, ERR_NOT_LOADED));
}

GETTER(getOperationMode, jint, x->connected)

/// Sets the grammars and connects; without a grammar it fires EVENT_ID_CONNECT_ERROR and fails.
JNIEXPORT jboolean JNICALL XC(connect)(JNIEnv *env, jobject self, jstring grammars)
{
	xc *x = xc_of(env, self);
	int loaded = x && grammar_load(env, x, grammars, 1);
	if (!x) {
		return JNI_FALSE;
	}
	x->connected = loaded;
	notify_text(env, x->listener, "eventNotified", loaded ? EVENT_ID_CONNECTED : EVENT_ID_CONNECT_ERROR, loaded ? "connected" : "no grammar");
	return loaded;
}

JNIEXPORT jboolean JNICALL XC(disconnect)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	if (!x || !x->connected) {
		return x ? fail(x, ERR_NOT_CONNECTED) : JNI_FALSE;
	}
	x->connected = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XC(isConnecting)(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

GETTER(isConnected, jboolean, x->connected)

/* Audio logs */

static void put(FILE *f, unsigned int value, int bytes)
{
	while (bytes--) {
		fputc(value & 0xFF, f);
		value >>= 8;
	}
}

/// Writes audio (16-bit LSB) to the log's folder, as WAVE with a RIFF header or as raw bytes.
static void log_write(audio_log *l, const unsigned char *audio, int len, int rate)
{
	char stamp[32], *path;
	time_t now = time(NULL);
	FILE *f;
	if (!l->path || l->format == XC_CONSTANT(AUDIO_LOG_FORMAT_UNKNOWN)) {
		return;
	}
	strftime(stamp, sizeof stamp, "%Y_%m_%d_%H_%M_%S", localtime(&now));
	path = malloc(strlen(l->path) + strlen(l->name ? l->name : stamp) + 6);
	sprintf(path, "%s/%s.%s", l->path, l->name ? l->name : stamp, l->format == XC_CONSTANT(AUDIO_LOG_FORMAT_WAVE) ? "wav" : "raw");
	if (!(f = fopen(path, "wb"))) {
		free(path);
		return;
	}
	if (l->format == XC_CONSTANT(AUDIO_LOG_FORMAT_WAVE)) {
		fputs("RIFF", f);
		put(f, 36 + len, 4);
		fputs("WAVEfmt ", f);
		put(f, 16, 4);
		put(f, 1, 2);
		put(f, 1, 2);
		put(f, rate, 4);
		put(f, rate * 2, 4);
		put(f, 2, 2);
		put(f, 16, 2);
		fputs("data", f);
		put(f, len, 4);
	}
	fwrite(audio, 1, len, f);
	fclose(f);
	free(l->last);
	l->last = path;
}

/// Deletes the files in dir whose name's date (yyyy_mm_…) lies before year and month.
static int log_delete(const char *dir, int year, int mon)
{
	DIR *d = dir ? opendir(dir) : NULL;
	struct dirent *e;
	char path[4096];
	int y, m, n = 0;
	if (!d) {
		return -1;
	}
	while ((e = readdir(d))) {
		if (sscanf(e->d_name, "%4d_%2d_", &y, &m) == 2 && (y < year || (y == year && m < mon))) {
			snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
			n += !unlink(path);
		}
	}
	closedir(d);
	return n;
}

GETTER(getSegmentedAudioLogFileName, jstring, jnew(env, x->seglog.last))
GETTER(getRecordedAudioLogFileName, jstring, jnew(env, x->reclog.last))

JNIEXPORT jint JNICALL XC(deleteAudioLogFiles)(JNIEnv *env, jobject self, jint year, jint mon)
{
	xc *x = xc_of(env, self);
	return x ? log_delete(x->seglog.path, year, mon) : 0;
}

JNIEXPORT jint JNICALL XC(deleteRecordingAudioLogFiles)(JNIEnv *env, jobject self, jint year, jint mon)
{
	xc *x = xc_of(env, self);
	return x ? log_delete(x->reclog.path, year, mon) : 0;
}

/* Recognition */

static int xc_started(void *ctx, int aid)
{
	xc *x = ctx;
	return notify(x->env, x->listener, "utteranceStarted", "(I)V", aid);
}

static int xc_loud(void *ctx)
{
	xc *x = ctx;
	return notify(x->env, x->listener, "utteranceTooLoud", "()V");
}

static int xc_too_long(void *ctx)
{
	xc *x = ctx;
	return notify(x->env, x->listener, "utteranceTooLong", "()V");
}

/// utteranceEnded; an utterance with output waits in the queue for decode().
static int xc_ended(void *ctx, int start, int aid, const unsigned char *raw, int len, int level)
{
	xc *x = ctx;
	utterance *u;
	if (raw) {
		x->queue = realloc(x->queue, (x->n_queue + 1) * sizeof(utterance));
		u = &x->queue[x->n_queue++];
		u->audio = malloc(len + 1);
		memcpy(u->audio, raw, len);
		u->len = len;
		u->start = start;
		u->end = aid;
		u->level = level;
	}
	return notify(x->env, x->listener, "utteranceEnded", "(I)V", aid);
}

/// resultUpdated every ResultUpdatedInterval ms of an open utterance.
static int xc_frame(void *ctx, int start, int aid)
{
	xc *x = ctx;
	char message[48];
	if (x->interval <= 0 || (aid - start) % x->interval) {
		return 0;
	}
	snprintf(message, sizeof message, "START=%d;END=%d", start, aid);
	return notify_text(x->env, x->listener, "resultUpdated", -1, message);
}

static const seg_events events = { xc_started, xc_loud, xc_too_long, xc_ended, xc_frame };

/**
 * Decodes (or with decode 0, drops) the queued utterances: resultCreated, then resultAccepted while the
 * recognizer is loaded with an active grammar, else resultRejected. Returns -1 when a listener threw.
 */
static int queue_decode(xc *x, int decode)
{
	JNIEnv *env = x->env;
	int i, stop = !decode, accept = has_active(x);
	char message[48];
	for (i = 0; i < x->n_queue; i++) {
		utterance *u = &x->queue[i];
		if (!stop) {
			snprintf(message, sizeof message, "START=%d;END=%d", u->start, u->end);
			free(x->result);
			x->result = strdup(message);
			log_write(&x->seglog, u->audio, u->len, props_int(&x->segmenter, "SAMPLESPERSEC"));
			x->adapt_count++;
			x->adapt_ms += u->end - u->start;
			x->voice = u->level;
			stop = notify(env, x->listener, "resultCreated", "()V")
				|| notify_text(env, x->listener, accept ? "resultAccepted" : "resultRejected", -1, message);
		}
		free(u->audio);
	}
	x->n_queue = 0;
	return decode && stop ? -1 : 0;
}

/// Leaves the fed stream and the microphone, with paused() if either was on.
static int xc_leave(xc *x)
{
	int on = x->fed || x->recording;
	x->fed = x->recording = 0;
	return on ? notify(x->env, x->listener, "paused", "()V") : 0;
}

JNIEXPORT jboolean JNICALL XC(resume)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	if (!x) {
		return JNI_FALSE;
	}
	x->recording = 1;
	return !notify(env, x->listener, "resumed", "()V");
}

JNIEXPORT jboolean JNICALL XC(pause)(JNIEnv *env, jobject self, jboolean sync, jboolean keepLink)
{
	xc *x = xc_of(env, self);
	if (!x) {
		return JNI_FALSE;
	}
	if (x->recording) {
		x->recording = 0;
		return !notify(env, x->listener, "paused", "()V");
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XC(feedDataResume)(JNIEnv *env, jobject self, jboolean reconnect, jint aid, jint length)
{
	xc *x = xc_of(env, self);
	if (!x) {
		return JNI_FALSE;
	}
	seg_reset(&x->seg, aid);
	x->fed = 1;
	x->rec_len = 0;
	return !notify(env, x->listener, "resumed", "()V");
}

JNIEXPORT jboolean JNICALL XC(feedData)(JNIEnv *env, jobject self, jbyteArray audio, jint offset, jint length)
{
	xc *x = xc_of(env, self);
	jbyte *data;
	int stop;
	if (!x || !(x->fed || x->recording)) {
		return x ? fail(x, ERR_NO_STREAM) : JNI_FALSE;
	}
	if (length <= 0) {
		return JNI_TRUE;
	}
	data = malloc(length);
	(*env)->GetByteArrayRegion(env, audio, offset, length, data);
	if ((*env)->ExceptionCheck(env)) {
		free(data);
		return fail(x, ERR_ARGUMENT);
	}
	if (x->reclog.path && x->reclog.format != XC_CONSTANT(AUDIO_LOG_FORMAT_UNKNOWN)) {
		x->rec = realloc(x->rec, x->rec_len + length);
		memcpy(x->rec + x->rec_len, data, length);
		x->rec_len += length;
	}
	stop = seg_feed(&x->seg, (unsigned char *)data, length, &events, x);
	free(data);
	return !stop;
}

JNIEXPORT jboolean JNICALL XC(feedDataPause)(JNIEnv *env, jobject self, jboolean disconnect, jboolean decode)
{
	xc *x = xc_of(env, self);
	int stop;
	if (!x) {
		return JNI_FALSE;
	}
	stop = seg_finish(&x->seg, &events, x);
	stop = queue_decode(x, decode && !stop) || stop;
	if (x->fed) {
		log_write(&x->reclog, x->rec, x->rec_len, props_int(&x->segmenter, "SAMPLESPERSEC"));
	}
	stop = stop || xc_leave(x);
	if (disconnect) {
		x->connected = 0;
	}
	return !stop;
}

JNIEXPORT jboolean JNICALL XC(decode)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	return x && !queue_decode(x, 1);
}

JNIEXPORT jboolean JNICALL XC(cancelRecognizing)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	if (!x) {
		return JNI_FALSE;
	}
	seg_reset(&x->seg, 0);
	queue_decode(x, 0);
	return !xc_leave(x);
}

GETTER(isRecognizing, jboolean, x->recording)
GETTER(isActive, jboolean, (x->recording || x->fed))

JNIEXPORT jint JNICALL XC(getBufferedDataByteCount)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	int i, n = 0;
	for (i = 0; x && i < x->n_queue; i++) {
		n += x->queue[i].len;
	}
	return n;
}

GETTER(getBufferedUtteranceCount, jint, x->n_queue)
GETTER(getVolume, jint, x->seg.level)

JNIEXPORT jint JNICALL XC(getSNR)(JNIEnv *env, jobject self, jint type)
{
	xc *x = xc_of(env, self);
	return x ? seg_snr(&x->seg) : 0;
}

GETTER(getThreshold, jint, props_int(&x->segmenter, "ENGTHRESH"))

/// Takes the audio as background noise: Threshold twice its mean level, AttackThreshold four times.
JNIEXPORT jint JNICALL XC(updateSegmenterProperties)(JNIEnv *env, jobject self, jbyteArray audio, jint offset, jint length)
{
	xc *x = xc_of(env, self);
	unsigned char *data;
	long sum = 0;
	int i, n = length / 2;
	if (!x || n <= 0) {
		return 0;
	}
	data = malloc(length);
	(*env)->GetByteArrayRegion(env, audio, offset, length, (jbyte *)data);
	if ((*env)->ExceptionCheck(env)) {
		free(data);
		return 0;
	}
	for (i = 0; i < n; i++) {
		sum += abs(seg_sample(data, i, 1));
	}
	free(data);
	props_put_int(&x->segmenter, "ENGTHRESH", (int)(2 * sum / n));
	props_put_int(&x->segmenter, "ENGATTACKTHRESH", (int)(4 * sum / n));
	return length;
}

JNIEXPORT jstring JNICALL XC(getExtendedResultData)(JNIEnv *env, jobject self, jint mode)
{
	xc *x = xc_of(env, self);
	if (!x || !x->result) {
		return NULL;
	}
	return jnew(env, mode == XC_CONSTANT(RESULT_MODE_RECOGNIZER_AUDIO_FILENAME) ? x->seglog.last : x->result);
}

JNIEXPORT jint JNICALL XC(getLastErrorCode)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	int code = x ? x->error : 0;
	if (x) {
		x->error = 0;
	}
	return code;
}

/* Profiles */

JNIEXPORT jboolean JNICALL XC(saveProfile)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	FILE *f = x && x->profile_path ? fopen(x->profile_path, "w") : NULL;
	if (!f) {
		return x ? fail(x, ERR_FILE) : JNI_FALSE;
	}
	fprintf(f, "PROFILEID=%s\nPROFILEWORDS=%s\nPROFILEDATA=%s\nADAPTCOUNT=%d\nADAPTTIME=%ld\n",
		x->profile_id ? x->profile_id : "", x->profile_words ? x->profile_words : "",
		x->profile_data ? x->profile_data : "", x->adapt_count, x->adapt_ms);
	fclose(f);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XC(mergeProfileAdaptationData)(JNIEnv *env, jobject self, jstring path)
{
	xc *x = xc_of(env, self);
	char *name = jstr(env, path), text[4096];
	FILE *f = x && name ? fopen(name, "r") : NULL;
	props p = { 0 };
	size_t n;
	free(name);
	if (!f) {
		return x ? fail(x, ERR_FILE) : JNI_FALSE;
	}
	n = fread(text, 1, sizeof text - 1, f);
	text[n] = 0;
	fclose(f);
	if (props_set(&p, text) || !props_get(&p, "ADAPTCOUNT")) {
		props_free(&p);
		return fail(x, ERR_FILE);
	}
	x->adapt_count += props_int(&p, "ADAPTCOUNT");
	x->adapt_ms += props_int(&p, "ADAPTTIME");
	props_free(&p);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XC(clearProfileAdaptationData)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	if (x) {
		x->adapt_count = 0;
		x->adapt_ms = 0;
	}
	return x != NULL;
}

JNIEXPORT jboolean JNICALL XC(resetProfile)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	if (x) {
		x->adapt_count = 0;
		x->adapt_ms = 0;
		free(x->profile_data);
		x->profile_data = NULL;
	}
	return x != NULL;
}

JNIEXPORT jboolean JNICALL XC(removeProfile)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	if (!x || !x->profile_path || unlink(x->profile_path)) {
		return x ? fail(x, ERR_FILE) : JNI_FALSE;
	}
	return JNI_TRUE;
}

GETTER(adaptProfile, jint, x->adapt_count)
GETTER(getProfileAdaptationTime, jint, (jint)(x->adapt_ms / 1000))

/* Speakers: a voice's feature is an utterance's mean level. */

static speaker *speaker_find(xc *x, const char *id)
{
	int i;
	for (i = 0; id && i < x->n_speakers; i++) {
		if (!strcmp(x->speakers[i].id, id)) {
			return &x->speakers[i];
		}
	}
	return NULL;
}

/// The smaller feature over the larger.
static float similarity(double a, double b)
{
	return (float)(a < b ? a / b : b / a);
}

/// The speaker recognizer is loaded and an utterance was decoded.
static int speaker_ready(xc *x)
{
	return x && (x->speaker_recognizer && x->voice > 0 ? 1 : fail(x, ERR_SPEAKER));
}

/// Similarity of the last utterance to speaker id (the profile id when NULL); -1 for an unknown one.
static float speaker_score(xc *x, const char *id)
{
	speaker *s = speaker_find(x, id ? id : x->profile_id);
	return s ? similarity(s->feature, x->voice) : -1;
}

static jboolean enroll(JNIEnv *env, jobject self, jint mode, jstring spkrid)
{
	xc *x = xc_of(env, self);
	char *id = jstr(env, spkrid);
	speaker *s;
	if (!speaker_ready(x) || !(id || x->profile_id)) {
		free(id);
		return x ? fail(x, ERR_SPEAKER) : JNI_FALSE;
	}
	if (!(s = speaker_find(x, id ? id : x->profile_id))) {
		x->speakers = realloc(x->speakers, (x->n_speakers + 1) * sizeof(speaker));
		s = &x->speakers[x->n_speakers++];
		s->id = strdup(id ? id : x->profile_id);
		s->count = 0;
	}
	if (mode == XC_CONSTANT(ENROLL_MODE_APPEND) && s->count) {
		s->feature = (s->feature * s->count + x->voice) / (s->count + 1);
		s->count++;
	} else {
		s->feature = x->voice;
		s->count = 1;
	}
	free(id);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XC(enroll__I)(JNIEnv *env, jobject self, jint mode)
{
	return enroll(env, self, mode, NULL);
}

JNIEXPORT jboolean JNICALL XC(enroll__ILjava_lang_String_2)(JNIEnv *env, jobject self, jint mode, jstring spkrid)
{
	return enroll(env, self, mode, spkrid);
}

/// Fills score with the similarity of each named speaker (ids NULL: the one of spkrid).
static jboolean verify(JNIEnv *env, jobject self, jobjectArray ids, jfloatArray score, jstring spkrid)
{
	xc *x = xc_of(env, self);
	int i, n = (*env)->GetArrayLength(env, score);
	char *id;
	float v;
	if (!speaker_ready(x)) {
		return JNI_FALSE;
	}
	if (ids && (*env)->GetArrayLength(env, ids) < n) {
		n = (*env)->GetArrayLength(env, ids);
	}
	for (i = 0; i < (ids ? n : 1); i++) {
		id = ids ? jstr(env, (*env)->GetObjectArrayElement(env, ids, i)) : jstr(env, spkrid);
		v = speaker_score(x, id);
		free(id);
		if (v < 0) {
			return fail(x, ERR_SPEAKER);
		}
		if (i < n) {
			(*env)->SetFloatArrayRegion(env, score, i, 1, &v);
		}
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XC(verify___3F)(JNIEnv *env, jobject self, jfloatArray score)
{
	return verify(env, self, NULL, score, NULL);
}

JNIEXPORT jboolean JNICALL XC(verify___3FLjava_lang_String_2)(JNIEnv *env, jobject self, jfloatArray score, jstring spkrid)
{
	return verify(env, self, NULL, score, spkrid);
}

JNIEXPORT jboolean JNICALL XC(verifyProfiles___3Ljava_lang_String_2_3F)(JNIEnv *env, jobject self, jobjectArray spkrids, jfloatArray score)
{
	return verify(env, self, spkrids, score, NULL);
}

JNIEXPORT jboolean JNICALL XC(verifyProfiles___3Ljava_lang_String_2_3FLjava_lang_String_2)(JNIEnv *env, jobject self, jobjectArray spkrids, jfloatArray score, jstring path)
{
	return verify(env, self, spkrids, score, NULL);
}

/// Ranks the speakers (ids NULL: all enrolled, by enrollment index; else the named, by their index).
static jboolean classify(JNIEnv *env, jobject self, jobjectArray ids, jintArray classrid, jfloatArray score)
{
	xc *x = xc_of(env, self);
	int i, j, n, *index;
	float *sim, v;
	char *id;
	if (!speaker_ready(x)) {
		return JNI_FALSE;
	}
	n = ids ? (*env)->GetArrayLength(env, ids) : x->n_speakers;
	index = malloc((n + 1) * sizeof(int));
	sim = malloc((n + 1) * sizeof(float));
	for (i = 0; i < n; i++) {
		id = ids ? jstr(env, (*env)->GetObjectArrayElement(env, ids, i)) : strdup(x->speakers[i].id);
		v = speaker_score(x, id);
		free(id);
		if (v < 0) {
			free(index);
			free(sim);
			return fail(x, ERR_SPEAKER);
		}
		for (j = i; j > 0 && sim[j - 1] < v; j--) {
			sim[j] = sim[j - 1];
			index[j] = index[j - 1];
		}
		sim[j] = v;
		index[j] = i;
	}
	n = n < (*env)->GetArrayLength(env, classrid) ? n : (*env)->GetArrayLength(env, classrid);
	n = n < (*env)->GetArrayLength(env, score) ? n : (*env)->GetArrayLength(env, score);
	(*env)->SetIntArrayRegion(env, classrid, 0, n, index);
	(*env)->SetFloatArrayRegion(env, score, 0, n, sim);
	free(index);
	free(sim);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XC(classify)(JNIEnv *env, jobject self, jintArray classrid, jfloatArray score)
{
	return classify(env, self, NULL, classrid, score);
}

JNIEXPORT jboolean JNICALL XC(classifyProfiles)(JNIEnv *env, jobject self, jobjectArray spkrids, jintArray classrid, jfloatArray score)
{
	return classify(env, self, spkrids, classrid, score);
}

/* Devices: one, id 0, named "default". */

JNIEXPORT jboolean JNICALL XC(setDeviceId)(JNIEnv *env, jobject self, jint value)
{
	xc *x = xc_of(env, self);
	return x && (value == 0 || fail(x, ERR_ARGUMENT));
}

JNIEXPORT jint JNICALL XC(getDeviceId)(JNIEnv *env, jobject self, jstring deviceName)
{
	char *name = jstr(env, deviceName);
	int id = !handle_of(env, self) || !name || !strcmp(name, "default") ? 0 : -1;
	free(name);
	return id;
}

JNIEXPORT jboolean JNICALL XC(setDeviceName)(JNIEnv *env, jobject self, jstring deviceName)
{
	xc *x = xc_of(env, self);
	return x && (!XC(getDeviceId)(env, self, deviceName) && deviceName ? 1 : fail(x, ERR_ARGUMENT));
}

JNIEXPORT jstring JNICALL XC(getDeviceName)(JNIEnv *env, jobject self, jint deviceId)
{
	return jnew(env, deviceId == 0 && handle_of(env, self) ? "default" : NULL);
}

JNIEXPORT jboolean JNICALL XC(setDeviceInfo)(JNIEnv *env, jobject self, jint deviceId, jint key)
{
	xc *x = xc_of(env, self);
	char k[16];
	snprintf(k, sizeof k, "%d", key);
	if (x) {
		props_put_int(&x->devices, k, deviceId);
	}
	return x != NULL;
}

JNIEXPORT jint JNICALL XC(getDeviceInfo)(JNIEnv *env, jobject self, jint key)
{
	xc *x = xc_of(env, self);
	char k[16];
	snprintf(k, sizeof k, "%d", key);
	return !x ? 0 : props_get(&x->devices, k) ? props_int(&x->devices, k) : -1;
}

/* Instances, versions, properties and settings */

JNIEXPORT jlong JNICALL XC(initialize_1)(JNIEnv *env, jobject self, jboolean isLoadAll, jstring rsFile, jstring jcodeFile, jobject instance)
{
	xc *x = calloc(1, sizeof(xc));
	x->recognizer = x->tracer = x->speaker_recognizer = isLoadAll;
	seg_defaults(&x->segmenter);
	x->seg.params = &x->segmenter;
	x->seg.type = XC_CONSTANT(AUDIO_FORMAT_LSB);
	x->seglog.format = x->reclog.format = XC_CONSTANT(AUDIO_LOG_FORMAT_UNKNOWN);
	x->segmenter_type = strdup("DEFAULT");
	return (jlong)(intptr_t)x;
}

JNIEXPORT void JNICALL XC(terminate_1)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	unsigned int i;
	if (!x) {
		return;
	}
	char **texts[] = { &x->profile_id, &x->profile_words, &x->profile_data, &x->profile_path, &x->context,
		&x->filler, &x->filter, &x->segmenter_type, &x->result, &x->seglog.path, &x->seglog.name,
		&x->seglog.last, &x->reclog.path, &x->reclog.name, &x->reclog.last };
	listener_set(env, &x->listener, NULL);
	queue_decode(x, 0);
	while (x->n_grammars) {
		grammar_free(&x->grammars[--x->n_grammars]);
	}
	while (x->n_speakers) {
		free(x->speakers[--x->n_speakers].id);
	}
	for (i = 0; i < sizeof texts / sizeof *texts; i++) {
		free(*texts[i]);
	}
	props_free(&x->props);
	props_free(&x->server);
	props_free(&x->segmenter);
	props_free(&x->devices);
	free(x->grammars);
	free(x->queue);
	free(x->speakers);
	free(x->rec);
	free(x->seg.buf);
	free(x);
}

JNIEXPORT void JNICALL XC(setListener_1)(JNIEnv *env, jobject self, jobject listener)
{
	xc *x = xc_of(env, self);
	if (x) {
		listener_set(env, &x->listener, listener);
	}
}

JNIEXPORT jstring JNICALL XC(getVersion)(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, "0.0 (stand-in)");
}

JNIEXPORT jstring JNICALL XC(getInternalVersion)(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, "1.0");
}

JNIEXPORT jstring JNICALL XC(getEncoding)(JNIEnv *env, jobject self)
{
	xc *x = xc_of(env, self);
	const char *encoding = x ? props_get(&x->server, "Encoding") : NULL;
	return x ? jnew(env, encoding ? encoding : "UTF-8") : NULL;
}

JNIEXPORT jstring JNICALL XC(getRecognizerProperty)(JNIEnv *env, jobject self, jstring name, jstring grammarName)
{
	xc *x = xc_of(env, self);
	char *key = jstr(env, name);
	jstring r = x ? jnew(env, props_get(&x->props, key)) : NULL;
	free(key);
	return r;
}

/// A properties store's setter (a pair without '=' fails) and getter.
#define PROPERTIES(name, field) \
	JNIEXPORT jboolean JNICALL XC(set##name)(JNIEnv *env, jobject self, jstring properties) \
	{ \
		xc *x = xc_of(env, self); \
		char *text = jstr(env, properties); \
		jboolean r = x && (!props_set(&x->field, text) || fail(x, ERR_ARGUMENT)); \
		free(text); \
		return r; \
	} \
	JNIEXPORT jstring JNICALL XC(get##name)(JNIEnv *env, jobject self) \
	{ \
		xc *x = xc_of(env, self); \
		char *text = x ? props_text(&x->field) : NULL; \
		jstring r = jnew(env, text); \
		free(text); \
		return r; \
	}

PROPERTIES(Properties, props)
PROPERTIES(ServerProperties, server)
PROPERTIES(SegmenterProperties, segmenter)

/// A setting kept as it is given.
#define SETTING(name, type, field) \
	JNIEXPORT jboolean JNICALL XC(set##name)(JNIEnv *env, jobject self, type value) \
	{ \
		xc *x = xc_of(env, self); \
		if (x) { \
			x->field = value; \
		} \
		return x != NULL; \
	} \
	GETTER(get##name, type, x->field)

/// A text setting kept as it is given.
#define TEXT(name, field) \
	JNIEXPORT jboolean JNICALL XC(set##name)(JNIEnv *env, jobject self, jstring value) \
	{ \
		xc *x = xc_of(env, self); \
		if (x) { \
			free(x->field); \
			x->field = jstr(env, value); \
		} \
		return x != NULL; \
	} \
	GETTER(get##name, jstring, jnew(env, x->field))

SETTING(SpeedVsAccuracy, jfloat, speed)
SETTING(ConfidenceLevel, jfloat, confidence)
SETTING(AdaptationConfidenceLevel, jfloat, adapt_confidence)
SETTING(CompleteTimeout, jint, timeout)
SETTING(WildcardModelPenalty, jfloat, wildcard)
SETTING(RecallVsPrecision, jfloat, recall)
SETTING(Mode, jint, mode)
SETTING(ResultMode, jint, result_mode)
SETTING(ResultUpdatedInterval, jint, interval)
SETTING(Learning, jint, learning)
SETTING(KeepAttribute, jboolean, keep)
SETTING(MaxDecodingTime, jint, max_decoding)
SETTING(MaxResponseTime, jint, max_response)
SETTING(MaxDecodingRate, jfloat, max_rate)
SETTING(TargetResponseTime, jint, target_response)
SETTING(TargetDecodingRate, jfloat, target_rate)
SETTING(AudioLogFormat, jint, seglog.format)
SETTING(RecordingAudioLogFormat, jint, reclog.format)
TEXT(ProfileId, profile_id)
TEXT(ProfileWords, profile_words)
TEXT(ProfileData, profile_data)
TEXT(ProfilePathName, profile_path)
TEXT(TextualContext, context)
TEXT(UnifiedFillerToken, filler)
TEXT(FilterProperties, filter)
TEXT(SegmenterType, segmenter_type)
TEXT(AudioLogPathName, seglog.path)
TEXT(AudioLogFileName, seglog.name)
TEXT(RecordingAudioLogPathName, reclog.path)
TEXT(RecordingAudioLogFileName, reclog.name)

JNIEXPORT jboolean JNICALL XC(setSamplesPerSec)(JNIEnv *env, jobject self, jint value)
{
	xc *x = xc_of(env, self);
	if (!x || (value != 8000 && value != 16000)) {
		return x ? fail(x, ERR_ARGUMENT) : JNI_FALSE;
	}
	props_put_int(&x->segmenter, "SAMPLESPERSEC", value);
	return JNI_TRUE;
}

GETTER(getSamplesPerSec, jint, props_int(&x->segmenter, "SAMPLESPERSEC"))
