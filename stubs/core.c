/*
 * STAND-IN for the native library "xcwrapper" (see standin.h): properties, the segmentation core and
 * the JNI helpers that Segmenter's and XCWrapper's natives share.
 */
#include "standin.h"

#include <ctype.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *trim(char *s)
{
	char *e;
	while (isspace((unsigned char)*s)) {
		s++;
	}
	e = s + strlen(s);
	while (e > s && isspace((unsigned char)e[-1])) {
		*--e = 0;
	}
	return s;
}

/**
 * Adds the pairs of text to p, replacing keys that it holds; a pair without '=', or a sample rate other
 * than 8000 or 16000, refuses the whole text (-1).
 */
int props_set(props *p, const char *text)
{
	props t = { 0 };
	char *copy, *line, *save, *eq;
	int i, bad = 0;
	if (!text) {
		return 0;
	}
	copy = strdup(text);
	for (line = strtok_r(copy, "\n;", &save); line && !bad; line = strtok_r(NULL, "\n;", &save)) {
		line = trim(line);
		if (!*line) {
			continue;
		}
		eq = strchr(line, '=');
		if (!eq) {
			bad = 1;
			break;
		}
		*eq = 0;
		props_put(&t, trim(line), trim(eq + 1));
	}
	i = props_int(&t, "SAMPLESPERSEC");
	if (props_get(&t, "SAMPLESPERSEC") && i != 8000 && i != 16000) {
		bad = 1;
	}
	for (i = 0; i < t.n && !bad; i++) {
		props_put(p, t.keys[i], t.values[i]);
	}
	props_free(&t);
	free(copy);
	return bad ? -1 : 0;
}

void props_put(props *p, const char *key, const char *value)
{
	int i;
	for (i = 0; i < p->n && strcmp(p->keys[i], key); i++) {
	}
	if (i == p->n) {
		p->keys = realloc(p->keys, (p->n + 1) * sizeof(char *));
		p->values = realloc(p->values, (p->n + 1) * sizeof(char *));
		p->keys[p->n++] = strdup(key);
	} else {
		free(p->values[i]);
	}
	p->values[i] = strdup(value);
}

const char *props_get(const props *p, const char *key)
{
	int i;
	for (i = 0; key && i < p->n; i++) {
		if (!strcmp(p->keys[i], key)) {
			return p->values[i];
		}
	}
	return NULL;
}

int props_int(const props *p, const char *key)
{
	const char *v = props_get(p, key);
	return v ? atoi(v) : 0;
}

void props_put_int(props *p, const char *key, int value)
{
	char v[16];
	snprintf(v, sizeof v, "%d", value);
	props_put(p, key, v);
}

/// All pairs, "KEY=value" a line; the caller frees it.
char *props_text(const props *p)
{
	size_t size = 1;
	char *s;
	int i;
	for (i = 0; i < p->n; i++) {
		size += strlen(p->keys[i]) + strlen(p->values[i]) + 2;
	}
	s = calloc(size, 1);
	for (i = 0; i < p->n; i++) {
		strcat(strcat(strcat(strcat(s, p->keys[i]), "="), p->values[i]), "\n");
	}
	return s;
}

void props_free(props *p)
{
	int i;
	for (i = 0; i < p->n; i++) {
		free(p->keys[i]);
		free(p->values[i]);
	}
	free(p->keys);
	free(p->values);
	p->n = 0;
	p->keys = p->values = NULL;
}

/// The segmenter keys and their defaults.
void seg_defaults(props *p)
{
	props_set(p, "SAMPLESPERSEC=16000\nMAXTIME=20000\nMAXOUTPUTTIME=0\nENGPRETIME=300\nENGPOSTTIME=500\n"
		"ENGMINTIME=200\nENGMINPRETIME=0\nENGMINPOSTTIME=0\nENGTHRESH=300\nENGATTACKTHRESH=600\n"
		"ENGOUTTHRESH=0\nENGMVTHRESH=30000");
}

/// Bytes a sample: 1 for u-law and A-law, else 2.
int seg_bytes(int type)
{
	return type == SEGMENTER_CONSTANT(DATATYPE_MULAW) || type == SEGMENTER_CONSTANT(DATATYPE_ALAW) ? 1 : 2;
}

/// Sample i of raw audio: 16-bit LSB or MSB, or a G.711 u-law or A-law byte expanded.
int seg_sample(const unsigned char *raw, int i, int type)
{
	int u, t, e;
	switch (type) {
	case SEGMENTER_CONSTANT(DATATYPE_MSB):
		return (int16_t)(raw[2 * i] << 8 | raw[2 * i + 1]);
	case SEGMENTER_CONSTANT(DATATYPE_MULAW):
		u = ~raw[i] & 0xFF;
		t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
		return u & 0x80 ? 0x84 - t : t - 0x84;
	case SEGMENTER_CONSTANT(DATATYPE_ALAW):
		u = raw[i] ^ 0x55;
		e = (u & 0x70) >> 4;
		t = (u & 0x0F) << 4;
		t = e == 0 ? t + 8 : (t + 0x108) << (e - 1);
		return u & 0x80 ? t : -t;
	default:
		return (int16_t)(raw[2 * i] | raw[2 * i + 1] << 8);
	}
}

/// Starts a new stream at position base (ms); the last utterance's figures stay.
void seg_reset(seg *s, int base)
{
	s->base = base;
	s->frames = 0;
	s->len = s->pos = s->from = 0;
	s->speech = s->started = 0;
}

static int seg_end(seg *s, const seg_events *ev, void *ctx)
{
	int level, r;
	s->speech = 0;
	if (!s->started) {
		return 0;
	}
	s->started = 0;
	level = (int)(s->sum_last / s->n_last);
	s->utter = level;
	r = ev->ended(ctx, s->base + (int)s->first * 10, s->base + (int)s->frames * 10,
		level >= props_int(s->params, "ENGOUTTHRESH") ? s->buf + s->from : NULL, s->pos - s->from, level);
	s->from = s->pos;
	return r;
}

/**
 * Adds audio to the stream and segments each whole 10 ms frame; returns -1 when an event stopped it.
 */
int seg_feed(seg *s, const unsigned char *data, int len, const seg_events *ev, void *ctx)
{
	const props *p = s->params;
	int rate = props_int(p, "SAMPLESPERSEC"), bytes = seg_bytes(s->type);
	int samples = rate / 100, pre = props_int(p, "ENGPRETIME") * (rate / 1000) * bytes;
	int max = props_int(p, "MAXTIME"), post = props_int(p, "ENGPOSTTIME"), min = props_int(p, "ENGMINTIME");
	int thresh = props_int(p, "ENGTHRESH"), attack = props_int(p, "ENGATTACKTHRESH");
	int mv = props_int(p, "ENGMVTHRESH");
	int i, at, end;
	long f, sum;
	if (s->len + len > s->cap) {
		s->cap = s->len + len;
		s->buf = realloc(s->buf, s->cap);
	}
	memcpy(s->buf + s->len, data, len);
	s->len += len;
	while (samples > 0 && s->len - s->pos >= samples * bytes) {
		for (sum = 0, i = 0; i < samples; i++) {
			sum += abs(seg_sample(s->buf + s->pos, i, s->type));
		}
		s->level = (int)(sum / samples);
		at = s->pos;
		s->pos += samples * bytes;
		f = s->frames++;
		if (!s->speech && s->level < attack) {
			s->noise += s->level;
			s->noise_n++;
			if (s->pos - pre > s->from) {
				s->from = s->pos - pre;
			}
			continue;
		}
		if (!s->speech) {
			s->speech = 1;
			s->loud = s->peak = 0;
			s->first = f;
			s->sum = s->n = 0;
			if (at - pre > s->from) {
				s->from = at - pre;
			}
		}
		s->sum += s->level;
		s->n++;
		if (s->level >= thresh || s->n == 1) {
			s->last = f;
			s->sum_last = s->sum;
			s->n_last = s->n;
		}
		if (s->level > s->peak) {
			s->peak = s->level;
		}
		if (!s->started && (s->last - s->first + 1) * 10 >= min) {
			s->started = 1;
			if (ev->started(ctx, s->base + (int)s->first * 10)) {
				return -1;
			}
		}
		if (s->started && !s->loud && s->peak >= mv) {
			s->loud = 1;
			if (ev->loud(ctx)) {
				return -1;
			}
		}
		end = (f - s->last) * 10 >= post;
		if (s->started && max > 0 && (f - s->first + 1) * 10 >= max) {
			if (ev->too_long(ctx)) {
				return -1;
			}
			end = 1;
		}
		if (end ? seg_end(s, ev, ctx) : s->started && ev->frame
			&& ev->frame(ctx, s->base + (int)s->first * 10, s->base + (int)s->frames * 10)) {
			return -1;
		}
	}
	memmove(s->buf, s->buf + s->from, s->len - s->from);
	s->len -= s->from;
	s->pos -= s->from;
	s->from = 0;
	return 0;
}

/// Ends an open utterance where the stream stands.
int seg_finish(seg *s, const seg_events *ev, void *ctx)
{
	return s->speech ? seg_end(s, ev, ctx) : 0;
}

/// The last utterance's mean level over the mean level of the non-speech frames, in dB.
int seg_snr(const seg *s)
{
	double noise = s->noise_n ? s->noise / s->noise_n : 0;
	return s->utter > 0 ? (int)lround(20 * log10(s->utter / (noise < 1 ? 1 : noise))) : 0;
}

void *handle_of(JNIEnv *env, jobject self)
{
	jclass c = (*env)->GetObjectClass(env, self);
	jfieldID f = (*env)->GetFieldID(env, c, "handle_", "J");
	(*env)->DeleteLocalRef(env, c);
	return (void *)(intptr_t)(*env)->GetLongField(env, self, f);
}

/// A malloc'd UTF-8 copy of s, or NULL.
char *jstr(JNIEnv *env, jstring s)
{
	const char *c;
	char *copy;
	if (!s) {
		return NULL;
	}
	c = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return copy;
}

jstring jnew(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/// Keeps a global reference to listener (NULL clears it).
void listener_set(JNIEnv *env, jobject *field, jobject listener)
{
	if (*field) {
		(*env)->DeleteGlobalRef(env, *field);
	}
	*field = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
}

/// Calls a void method of the listener, if any; returns -1 when it threw.
int notify(JNIEnv *env, jobject listener, const char *method, const char *sig, ...)
{
	jclass c;
	jmethodID m;
	va_list args;
	if (!listener) {
		return 0;
	}
	c = (*env)->GetObjectClass(env, listener);
	m = (*env)->GetMethodID(env, c, method, sig);
	(*env)->DeleteLocalRef(env, c);
	va_start(args, sig);
	(*env)->CallVoidMethodV(env, listener, m, args);
	va_end(args);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}
