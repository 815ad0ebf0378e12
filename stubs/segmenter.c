/*
 * STAND-IN for the native library "xcwrapper" (see standin.h): the natives of
 * com.peldato.xcwrapper.Segmenter. Its settings live in one properties store; addData runs the
 * segmentation core of core.c and fires SegmenterListener's events.
 */
#include "standin.h"

#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SEGMENTER(name) Java_com_peldato_xcwrapper_Segmenter_##name

typedef struct sg
{
	jobject listener;
	props props;
	int out_type, volume_mode, active;
	seg seg;
	JNIEnv *env;
} sg;

static int sg_started(void *ctx, int aid)
{
	sg *s = ctx;
	return notify(s->env, s->listener, "audioStarted", "(I)V", aid);
}

static int sg_loud(void *ctx)
{
	sg *s = ctx;
	return notify(s->env, s->listener, "audioTooLoud", "()V");
}

static int sg_too_long(void *ctx)
{
	sg *s = ctx;
	return notify(s->env, s->listener, "audioTooLong", "()V");
}

/// audioProvided in blocks of at most MAXOUTPUTTIME ms, raw or as 16-bit MSB, then audioEnded.
static int sg_ended(void *ctx, int start, int aid, const unsigned char *raw, int len, int level)
{
	sg *s = ctx;
	JNIEnv *env = s->env;
	int bytes = seg_bytes(s->seg.type), n = len / bytes, i, v, block, size, stop = 0;
	unsigned char *out = (unsigned char *)raw;
	jbyteArray a;
	if (raw && s->out_type == SEGMENTER_CONSTANT(OUTDATATYPE_MSB)) {
		out = malloc(2 * n + 1);
		for (i = 0; i < n; i++) {
			v = seg_sample(raw, i, s->seg.type);
			out[2 * i] = (unsigned char)(v >> 8);
			out[2 * i + 1] = (unsigned char)v;
		}
		bytes = 2;
		len = 2 * n;
	}
	block = props_int(&s->props, "MAXOUTPUTTIME") * (props_int(&s->props, "SAMPLESPERSEC") / 1000) * bytes;
	for (i = 0; raw && i < len && !stop; i += size) {
		size = block > 0 && block < len - i ? block : len - i;
		a = (*env)->NewByteArray(env, size);
		(*env)->SetByteArrayRegion(env, a, 0, size, (const jbyte *)out + i);
		stop = notify(env, s->listener, "audioProvided", "([B)V", a);
		(*env)->DeleteLocalRef(env, a);
	}
	if (out != raw) {
		free(out);
	}
	return stop ? stop : notify(env, s->listener, "audioEnded", "(I)V", aid);
}

static const seg_events events = { sg_started, sg_loud, sg_too_long, sg_ended, NULL };

static sg *sg_of(JNIEnv *env, jobject self)
{
	sg *s = handle_of(env, self);
	if (s) {
		s->env = env;
	}
	return s;
}

JNIEXPORT jlong JNICALL SEGMENTER(initialize_1)(JNIEnv *env, jobject self, jint dataType, jstring properties)
{
	sg *s = calloc(1, sizeof(sg));
	char *text = jstr(env, properties);
	seg_defaults(&s->props);
	props_set(&s->props, text);
	free(text);
	s->seg.params = &s->props;
	s->seg.type = dataType;
	s->out_type = SEGMENTER_CONSTANT(OUTDATATYPE_RAW);
	s->active = 1;
	return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL SEGMENTER(terminate_1)(JNIEnv *env, jobject self)
{
	sg *s = sg_of(env, self);
	if (s) {
		listener_set(env, &s->listener, NULL);
		props_free(&s->props);
		free(s->seg.buf);
		free(s);
	}
}

JNIEXPORT void JNICALL SEGMENTER(setListener_1)(JNIEnv *env, jobject self, jobject listener)
{
	sg *s = sg_of(env, self);
	if (s) {
		listener_set(env, &s->listener, listener);
	}
}

/// A typed setter and getter of one key of the store.
#define SEG_SET(name, key) \
	JNIEXPORT void JNICALL SEGMENTER(set##name)(JNIEnv *env, jobject self, jint value) \
	{ \
		sg *s = sg_of(env, self); \
		if (s) { \
			props_put_int(&s->props, key, value); \
		} \
	}
#define SEG_GET(name, key) \
	JNIEXPORT jint JNICALL SEGMENTER(get##name)(JNIEnv *env, jobject self) \
	{ \
		sg *s = sg_of(env, self); \
		return s ? props_int(&s->props, key) : 0; \
	}

SEG_GET(SamplesPerSec, "SAMPLESPERSEC")
SEG_SET(MaxTime, "MAXTIME")
SEG_SET(MaxOutputTime, "MAXOUTPUTTIME")
SEG_GET(MaxOutputTime, "MAXOUTPUTTIME")
SEG_SET(Threshold, "ENGTHRESH")
SEG_GET(Threshold, "ENGTHRESH")
SEG_SET(AttackThreshold, "ENGATTACKTHRESH")
SEG_GET(AttackThreshold, "ENGATTACKTHRESH")
SEG_SET(OutThreshold, "ENGOUTTHRESH")
SEG_GET(OutThreshold, "ENGOUTTHRESH")
SEG_SET(MVThreshold, "ENGMVTHRESH")
SEG_GET(MVThreshold, "ENGMVTHRESH")

JNIEXPORT void JNICALL SEGMENTER(setSamplesPerSec)(JNIEnv *env, jobject self, jint value)
{
	sg *s = sg_of(env, self);
	if (s && (value == 8000 || value == 16000)) {
		props_put_int(&s->props, "SAMPLESPERSEC", value);
	}
}

/// A setting kept in a field of its own.
#define SEG_FIELD(name, field) \
	JNIEXPORT void JNICALL SEGMENTER(set##name)(JNIEnv *env, jobject self, jint value) \
	{ \
		sg *s = sg_of(env, self); \
		if (s) { \
			s->field = value; \
		} \
	} \
	JNIEXPORT jint JNICALL SEGMENTER(get##name)(JNIEnv *env, jobject self) \
	{ \
		sg *s = sg_of(env, self); \
		return s ? s->field : 0; \
	}

SEG_FIELD(DataType, seg.type)
SEG_FIELD(OutDataType, out_type)
SEG_FIELD(VolumeMode, volume_mode)

JNIEXPORT void JNICALL SEGMENTER(setPrePostMinTime)(JNIEnv *env, jobject self, jint preTime, jint postTime, jint minTime, jint minPreTime, jint minPostTime)
{
	sg *s = sg_of(env, self);
	if (s) {
		props_put_int(&s->props, "ENGPRETIME", preTime);
		props_put_int(&s->props, "ENGPOSTTIME", postTime);
		props_put_int(&s->props, "ENGMINTIME", minTime);
		props_put_int(&s->props, "ENGMINPRETIME", minPreTime);
		props_put_int(&s->props, "ENGMINPOSTTIME", minPostTime);
	}
}

JNIEXPORT jint JNICALL SEGMENTER(setProperties)(JNIEnv *env, jobject self, jstring properties)
{
	sg *s = sg_of(env, self);
	char *text = jstr(env, properties);
	int r = s ? props_set(&s->props, text) : -1;
	free(text);
	return r;
}

JNIEXPORT jstring JNICALL SEGMENTER(getProperties)(JNIEnv *env, jobject self)
{
	sg *s = sg_of(env, self);
	char *text = s ? props_text(&s->props) : NULL;
	jstring r = jnew(env, text);
	free(text);
	return r;
}

JNIEXPORT void JNICALL SEGMENTER(resume)(JNIEnv *env, jobject self)
{
	sg *s = sg_of(env, self);
	if (s) {
		s->active = 1;
		seg_reset(&s->seg, 0);
	}
}

JNIEXPORT void JNICALL SEGMENTER(suspend)(JNIEnv *env, jobject self)
{
	sg *s = sg_of(env, self);
	if (s) {
		s->active = 0;
	}
}

JNIEXPORT jboolean JNICALL SEGMENTER(isActive)(JNIEnv *env, jobject self)
{
	sg *s = sg_of(env, self);
	return s && s->active;
}

JNIEXPORT void JNICALL SEGMENTER(addData)(JNIEnv *env, jobject self, jbyteArray audio, jint length)
{
	sg *s = sg_of(env, self);
	jbyte *data;
	if (!s || !s->active || length <= 0) {
		return;
	}
	data = malloc(length);
	(*env)->GetByteArrayRegion(env, audio, 0, length, data);
	if (!(*env)->ExceptionCheck(env)) {
		seg_feed(&s->seg, (unsigned char *)data, length, &events, s);
	}
	free(data);
}

/// The last frame's level; in volume mode 1, in dB of full scale.
JNIEXPORT jint JNICALL SEGMENTER(getVolume)(JNIEnv *env, jobject self)
{
	sg *s = sg_of(env, self);
	if (!s) {
		return 0;
	}
	if (s->volume_mode == 1) {
		return (jint)lround(20 * log10((s->seg.level < 1 ? 1 : s->seg.level) / 32768.0));
	}
	return s->seg.level;
}

JNIEXPORT jint JNICALL SEGMENTER(getSNR)(JNIEnv *env, jobject self, jint type)
{
	sg *s = sg_of(env, self);
	return s ? seg_snr(&s->seg) : 0;
}
