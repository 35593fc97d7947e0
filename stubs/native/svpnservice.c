/*
 * Stand-in for the L3VPN tunnel engine (libsvpnservice.so), the natives of
 * com.garsadex.vpn.l3vpn.service.VpnServiceManager. It rebuilds no VPN protocol: it keeps the state the Java
 * side hands it and calls back the way the engine does, so that the Java side runs its whole path. Starting
 * the proxy reports INIT, protects its own gateway socket (protect), asks Java for the tunnel fd (openTunnel
 * with the gateway host of the runtime info) and reports CONNECTED, or DISCONNECTED when no tunnel fd came;
 * stopping closes the tunnel fd (the interface goes down) and reports EXIT. Like the engine, it keeps its log in the folder it is given: AndroidClient.log (the
 * previous run's log becomes AndroidClient.old.log), one line for each of these steps. A packet capture
 * writes a pcap file: its header, then each packet read from the tunnel while it runs, up to its limits.
 * Like the engine, a thread reads the IPv4 packets that apps send into the tunnel fd and reports each new
 * connection (a TCP SYN, or the first UDP datagram from a port) to Java's dispatchPacketEvent with a PacketInfo:
 * the owner's uid comes from the system's socket table beside the tun interface (its path + ".owners", lines
 * "<0 tcp|1 udp> <local port> <uid>", as /proc/net/tcp|udp tell on a device; see the device stand-in).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <pthread.h>
#include <arpa/inet.h>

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

/* The engine's own handle of the tun interface (a dup of the fd Java handed it), the socket table beside it and
 * what the reader thread needs to call Java. */
static pthread_mutex_t tun_lock = PTHREAD_MUTEX_INITIALIZER;
static int tun = -1;
static char owners[4200];
static JavaVM *vm = NULL;
static jobject engine = NULL;
static jclass packet_class = NULL;
static jmethodID packet_init = NULL, dispatch_packet = NULL;
static int udp_seen[64], udp_next = 0;

static int handed = -1;

/* Takes the tun fd Java handed (-1: none); the one handed before is closed, which brings that interface down
 * (unless Java closed it first and its number now names another file). */
static void set_tun(int fd)
{
	char link[64], path[4096];
	struct stat was, now;
	pthread_mutex_lock(&tun_lock);
	if (handed >= 0 && handed != fd && tun >= 0 && fstat(handed, &now) == 0 && fstat(tun, &was) == 0
			&& now.st_dev == was.st_dev && now.st_ino == was.st_ino)
		close(handed);
	if (tun >= 0)
		close(tun);
	handed = fd;
	tun = fd >= 0 ? dup(fd) : -1;
	owners[0] = '\0';
	snprintf(link, sizeof link, "/proc/self/fd/%d", fd);
	ssize_t n = fd >= 0 ? readlink(link, path, sizeof path - 1) : -1;
	if (n > 0) {
		path[n] = '\0';
		snprintf(owners, sizeof owners, "%s.owners", path);
	}
	pthread_mutex_unlock(&tun_lock);
}

/* A capture: the pcap file that it writes, open until it is stopped, and its limits (bytes, packets, end time). */
struct capture {
	FILE *file;
	int complete;
	long size, max_size, packets, max_packets;
	struct timespec end;
};
static pthread_mutex_t capture_lock = PTHREAD_MUTEX_INITIALIZER;
static struct capture *capturing = NULL;

/* Whether the capture's time is up. */
static int capture_over(const struct capture *c, const struct timespec *now)
{
	return now->tv_sec > c->end.tv_sec || (now->tv_sec == c->end.tv_sec && now->tv_nsec >= c->end.tv_nsec);
}

/* Writes a packet read from the tunnel into the running capture (a pcap record); a limit reached completes it. */
static void capture_packet(const unsigned char *ip, size_t len)
{
	struct timespec now;
	clock_gettime(CLOCK_REALTIME, &now);
	pthread_mutex_lock(&capture_lock);
	struct capture *c = capturing;
	if (c != NULL && !c->complete) {
		if (capture_over(c, &now) || c->size + 16 + (long)len > c->max_size) {
			c->complete = 1;
		} else {
			uint32_t record[4] = { (uint32_t)now.tv_sec, (uint32_t)(now.tv_nsec / 1000), (uint32_t)len, (uint32_t)len };
			fwrite(record, sizeof record, 1, c->file);
			fwrite(ip, len, 1, c->file);
			fflush(c->file);
			c->size += 16 + (long)len;
			c->complete = ++c->packets >= c->max_packets;
		}
	}
	pthread_mutex_unlock(&capture_lock);
}

/* The uid that owns the local port, from the socket table; -1 when it names none. */
static int owner_of(const char *table, int kind, int port)
{
	int k, p, uid, found = -1;
	FILE *file = fopen(table, "r");
	if (file == NULL)
		return -1;
	while (fscanf(file, "%d %d %d", &k, &p, &uid) == 3)
		if (k == kind && p == port)
			found = uid;
	fclose(file);
	return found;
}

/* One IPv4 packet: a new TCP or UDP connection goes to Java as PACKET_EVENT_GET_APPINFO (0). */
static void on_packet(JNIEnv *env, const unsigned char *ip, size_t len, const char *table)
{
	size_t ihl = (ip[0] & 15) * 4;
	if (len < ihl + 8)
		return;
	const unsigned char *l4 = ip + ihl;
	int sport = (l4[0] << 8) | l4[1], dport = (l4[2] << 8) | l4[3], kind;
	if (ip[9] == 6 && len >= ihl + 14 && (l4[13] & 0x12) == 0x02) {
		kind = 0;
	} else if (ip[9] == 17) {
		for (int i = 0; i < 64; i++)
			if (udp_seen[i] == sport)
				return;
		udp_seen[udp_next++ % 64] = sport;
		kind = 1;
	} else {
		return;
	}
	char src[INET_ADDRSTRLEN], dst[INET_ADDRSTRLEN];
	inet_ntop(AF_INET, ip + 12, src, sizeof src);
	inet_ntop(AF_INET, ip + 16, dst, sizeof dst);
	if ((*env)->PushLocalFrame(env, 8) != 0)
		return;
	jstring host = (*env)->NewStringUTF(env, dst);
	jobject info = (*env)->NewObject(env, packet_class, packet_init, host, host, dport, owner_of(table, kind, sport), kind,
		(*env)->NewStringUTF(env, src), sport);
	if (info != NULL)
		(*env)->CallVoidMethod(env, engine, dispatch_packet, 0, info);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->PopLocalFrame(env, NULL);
}

/* The reader: every 100 ms, the packets written into the tunnel since the last look; a packet not yet complete is
 * left for the next look. */
static void *read_tunnel(void *unused)
{
	JNIEnv *env;
	static unsigned char buf[65536];
	char table[sizeof owners];
	if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL) != JNI_OK)
		return NULL;
	for (;;) {
		usleep(100000);
		pthread_mutex_lock(&tun_lock);
		ssize_t n = tun >= 0 ? read(tun, buf, sizeof buf) : -1;
		size_t off = 0;
		while (n > 0 && (size_t)n - off >= 20) {
			size_t len = (buf[off + 2] << 8) | buf[off + 3];
			if ((buf[off] >> 4) != 4 || len < 20)
				off = n;
			else if (len > (size_t)n - off)
				break;
			else
				off += len;
		}
		if (n > 0 && off < (size_t)n)
			lseek(tun, (off_t)off - n, SEEK_CUR);
		memcpy(table, owners, sizeof table);
		pthread_mutex_unlock(&tun_lock);
		for (size_t at = 0; at + 20 <= off && (buf[at] >> 4) == 4;) {
			size_t len = (buf[at + 2] << 8) | buf[at + 3];
			if (len < 20 || at + len > off)
				break;
			capture_packet(buf + at, len);
			on_packet(env, buf + at, len, table);
			at += len;
		}
	}
	return NULL;
}

/* The first start keeps what the reader calls and starts it. */
static void start_reader(JNIEnv *env, jobject self)
{
	if (engine != NULL)
		return;
	jclass cls = (*env)->FindClass(env, "com/garsadex/vpn/l3vpn/service/networkInfo/PacketInfo");
	if (cls == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	packet_class = (*env)->NewGlobalRef(env, cls);
	packet_init = (*env)->GetMethodID(env, cls, "<init>",
		"(Ljava/lang/String;Ljava/lang/String;IIILjava/lang/String;I)V");
	dispatch_packet = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "dispatchPacketEvent",
		"(ILcom/garsadex/vpn/l3vpn/service/networkInfo/PacketInfo;)V");
	if (packet_init == NULL || dispatch_packet == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->GetJavaVM(env, &vm);
	engine = (*env)->NewGlobalRef(env, self);
	pthread_t thread;
	pthread_create(&thread, NULL, read_tunnel, NULL);
	pthread_detach(thread);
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
	set_tun(fd);
	start_reader(env, self);
	dispatch_status(env, self, fd >= 0 ? VPN_STATUS_CONNECTED : VPN_STATUS_DISCONNECTED, fd >= 0 ? 0 : 1);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeStopProxy(JNIEnv *env, jobject self)
{
	if (!running)
		return;
	running = 0;
	set_tun(-1);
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
	jint fd = open == NULL ? -1 : (*env)->CallIntMethod(env, self, open, (*env)->NewStringUTF(env, host));
	set_tun(fd);
	return fd;
}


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
	capture->size = sizeof header;
	capture->max_size = max_size;
	capture->max_packets = max_packets;
	clock_gettime(CLOCK_REALTIME, &capture->end);
	long seconds = duration / 1000 > 0x7fffffffL - (long)capture->end.tv_sec ? 0x7fffffffL - capture->end.tv_sec
			: duration / 1000;
	capture->end.tv_sec += seconds;
	capture->end.tv_nsec += (duration % 1000) * 1000000L;
	if (capture->end.tv_nsec >= 1000000000L) {
		capture->end.tv_sec++;
		capture->end.tv_nsec -= 1000000000L;
	}
	pthread_mutex_lock(&capture_lock);
	capturing = capture;
	pthread_mutex_unlock(&capture_lock);
	return (jlong)(intptr_t)capture;
}

JNIEXPORT jboolean JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeIsCaptureComplete(JNIEnv *env, jobject self, jlong ptr)
{
	struct capture *capture = (struct capture *)(intptr_t)ptr;
	if (capture == NULL)
		return JNI_FALSE;
	struct timespec now;
	clock_gettime(CLOCK_REALTIME, &now);
	pthread_mutex_lock(&capture_lock);
	int complete = capture->complete || capture_over(capture, &now);
	pthread_mutex_unlock(&capture_lock);
	return complete;
}

JNIEXPORT jint JNICALL
Java_com_garsadex_vpn_l3vpn_service_VpnServiceManager_nativeStopCapturePacket(JNIEnv *env, jobject self, jlong ptr)
{
	struct capture *capture = (struct capture *)(intptr_t)ptr;
	if (capture == NULL)
		return -1;
	pthread_mutex_lock(&capture_lock);
	if (capturing == capture)
		capturing = NULL;
	pthread_mutex_unlock(&capture_lock);
	fclose(capture->file);
	capture->complete = 1;
	free(capture);
	return 0;
}
