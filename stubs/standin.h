/*
 * STAND-IN for the native library "xcwrapper", the speech engine and its JNI binding, which cannot be
 * had here. It recognises no words: it keeps what it is told, cuts speech out of audio by its level,
 * and fires the listener events that the Java docs name. README.md lists what a caller sees of it.
 *
 * This header joins its three files: core.c (properties, segmentation, JNI helpers), segmenter.c
 * (Segmenter's natives) and xcwrapper.c (XCWrapper's natives).
 */
#ifndef STANDIN_H
#define STANDIN_H

#include "com_peldato_xcwrapper_Segmenter.h"
#include "com_peldato_xcwrapper_XCWrapper.h"

/// The constants of the Java classes, from the headers that javac -h writes.
#define SEGMENTER_CONSTANT(name) com_peldato_xcwrapper_Segmenter_##name
#define XC_CONSTANT(name) com_peldato_xcwrapper_XCWrapper_##name

/// KEY=value pairs, one a line (';' also separates).
typedef struct props
{
	int n;
	char **keys;
	char **values;
} props;

int props_set(props *p, const char *text);
void props_put(props *p, const char *key, const char *value);
const char *props_get(const props *p, const char *key);
int props_int(const props *p, const char *key);
void props_put_int(props *p, const char *key, int value);
char *props_text(const props *p);
void props_free(props *p);
void seg_defaults(props *p);

/// What the segmentation core tells its owner; a call that returns non-zero stops it.
typedef struct seg_events
{
	int (*started)(void *ctx, int aid);
	int (*loud)(void *ctx);
	int (*too_long)(void *ctx);
	/// raw is NULL when the utterance ends without output.
	int (*ended)(void *ctx, int start, int aid, const unsigned char *raw, int len, int level);
	/// Each further frame of an open utterance; may be NULL.
	int (*frame)(void *ctx, int start, int aid);
} seg_events;

/// The segmentation core that Segmenter.addData and XCWrapper.feedData share.
typedef struct seg
{
	const props *params;
	int type, base;
	long frames;
	unsigned char *buf;
	int len, cap, pos, from;
	int speech, started, loud, peak, level;
	long first, last, n, n_last;
	double sum, sum_last, noise, utter;
	long noise_n;
} seg;

void seg_reset(seg *s, int base);
int seg_feed(seg *s, const unsigned char *data, int len, const seg_events *ev, void *ctx);
int seg_finish(seg *s, const seg_events *ev, void *ctx);
int seg_sample(const unsigned char *raw, int i, int type);
int seg_bytes(int type);
int seg_snr(const seg *s);

void *handle_of(JNIEnv *env, jobject self);
char *jstr(JNIEnv *env, jstring s);
jstring jnew(JNIEnv *env, const char *s);
void listener_set(JNIEnv *env, jobject *field, jobject listener);
int notify(JNIEnv *env, jobject listener, const char *method, const char *sig, ...);

#endif
