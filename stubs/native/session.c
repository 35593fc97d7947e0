/*
 * Stand-in for the MDM session library (libsession.so), the natives of
 * com.garsadex.vpn.client.service.mdm.MdmSessionService: the channel between the client and the MDM server.
 * It rebuilds no vendor protocol. Each request is one TCP exchange with the configured server in a plain frame
 * that the MDM server stand-in (stubs/java/.../mdm) reads:
 *   request:  int32 msg_type, int32 length, length bytes, int32 file_length, file_length bytes (big-endian)
 *   response: int32 length, length bytes
 * A request that cannot reach the server, or that the service has not started for, returns null.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <unistd.h>
#include <netdb.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <sys/time.h>

struct session {
	int started;
	int network;
	char mobile_id[256];
	char token[256];
	char server[256];
	int port;
	int send_timeout;
	int receive_timeout;
};

#define SESSION(ptr) ((struct session *)(intptr_t)(ptr))

JNIEXPORT jlong JNICALL
Java_com_garsadex_vpn_client_service_mdm_MdmSessionService_native_1init(JNIEnv *env, jobject self, jint sdk)
{
	struct session *s = calloc(1, sizeof *s);
	s->network = 1;
	return (jlong)(intptr_t)s;
}

JNIEXPORT jint JNICALL
Java_com_garsadex_vpn_client_service_mdm_MdmSessionService_native_1startService(JNIEnv *env, jobject self, jlong ptr)
{
	SESSION(ptr)->started = 1;
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_garsadex_vpn_client_service_mdm_MdmSessionService_native_1stopService(JNIEnv *env, jobject self, jlong ptr)
{
	SESSION(ptr)->started = 0;
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_garsadex_vpn_client_service_mdm_MdmSessionService_native_1uninit(JNIEnv *env, jobject self, jlong ptr)
{
	free(SESSION(ptr));
	return 0;
}

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size)
{
	to[0] = '\0';
	if (from == NULL)
		return;
	const char *text = (*env)->GetStringUTFChars(env, from, NULL);
	snprintf(to, size, "%s", text);
	(*env)->ReleaseStringUTFChars(env, from, text);
}

JNIEXPORT jint JNICALL
Java_com_garsadex_vpn_client_service_mdm_MdmSessionService_native_1setConfig(JNIEnv *env, jobject self, jlong ptr,
	jstring mobile_id, jstring token, jstring server, jint port, jint send_timeout, jint receive_timeout)
{
	struct session *s = SESSION(ptr);
	copy_string(env, mobile_id, s->mobile_id, sizeof s->mobile_id);
	copy_string(env, token, s->token, sizeof s->token);
	copy_string(env, server, s->server, sizeof s->server);
	s->port = port;
	s->send_timeout = send_timeout;
	s->receive_timeout = receive_timeout;
	return s->server[0] && port > 0 ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_mdm_MdmSessionService_native_1connectivityChange(JNIEnv *env, jobject self,
	jlong ptr, jboolean available)
{
	SESSION(ptr)->network = available;
}

static int connect_server(struct session *s, int send_timeout, int receive_timeout)
{
	struct addrinfo hints = { 0 }, *list = NULL;
	char port[16];
	hints.ai_socktype = SOCK_STREAM;
	snprintf(port, sizeof port, "%d", s->port);
	if (getaddrinfo(s->server, port, &hints, &list) != 0)
		return -1;
	int fd = -1;
	for (struct addrinfo *a = list; a != NULL && fd < 0; a = a->ai_next) {
		fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
		if (fd < 0)
			continue;
		struct timeval snd = { send_timeout > 0 ? send_timeout : 10, 0 };
		struct timeval rcv = { receive_timeout > 0 ? receive_timeout : 10, 0 };
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &snd, sizeof snd);
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &rcv, sizeof rcv);
		if (connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
			close(fd);
			fd = -1;
		}
	}
	freeaddrinfo(list);
	return fd;
}

static int write_all(int fd, const void *data, size_t length)
{
	const char *p = data;
	while (length > 0) {
		ssize_t n = write(fd, p, length);
		if (n <= 0)
			return -1;
		p += n;
		length -= (size_t)n;
	}
	return 0;
}

static int read_all(int fd, void *data, size_t length)
{
	char *p = data;
	while (length > 0) {
		ssize_t n = read(fd, p, length);
		if (n <= 0)
			return -1;
		p += n;
		length -= (size_t)n;
	}
	return 0;
}

static int write_int(int fd, uint32_t value)
{
	uint32_t be = htonl(value);
	return write_all(fd, &be, 4);
}

static jbyteArray exchange(JNIEnv *env, jlong ptr, jint type, jbyteArray buffer, jint length, const char *path,
	jint send_timeout, jint receive_timeout)
{
	struct session *s = SESSION(ptr);
	if (s == NULL || !s->started || !s->network)
		return NULL;
	int fd = connect_server(s, send_timeout, receive_timeout);
	if (fd < 0)
		return NULL;
	jbyteArray result = NULL;
	jbyte *body = (*env)->GetByteArrayElements(env, buffer, NULL);
	int ok = write_int(fd, (uint32_t)type) == 0 && write_int(fd, (uint32_t)length) == 0 && write_all(fd, body, (size_t)length) == 0;
	(*env)->ReleaseByteArrayElements(env, buffer, body, JNI_ABORT);
	FILE *file = path != NULL ? fopen(path, "rb") : NULL;
	long file_length = 0;
	if (file != NULL) {
		fseek(file, 0, SEEK_END);
		file_length = ftell(file);
		fseek(file, 0, SEEK_SET);
	}
	ok = ok && write_int(fd, (uint32_t)file_length) == 0;
	char chunk[8192];
	size_t n;
	while (ok && file != NULL && (n = fread(chunk, 1, sizeof chunk, file)) > 0)
		ok = write_all(fd, chunk, n) == 0;
	if (file != NULL)
		fclose(file);
	uint32_t be_length;
	if (ok && read_all(fd, &be_length, 4) == 0) {
		uint32_t reply_length = ntohl(be_length);
		char *reply = malloc(reply_length ? reply_length : 1);
		if (read_all(fd, reply, reply_length) == 0) {
			result = (*env)->NewByteArray(env, (jsize)reply_length);
			(*env)->SetByteArrayRegion(env, result, 0, (jsize)reply_length, (jbyte *)reply);
		}
		free(reply);
	}
	close(fd);
	return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_garsadex_vpn_client_service_mdm_MdmSessionService_native_1request(JNIEnv *env, jobject self, jlong ptr,
	jint type, jbyteArray buffer, jint length, jint send_timeout, jint receive_timeout)
{
	return exchange(env, ptr, type, buffer, length, NULL, send_timeout, receive_timeout);
}

JNIEXPORT jbyteArray JNICALL
Java_com_garsadex_vpn_client_service_mdm_MdmSessionService_native_1requestSendFile(JNIEnv *env, jobject self,
	jlong ptr, jint type, jbyteArray buffer, jint length, jstring path, jint send_timeout, jint receive_timeout)
{
	const char *p = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	jbyteArray result = exchange(env, ptr, type, buffer, length, p, send_timeout, receive_timeout);
	if (p != NULL)
		(*env)->ReleaseStringUTFChars(env, path, p);
	return result;
}
