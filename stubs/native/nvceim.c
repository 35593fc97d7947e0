/*
 * Stand-in for the client side of the EIM virtual channel (libnvceim.so), the natives of
 * com.garsadex.vpn.rdp.proto.channels.eim.EIMProxy. The remote side asks for a photo, the Java side
 * lets the user take or pick one, compresses it and hands it here. This plugin sends it over
 * virtual channel 10 through the session's RdpConn.sendVCPacket, in the packet shape of
 * ngs_stub.h; the engine stand-in (ngs.c) plays the remote side and answers on the same channel
 * (check answer, progress, end or cancel), which EIMVChannel receives. It rebuilds no real EIM
 * protocol.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#include "ngs_stub.h"

#define MAX_TASKS 16
#define PART_SIZE 32768

typedef struct {
	int used;
	int id;
	int cancelled;
	char path[1024];
} task;

static task tasks[MAX_TASKS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Finds the task of this id, or takes a free entry for it. */
static task *find_task(int id, int create)
{
	task *free_slot = NULL;
	for (int i = 0; i < MAX_TASKS; i++) {
		if (tasks[i].used && tasks[i].id == id)
			return &tasks[i];
		if (!tasks[i].used && !free_slot)
			free_slot = &tasks[i];
	}
	if (create && free_slot) {
		memset(free_slot, 0, sizeof(*free_slot));
		free_slot->used = 1;
		free_slot->id = id;
		return free_slot;
	}
	return NULL;
}

/* The RdpConn behind this proxy: EIMProxy.mChannle.conn. */
static jobject get_conn(JNIEnv *env, jobject proxy)
{
	jclass cls = (*env)->GetObjectClass(env, proxy);
	jfieldID f = (*env)->GetFieldID(env, cls, "mChannle", "Lcom/garsadex/vpn/rdp/proto/channels/eim/EIMVChannel;");
	(*env)->DeleteLocalRef(env, cls);
	if (!f) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	jobject channel = (*env)->GetObjectField(env, proxy, f);
	if (!channel)
		return NULL;
	cls = (*env)->GetObjectClass(env, channel);
	f = (*env)->GetFieldID(env, cls, "conn", "Lcom/garsadex/vpn/rdp/proto/RdpConn;");
	(*env)->DeleteLocalRef(env, cls);
	if (!f) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, channel);
		return NULL;
	}
	jobject conn = (*env)->GetObjectField(env, channel, f);
	(*env)->DeleteLocalRef(env, channel);
	return conn;
}

/* Sends one EIM packet: ret 1, type, sub type 0, task id, payload length, payload. */
static int send_packet(JNIEnv *env, jobject proxy, int type, int id, const void *payload, int len)
{
	int ok = 0;
	jobject conn = get_conn(env, proxy);
	if (!conn) {
		fprintf(stderr, "nvceim-stub: no connection behind the EIM proxy\n");
		return 0;
	}
	unsigned char *p = malloc(EIM_HEADER_SIZE + len);
	p[0] = 1; p[1] = 0;
	p[2] = (unsigned char)type; p[3] = (unsigned char)(type >> 8);
	p[4] = 0; p[5] = 0;
	p[6] = (unsigned char)id; p[7] = (unsigned char)(id >> 8);
	p[8] = (unsigned char)len; p[9] = (unsigned char)(len >> 8);
	p[10] = (unsigned char)(len >> 16); p[11] = (unsigned char)(len >> 24);
	if (len > 0)
		memcpy(p + EIM_HEADER_SIZE, payload, len);

	jbyteArray arr = (*env)->NewByteArray(env, EIM_HEADER_SIZE + len);
	if (arr) {
		(*env)->SetByteArrayRegion(env, arr, 0, EIM_HEADER_SIZE + len, (const jbyte *)p);
		jclass cls = (*env)->GetObjectClass(env, conn);
		jmethodID m = (*env)->GetMethodID(env, cls, "sendVCPacket", "(I[BI)Z");
		(*env)->DeleteLocalRef(env, cls);
		if (m)
			ok = (*env)->CallBooleanMethod(env, conn, m, EIM_CHANNEL, arr, EIM_HEADER_SIZE + len);
		(*env)->DeleteLocalRef(env, arr);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		ok = 0;
	}
	(*env)->DeleteLocalRef(env, conn);
	free(p);
	return ok;
}

#define EIM(name) Java_com_garsadex_vpn_rdp_proto_channels_eim_EIMProxy_##name

/* Answers the remote side's INIT: tells it which kind of client this is. */
JNIEXPORT void JNICALL EIM(eimCreate)(JNIEnv *env, jobject self, jint session, jstring type)
{
	const char *t = type ? (*env)->GetStringUTFChars(env, type, NULL) : NULL;
	fprintf(stderr, "nvceim-stub: create, session %d, client '%s'\n", session, t ? t : "");
	send_packet(env, self, EIM_REQ_CREATE, 0, t ? t : "", t ? (int)strlen(t) : 0);
	if (t)
		(*env)->ReleaseStringUTFChars(env, type, t);
}

/* Announces the file (size and name); the answer comes back on the channel as a check ack. */
JNIEXPORT void JNICALL EIM(eimCheck)(JNIEnv *env, jobject self, jint session, jstring path, jshort id)
{
	(void)session;
	if (!path)
		return;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	if (!p)
		return;
	struct stat st;
	int size = stat(p, &st) == 0 ? (int)st.st_size : 0;
	const char *name = strrchr(p, '/') ? strrchr(p, '/') + 1 : p;

	pthread_mutex_lock(&lock);
	task *t = find_task(id, 1);
	if (t) {
		snprintf(t->path, sizeof(t->path), "%s", p);
		t->cancelled = 0;
	}
	pthread_mutex_unlock(&lock);

	unsigned char payload[4 + 256];
	int n = (int)strlen(name);
	if (n > 255)
		n = 255;
	payload[0] = (unsigned char)size; payload[1] = (unsigned char)(size >> 8);
	payload[2] = (unsigned char)(size >> 16); payload[3] = (unsigned char)(size >> 24);
	memcpy(payload + 4, name, n);
	fprintf(stderr, "nvceim-stub: check task %d, '%s', %d bytes\n", id, p, size);
	send_packet(env, self, EIM_REQ_CHECK, id, payload, 4 + n);
	(*env)->ReleaseStringUTFChars(env, path, p);
}

/* Sends the file of the task part by part; blocks until all is sent, a cancel or an error. */
JNIEXPORT jboolean JNICALL EIM(eimTransFile)(JNIEnv *env, jobject self, jint session, jshort id)
{
	(void)session;
	char path[1024];
	pthread_mutex_lock(&lock);
	task *t = find_task(id, 0);
	if (t)
		snprintf(path, sizeof(path), "%s", t->path);
	pthread_mutex_unlock(&lock);
	if (!t) {
		fprintf(stderr, "nvceim-stub: transfer of unknown task %d\n", id);
		return JNI_FALSE;
	}

	FILE *f = fopen(path, "rb");
	if (!f) {
		fprintf(stderr, "nvceim-stub: cannot read '%s'\n", path);
		return JNI_FALSE;
	}
	unsigned char *part = malloc(PART_SIZE);
	int ok = 1;
	size_t n;
	while (ok && (n = fread(part, 1, PART_SIZE, f)) > 0) {
		pthread_mutex_lock(&lock);
		int cancelled = t->used && t->id == id ? t->cancelled : 1;
		pthread_mutex_unlock(&lock);
		if (cancelled || !send_packet(env, self, EIM_REQ_DATA, id, part, (int)n))
			ok = 0;
		else
			usleep(10 * 1000); /* a network would not take it all at once either */
	}
	if (ferror(f))
		ok = 0;
	fclose(f);
	free(part);
	if (ok)
		ok = send_packet(env, self, EIM_REQ_DATA_END, id, NULL, 0);

	pthread_mutex_lock(&lock);
	if (t->used && t->id == id)
		t->used = 0;
	pthread_mutex_unlock(&lock);
	fprintf(stderr, "nvceim-stub: transfer of task %d %s\n", id, ok ? "sent" : "stopped");
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* Stops a running transfer and tells the remote side, which confirms with a cancel message. */
JNIEXPORT void JNICALL EIM(eimTransCancel)(JNIEnv *env, jobject self, jint session, jshort id)
{
	(void)session;
	pthread_mutex_lock(&lock);
	task *t = find_task(id, 0);
	if (t)
		t->cancelled = 1;
	pthread_mutex_unlock(&lock);
	fprintf(stderr, "nvceim-stub: cancel task %d\n", id);
	send_packet(env, self, EIM_REQ_CANCEL, id, NULL, 0);
}
