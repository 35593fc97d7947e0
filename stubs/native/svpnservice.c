/*
 * Stand-in for the L3VPN tunnel engine (libsvpnservice.so), the natives of
 * com.garsadex.vpn.l3vpn.service.VpnServiceManager. It rebuilds no VPN protocol: it keeps the state the Java
 * side hands it and calls back the way the engine does, so that the Java side runs its whole path. Starting
 * the proxy reports INIT, protects its own gateway socket (protect), asks Java for the tunnel fd (openTunnel
 * with the gateway host of the runtime info) and reports CONNECTED, or DISCONNECTED when no tunnel fd came;
 * stopping reports EXIT. Like the engine, it keeps its log in the folder it is given: AndroidClient.log (the
 * previous run's log becomes AndroidClient.old.log), one line for each of these steps. A packet capture
 * writes a pcap file (global header only: no packets pass through this stand-in).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <unistd.h>
#include <sys/socket.h>
#include <time.h>

enum { VPN_STATUS_INIT = 0, VPN_STATUS_CONNECTED = 1, VPN_STATUS_DISCONNECTED = 3, VPN_STATUS_EXIT = 4 };

static int running = 0;
static int login_state = 0;
static int acl_enable = 0;
static char host[256];
static FILE *engine_log = NULL;

/* One line of the engine's log: the time, then the text. */
static void log_line(const char *fmt, const char *arg, int value)
{
	if (engine_log == NULL)
		return;
	time_t now = time(NULL);
	char stamp[32];
	strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime(&now));
	fprintf(engine_log, "%s ", stamp);
	fprintf(engine_log, fmt, arg, value);
	fputc('\n', engine_log);
	fflush(engine_log);
}

static void open_log(const char *dir)
{
	char path[4096], old[4096];
	if (engine_log != NULL)
		fclose(engine_log);
	snprintf(path, sizeof path, "%s/AndroidClient.log", dir);
	snprintf(old, sizeof old, "%s/AndroidClient.old.log", dir);
	rename(path, old);
	engine_log = fopen(path, "a");
}

static void dispatch_status(JNIEnv *env, jobject self, int status, int err)
{
	log_line("%svpn status %d", "", status);
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID mid = (*env)->GetMethodID(env, cls, "dispatchVpnStatusChangedEvent", "(II)V");
	if (mid != NULL)
		(*env)->CallVoidMethod(env, self, mid, status, err);
}

/* The runtime info holds lines "Key:value\r\n"; this returns the value of "Host". */
static void read_host(const char *info)
{
	const char *p = strstr(info, "Host:");
	host[0] = '\0';
	if (p == NULL)
		return;
	p += 5;
	size_t n = strcspn(p, "\r\n");
	if (n >= sizeof host)
		n = sizeof host - 1;
	memcpy(host, p, n);
	host[n] = '\0';
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeStartProxy(JNIEnv *env, jobject self, jint mode, jint state,
	jstring info, jstring dir)
{
	const char *text = (*env)->GetStringUTFChars(env, info, NULL);
	read_host(text);
	(*env)->ReleaseStringUTFChars(env, info, text);
	if (dir != NULL) {
		const char *path = (*env)->GetStringUTFChars(env, dir, NULL);
		open_log(path);
		(*env)->ReleaseStringUTFChars(env, dir, path);
	}
	log_line("start proxy to gateway %s, mode %d", host, mode);
	login_state = state;
	running = 1;
	dispatch_status(env, self, VPN_STATUS_INIT, 0);

	jclass cls = (*env)->GetObjectClass(env, self);
	/* The engine's own socket to the gateway is kept out of the tunnel before the tunnel comes up. */
	int sock = socket(AF_INET, SOCK_STREAM, 0);
	jmethodID protect = (*env)->GetMethodID(env, cls, "protect", "(I)V");
	if (sock >= 0 && protect != NULL)
		(*env)->CallVoidMethod(env, self, protect, sock);
	if (sock >= 0)
		close(sock);
	if ((*env)->ExceptionCheck(env))
		return;
	jmethodID open = (*env)->GetMethodID(env, cls, "openTunnel", "(Ljava/lang/String;)I");
	jint fd = -1;
	if (open != NULL)
		fd = (*env)->CallIntMethod(env, self, open, (*env)->NewStringUTF(env, host));
	if ((*env)->ExceptionCheck(env))
		return;
	log_line("tunnel interface for %s: fd %d", host, fd);
	dispatch_status(env, self, fd >= 0 ? VPN_STATUS_CONNECTED : VPN_STATUS_DISCONNECTED, fd >= 0 ? 0 : 1);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeStopProxy(JNIEnv *env, jobject self)
{
	if (!running)
		return;
	running = 0;
	dispatch_status(env, self, VPN_STATUS_EXIT, 0);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeExit(JNIEnv *env, jobject self)
{
	running = 0;
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeUpdateState(JNIEnv *env, jobject self, jint state)
{
	login_state = state;
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeUpdateAclEnable(JNIEnv *env, jobject self, jint enable)
{
	acl_enable = enable;
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeUpdateAclist(JNIEnv *env, jobject self, jobject list)
{
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeUpdateRclist(JNIEnv *env, jobject self, jobject list)
{
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeUpdateRuntimeInfo(JNIEnv *env, jobject self, jstring info)
{
	const char *text = (*env)->GetStringUTFChars(env, info, NULL);
	read_host(text);
	(*env)->ReleaseStringUTFChars(env, info, text);
}

JNIEXPORT jint JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeRestartTun(JNIEnv *env, jobject self)
{
	if (!running)
		return -1;
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID open = (*env)->GetMethodID(env, cls, "openTunnel", "(Ljava/lang/String;)I");
	return open == NULL ? -1 : (*env)->CallIntMethod(env, self, open, (*env)->NewStringUTF(env, host));
}

/* A capture: the pcap file that it writes, open until it is stopped. */
struct capture {
	FILE *file;
	int complete;
};

JNIEXPORT jlong JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeStartCapturePacket(JNIEnv *env, jobject self, jstring path,
	jint max_size, jlong duration, jlong max_packets, jboolean dump_routes)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *file = fopen(p, "wb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (file == NULL)
		return 0;
	/* pcap global header: magic, version 2.4, zone 0, sigfigs 0, snaplen, link type 101 (raw IP). */
	uint32_t header[6] = { 0xa1b2c3d4, 0x00040002, 0, 0, 65535, 101 };
	fwrite(header, sizeof header, 1, file);
	fflush(file);
	struct capture *capture = calloc(1, sizeof *capture);
	capture->file = file;
	return (jlong)(intptr_t)capture;
}

JNIEXPORT jboolean JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeIsCaptureComplete(JNIEnv *env, jobject self, jlong ptr)
{
	struct capture *capture = (struct capture *)(intptr_t)ptr;
	return capture != NULL && capture->complete;
}

JNIEXPORT jint JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeStopCapturePacket(JNIEnv *env, jobject self, jlong ptr)
{
	struct capture *capture = (struct capture *)(intptr_t)ptr;
	if (capture == NULL)
		return -1;
	fclose(capture->file);
	capture->complete = 1;
	free(capture);
	return 0;
}
