/* LINK: -lcurl -lcrypto */
/*
 * Stand-in for the native HTTP layer and line selection of the client (libhttp.so), the natives of
 * com.garsadex.vpn.client.service.https.HttpRequest, HttpInputStream and
 * com.garsadex.vpn.client.service.line.LineSelectionTask. It rebuilds no protocol of its own:
 * - HttpRequest hands each request to libcurl (GET/POST, headers, cookies, bodies, multipart file,
 *   client certificate, cipher list, timeouts, redirects). The request runs once, on the calling thread,
 *   when the Java side first asks for the response (code, headers, body, stream or cookies). A libcurl
 *   failure is thrown as SFException(CURLcode, message). Data source/target, download progress and the
 *   server-certificate check are called back into Java on that thread (dispatch* methods). The server
 *   certificate is not checked against a CA store; when a verifier is set, it receives the server
 *   certificate as PEM and its SHA-256 fingerprint (lowercase hex) and its answer decides.
 *   The name/value arrays of getNative/postNative are sent as request headers, as HttpRequest names them.
 *   Cipher names that OpenSSL lacks are left to its defaults (the request is retried without the list).
 *   The GM version is kept but changes nothing: OpenSSL has no GM TLS.
 * - LineSelectionTask probes the candidate addresses of the typed address (separated by ';', ',' or
 *   blanks; "https://" when no scheme is given) with real TCP connects, all at once, and calls back
 *   dispatchSelectLineSuccess(url, ipUrl, 2, candidates) for the first that answers; else
 *   dispatchSelectLineFailed with -4 (no usable address), -6 (no host resolves) or -3 (none answers).
 */
#include <jni.h>
#include <curl/curl.h>
#include <openssl/pem.h>
#include <openssl/x509.h>
#include <openssl/evp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <netdb.h>
#include <pthread.h>
#include <sys/socket.h>
#include <arpa/inet.h>
#include <netinet/in.h>

/* Handle types of HttpRequest.destroyObjectNative. */
#define NATIVE_HTTP_REQUEST 1
#define NATIVE_DATA_SOURCE 2
#define NATIVE_DATA_TARGET 3
#define NATIVE_WEAK_REF 4
#define NATIVE_CERT_VERIFY 5

/* Code of SFException for failures that are not libcurl's (CurlError.CURLE_NONE). */
#define CURLE_NONE_CODE 1000

typedef struct {
	char *data;
	size_t len;
	size_t cap;
} buf_t;

typedef struct {
	CURL *curl;
	int is_post;
	char *url;
	struct curl_slist *headers;
	char *post_body;          /* setPostBody / setPostData */
	long post_len;
	char *file_path;          /* setPostFile */
	char *file_extrabody;
	char *file_part;
	char *cipher;
	long gm_version;
	int performed;
	CURLcode result;
	int verify_rejected;
	char errbuf[CURL_ERROR_SIZE];
	long code;
	buf_t head;               /* header block of the last response */
	buf_t body;
	size_t read_pos;          /* position of the input stream in body */
	jweak self;               /* weak reference to the Java HttpRequest */
	int has_source, has_target, has_verifier, has_progress;
	int target_sized;
	curl_off_t last_progress;
	JNIEnv *env;              /* valid during perform only */
} req_t;

typedef struct {
	req_t *req;
} stream_t;

static pthread_once_t curl_once = PTHREAD_ONCE_INIT;

static void curl_init_once(void)
{
	curl_global_init(CURL_GLOBAL_DEFAULT);
}

static int buf_add(buf_t *b, const void *p, size_t n)
{
	if (b->len + n + 1 > b->cap) {
		size_t cap = b->cap ? b->cap : 4096;
		while (cap < b->len + n + 1)
			cap *= 2;
		char *d = realloc(b->data, cap);
		if (d == NULL)
			return -1;
		b->data = d;
		b->cap = cap;
	}
	memcpy(b->data + b->len, p, n);
	b->len += n;
	b->data[b->len] = 0;
	return 0;
}

static char *jstr_dup(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c ? c : "");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void throw_sf(JNIEnv *env, int code, const char *msg)
{
	if ((*env)->ExceptionCheck(env))
		return;
	jclass cls = (*env)->FindClass(env, "com/garsadex/vpn/client/service/https/SFException");
	if (cls == NULL)
		return;
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
	jstring jmsg = (*env)->NewStringUTF(env, msg ? msg : "");
	jobject ex = (*env)->NewObject(env, cls, ctor, (jint)code, jmsg);
	if (ex != NULL)
		(*env)->Throw(env, (jthrowable)ex);
}

/* new String(bytes, "UTF-8"), so bytes that are not modified UTF-8 do not upset the VM. */
static jstring new_string(JNIEnv *env, const char *p, size_t n)
{
	jbyteArray arr = (*env)->NewByteArray(env, (jsize)n);
	if (arr == NULL)
		return NULL;
	if (n)
		(*env)->SetByteArrayRegion(env, arr, 0, (jsize)n, (const jbyte *)p);
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	jstring cs = (*env)->NewStringUTF(env, "UTF-8");
	return (jstring)(*env)->NewObject(env, cls, ctor, arr, cs);
}

/* Calls a dispatch* method of the Java HttpRequest; returns 0 if the object is gone or threw. */
static jobject self_ref(req_t *r)
{
	if (r->env == NULL || r->self == NULL)
		return NULL;
	return (*r->env)->NewLocalRef(r->env, r->self);
}

static jmethodID req_method(JNIEnv *env, jobject self, const char *name, const char *sig)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	(*env)->DeleteLocalRef(env, cls);
	return m;
}

/* ---- libcurl callbacks ---- */

static size_t on_header(char *p, size_t size, size_t n, void *ud)
{
	req_t *r = ud;
	size_t len = size * n;
	/* A new status line starts the block of the next response (after a redirect or 100-continue). */
	if (len >= 5 && strncmp(p, "HTTP/", 5) == 0)
		r->head.len = 0;
	if (buf_add(&r->head, p, len) < 0)
		return 0;
	return len;
}

static size_t on_body(char *p, size_t size, size_t n, void *ud)
{
	req_t *r = ud;
	size_t len = size * n;
	if (!r->has_target)
		return buf_add(&r->body, p, len) < 0 ? 0 : len;

	JNIEnv *env = r->env;
	jobject self = self_ref(r);
	if (self == NULL)
		return 0;
	if (!r->target_sized) {
		curl_off_t total = -1;
		curl_easy_getinfo(r->curl, CURLINFO_CONTENT_LENGTH_DOWNLOAD_T, &total);
		r->target_sized = 1;
		jmethodID ms = req_method(env, self, "dispatchDataTargetSetSize", "(I)V");
		if (ms)
			(*env)->CallVoidMethod(env, self, ms, (jint)total);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->DeleteLocalRef(env, self);
			return 0;
		}
	}
	jint written = -1;
	jmethodID mw = req_method(env, self, "dispatchDataTargetOnWrite", "(Ljava/nio/ByteBuffer;)I");
	if (mw && !(*env)->ExceptionCheck(env)) {
		jobject bb = (*env)->NewDirectByteBuffer(env, p, (jlong)len);
		written = (*env)->CallIntMethod(env, self, mw, bb);
		(*env)->DeleteLocalRef(env, bb);
	}
	(*env)->DeleteLocalRef(env, self);
	if ((*env)->ExceptionCheck(env) || written < 0 || (size_t)written != len)
		return 0;
	return len;
}

static size_t on_read(char *p, size_t size, size_t n, void *ud)
{
	req_t *r = ud;
	JNIEnv *env = r->env;
	jobject self = self_ref(r);
	if (self == NULL)
		return CURL_READFUNC_ABORT;
	jint got = -1;
	jmethodID m = req_method(env, self, "dispatchDataSourceOnRead", "(Ljava/nio/ByteBuffer;)I");
	if (m) {
		jobject bb = (*env)->NewDirectByteBuffer(env, p, (jlong)(size * n));
		got = (*env)->CallIntMethod(env, self, m, bb);
		(*env)->DeleteLocalRef(env, bb);
	}
	(*env)->DeleteLocalRef(env, self);
	if ((*env)->ExceptionCheck(env) || got < 0)
		return CURL_READFUNC_ABORT;
	return (size_t)got;
}

static int on_progress(void *ud, curl_off_t dltotal, curl_off_t dlnow, curl_off_t ultotal, curl_off_t ulnow)
{
	req_t *r = ud;
	(void)ultotal;
	(void)ulnow;
	if (!r->has_progress || dlnow == r->last_progress)
		return 0;
	r->last_progress = dlnow;
	JNIEnv *env = r->env;
	jobject self = self_ref(r);
	if (self == NULL)
		return 0;
	jint ret = 0;
	jmethodID m = req_method(env, self, "dispatchProgressUpdated", "(JJ)I");
	if (m)
		ret = (*env)->CallIntMethod(env, self, m, (jlong)(dltotal > 0 ? dltotal : -1), (jlong)dlnow);
	(*env)->DeleteLocalRef(env, self);
	if ((*env)->ExceptionCheck(env))
		return 1;
	return ret != 0;
}

/* SHA-256 of the certificate in PEM, as lowercase hex; "" when it cannot be read. */
static void pem_digest(const char *pem, char *out, size_t outlen)
{
	out[0] = 0;
	BIO *bio = BIO_new_mem_buf(pem, -1);
	X509 *x = bio ? PEM_read_bio_X509(bio, NULL, NULL, NULL) : NULL;
	unsigned char md[EVP_MAX_MD_SIZE];
	unsigned int mdlen = 0;
	if (x && X509_digest(x, EVP_sha256(), md, &mdlen) == 1) {
		for (unsigned int i = 0; i < mdlen && 2 * i + 2 < outlen; i++)
			sprintf(out + 2 * i, "%02x", md[i]);
	}
	if (x)
		X509_free(x);
	if (bio)
		BIO_free(bio);
}

/* Runs after the connection is made and before the request is sent: the Java verifier decides. */
static int on_prereq(void *ud, char *conn_primary_ip, char *conn_local_ip, int conn_primary_port,
		int conn_local_port)
{
	req_t *r = ud;
	(void)conn_primary_ip;
	(void)conn_local_ip;
	(void)conn_primary_port;
	(void)conn_local_port;
	if (!r->has_verifier || strncasecmp(r->url, "https:", 6) != 0)
		return CURL_PREREQFUNC_OK;

	const char *pem = NULL;
	struct curl_certinfo *ci = NULL;
	if (curl_easy_getinfo(r->curl, CURLINFO_CERTINFO, &ci) == CURLE_OK && ci && ci->num_of_certs > 0) {
		for (struct curl_slist *s = ci->certinfo[0]; s; s = s->next) {
			if (strncmp(s->data, "Cert:", 5) == 0) {
				pem = s->data + 5;
				break;
			}
		}
	}

	JNIEnv *env = r->env;
	jobject self = self_ref(r);
	if (self == NULL)
		return CURL_PREREQFUNC_ABORT;
	jboolean ok = JNI_FALSE;
	jobject session = NULL;
	jclass scls = (*env)->FindClass(env, "com/garsadex/vpn/client/service/https/SSLSession");
	if (scls != NULL && pem != NULL) {
		char digest[2 * EVP_MAX_MD_SIZE + 1];
		pem_digest(pem, digest, sizeof digest);
		jmethodID ctor = (*env)->GetMethodID(env, scls, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
		jstring jpem = (*env)->NewStringUTF(env, pem);
		jstring jdig = (*env)->NewStringUTF(env, digest);
		session = (*env)->NewObject(env, scls, ctor, jpem, jdig);
	}
	jmethodID m = req_method(env, self, "dispatchCertificateVerifier",
			"(Lcom/garsadex/vpn/client/service/https/SSLSession;)Z");
	if (m && !(*env)->ExceptionCheck(env))
		ok = (*env)->CallBooleanMethod(env, self, m, session);
	(*env)->DeleteLocalRef(env, self);
	if ((*env)->ExceptionCheck(env) || !ok) {
		r->verify_rejected = 1;
		return CURL_PREREQFUNC_ABORT;
	}
	return CURL_PREREQFUNC_OK;
}

/* ---- the request ---- */

static void set_common(req_t *r, JNIEnv *env, int with_cipher)
{
	CURL *c = r->curl;
	curl_easy_setopt(c, CURLOPT_URL, r->url);
	curl_easy_setopt(c, CURLOPT_HTTP_VERSION, (long)CURL_HTTP_VERSION_1_1);
	curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
	/* Like the device, no proxy from the environment is used. */
	curl_easy_setopt(c, CURLOPT_PROXY, "");
	curl_easy_setopt(c, CURLOPT_ERRORBUFFER, r->errbuf);
	curl_easy_setopt(c, CURLOPT_SSL_VERIFYPEER, 0L);
	curl_easy_setopt(c, CURLOPT_SSL_VERIFYHOST, 0L);
	curl_easy_setopt(c, CURLOPT_CERTINFO, 1L);
	curl_easy_setopt(c, CURLOPT_COOKIEFILE, "");
	curl_easy_setopt(c, CURLOPT_HEADERFUNCTION, on_header);
	curl_easy_setopt(c, CURLOPT_HEADERDATA, r);
	curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, on_body);
	curl_easy_setopt(c, CURLOPT_WRITEDATA, r);
	curl_easy_setopt(c, CURLOPT_PREREQFUNCTION, on_prereq);
	curl_easy_setopt(c, CURLOPT_PREREQDATA, r);
	curl_easy_setopt(c, CURLOPT_NOPROGRESS, r->has_progress ? 0L : 1L);
	curl_easy_setopt(c, CURLOPT_XFERINFOFUNCTION, on_progress);
	curl_easy_setopt(c, CURLOPT_XFERINFODATA, r);
	curl_easy_setopt(c, CURLOPT_HTTPHEADER, r->headers);
	curl_easy_setopt(c, CURLOPT_SSL_CIPHER_LIST, with_cipher && r->cipher && *r->cipher ? r->cipher : NULL);

	if (r->is_post) {
		curl_easy_setopt(c, CURLOPT_POST, 1L);
		if (r->file_path) {
			curl_mime *mime = curl_mime_init(c);
			curl_mimepart *part = curl_mime_addpart(mime);
			curl_mime_name(part, r->file_part ? r->file_part : "file");
			curl_mime_filedata(part, r->file_path);
			if (r->file_extrabody && *r->file_extrabody) {
				/* "k=v&k=v" of FormFileBuilder goes along as plain form fields. */
				char *copy = strdup(r->file_extrabody), *save = NULL;
				for (char *kv = strtok_r(copy, "&", &save); kv; kv = strtok_r(NULL, "&", &save)) {
					char *eq = strchr(kv, '=');
					curl_mimepart *f = curl_mime_addpart(mime);
					if (eq) {
						*eq = 0;
						curl_mime_data(f, eq + 1, CURL_ZERO_TERMINATED);
					} else {
						curl_mime_data(f, "", CURL_ZERO_TERMINATED);
					}
					curl_mime_name(f, kv);
				}
				free(copy);
			}
			curl_easy_setopt(c, CURLOPT_MIMEPOST, mime);
		} else if (r->has_source) {
			jobject self = self_ref(r);
			jint size = -1;
			if (self) {
				jmethodID m = req_method(env, self, "dispatchDataSourceGetSize", "()I");
				if (m)
					size = (*env)->CallIntMethod(env, self, m);
				(*env)->DeleteLocalRef(env, self);
			}
			curl_easy_setopt(c, CURLOPT_READFUNCTION, on_read);
			curl_easy_setopt(c, CURLOPT_READDATA, r);
			curl_easy_setopt(c, CURLOPT_POSTFIELDSIZE_LARGE, (curl_off_t)size);
		} else {
			curl_easy_setopt(c, CURLOPT_POSTFIELDSIZE, r->post_body ? r->post_len : 0L);
			curl_easy_setopt(c, CURLOPT_COPYPOSTFIELDS, r->post_body ? r->post_body : "");
		}
	} else {
		curl_easy_setopt(c, CURLOPT_HTTPGET, 1L);
	}
}

/* Runs the request once; returns 0 when it went through, else throws SFException and returns -1. */
static int ensure_performed(JNIEnv *env, req_t *r)
{
	if (!r->performed) {
		r->performed = 1;
		r->env = env;
		set_common(r, env, 1);
		r->result = (*env)->ExceptionCheck(env) ? CURLE_ABORTED_BY_CALLBACK : curl_easy_perform(r->curl);
		if (r->result == CURLE_SSL_CIPHER && r->cipher && *r->cipher && !(*env)->ExceptionCheck(env)) {
			/* OpenSSL knows none of the listed ciphers: its defaults are used instead. */
			r->head.len = 0;
			r->body.len = 0;
			r->errbuf[0] = 0;
			set_common(r, env, 0);
			r->result = curl_easy_perform(r->curl);
		}
		if (r->result == CURLE_OK) {
			curl_easy_getinfo(r->curl, CURLINFO_RESPONSE_CODE, &r->code);
			if (r->has_target) {
				jobject self = self_ref(r);
				if (self) {
					jmethodID m = req_method(env, self, "dispatchDataTargetReset", "()V");
					if (m)
						(*env)->CallVoidMethod(env, self, m);
					if (!(*env)->ExceptionCheck(env))
						(*env)->DeleteLocalRef(env, self);
				}
			}
		}
		r->env = NULL;
	}
	if ((*env)->ExceptionCheck(env))
		return -1;
	if (r->verify_rejected) {
		throw_sf(env, 51 /* CurlError.CURLE_PEER_FAILED_VERIFICATION */, "server certificate rejected by the verifier");
		return -1;
	}
	if (r->result != CURLE_OK) {
		char msg[CURL_ERROR_SIZE + 128];
		snprintf(msg, sizeof msg, "%s: %s", curl_easy_strerror(r->result), r->errbuf);
		throw_sf(env, (int)r->result, msg);
		return -1;
	}
	return 0;
}

static req_t *req_new(JNIEnv *env, jstring url, jobjectArray names, jobjectArray values, int is_post)
{
	pthread_once(&curl_once, curl_init_once);
	req_t *r = calloc(1, sizeof *r);
	if (r == NULL)
		return NULL;
	r->curl = curl_easy_init();
	r->url = jstr_dup(env, url);
	r->is_post = is_post;
	r->last_progress = -1;
	jsize n = names ? (*env)->GetArrayLength(env, names) : 0;
	for (jsize i = 0; i < n; i++) {
		jstring jn = (jstring)(*env)->GetObjectArrayElement(env, names, i);
		jstring jv = values ? (jstring)(*env)->GetObjectArrayElement(env, values, i) : NULL;
		if (jn == NULL)
			continue;
		char *k = jstr_dup(env, jn), *v = jstr_dup(env, jv);
		size_t len = strlen(k) + (v ? strlen(v) : 0) + 4;
		char *line = malloc(len);
		/* "Name;" is libcurl's way of sending a header with an empty value. */
		if (v && *v)
			snprintf(line, len, "%s: %s", k, v);
		else
			snprintf(line, len, "%s;", k);
		r->headers = curl_slist_append(r->headers, line);
		free(line);
		free(k);
		free(v);
	}
	return r;
}

static void req_free(req_t *r)
{
	if (r == NULL)
		return;
	if (r->curl)
		curl_easy_cleanup(r->curl);
	curl_slist_free_all(r->headers);
	free(r->url);
	free(r->post_body);
	free(r->file_path);
	free(r->file_extrabody);
	free(r->file_part);
	free(r->cipher);
	free(r->head.data);
	free(r->body.data);
	free(r);
}

#define REQ(p) ((req_t *)(intptr_t)(p))
#define JNI_HR(name) Java_com_garsadex_vpn_client_service_https_HttpRequest_##name

JNIEXPORT jlong JNICALL JNI_HR(getNative)(JNIEnv *env, jclass cls, jstring url, jobjectArray names,
		jobjectArray values)
{
	(void)cls;
	return (jlong)(intptr_t)req_new(env, url, names, values, 0);
}

JNIEXPORT jlong JNICALL JNI_HR(postNative)(JNIEnv *env, jclass cls, jstring url, jobjectArray names,
		jobjectArray values)
{
	(void)cls;
	return (jlong)(intptr_t)req_new(env, url, names, values, 1);
}

JNIEXPORT jlong JNICALL JNI_HR(createWeakGlobalRefNative)(JNIEnv *env, jclass cls, jobject obj)
{
	(void)cls;
	return (jlong)(intptr_t)(*env)->NewWeakGlobalRef(env, obj);
}

JNIEXPORT void JNICALL JNI_HR(destroyObjectNative)(JNIEnv *env, jclass cls, jlong ptr, jint type)
{
	(void)cls;
	if (ptr == 0)
		return;
	switch (type) {
	case NATIVE_HTTP_REQUEST:
		req_free(REQ(ptr));
		break;
	case NATIVE_WEAK_REF:
		(*env)->DeleteWeakGlobalRef(env, (jweak)(intptr_t)ptr);
		break;
	default:
		/* Source, target and verifier handles are plain tokens. */
		free((void *)(intptr_t)ptr);
		break;
	}
}

static void replace_body(req_t *r, const void *p, size_t n)
{
	free(r->post_body);
	r->post_body = malloc(n + 1);
	memcpy(r->post_body, p, n);
	r->post_body[n] = 0;
	r->post_len = (long)n;
}

JNIEXPORT void JNICALL JNI_HR(setPostBodyNative)(JNIEnv *env, jclass cls, jlong ptr, jstring content)
{
	(void)cls;
	char *s = jstr_dup(env, content);
	replace_body(REQ(ptr), s ? s : "", s ? strlen(s) : 0);
	free(s);
}

JNIEXPORT void JNICALL JNI_HR(setPostDataNative)(JNIEnv *env, jclass cls, jlong ptr, jbyteArray data)
{
	(void)cls;
	jsize n = (*env)->GetArrayLength(env, data);
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	replace_body(REQ(ptr), b, (size_t)n);
	(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void JNICALL JNI_HR(setPostFileNative)(JNIEnv *env, jclass cls, jlong ptr, jobjectArray names,
		jobjectArray values)
{
	(void)cls;
	req_t *r = REQ(ptr);
	jsize n = names ? (*env)->GetArrayLength(env, names) : 0;
	for (jsize i = 0; i < n; i++) {
		char *k = jstr_dup(env, (jstring)(*env)->GetObjectArrayElement(env, names, i));
		char *v = jstr_dup(env, (jstring)(*env)->GetObjectArrayElement(env, values, i));
		char **slot = NULL;
		if (k && strcmp(k, "file.pathname") == 0)
			slot = &r->file_path;
		else if (k && strcmp(k, "file.extrabody") == 0)
			slot = &r->file_extrabody;
		else if (k && strcmp(k, "file.part") == 0)
			slot = &r->file_part;
		if (slot) {
			free(*slot);
			*slot = v;
			v = NULL;
		}
		free(k);
		free(v);
	}
}

static jlong new_token(jboolean isNull)
{
	return isNull ? 0 : (jlong)(intptr_t)calloc(1, 1);
}

JNIEXPORT jlong JNICALL JNI_HR(setDataTargetNative)(JNIEnv *env, jclass cls, jlong ptr, jlong weak, jboolean isNull)
{
	(void)env;
	(void)cls;
	REQ(ptr)->self = (jweak)(intptr_t)weak;
	REQ(ptr)->has_target = !isNull;
	return new_token(isNull);
}

JNIEXPORT jlong JNICALL JNI_HR(setDataSourceNative)(JNIEnv *env, jclass cls, jlong ptr, jlong weak, jboolean isNull)
{
	(void)env;
	(void)cls;
	REQ(ptr)->self = (jweak)(intptr_t)weak;
	REQ(ptr)->has_source = !isNull;
	return new_token(isNull);
}

JNIEXPORT jlong JNICALL JNI_HR(setCertificateVerifierNative)(JNIEnv *env, jclass cls, jlong ptr, jlong weak,
		jboolean isNull)
{
	(void)env;
	(void)cls;
	REQ(ptr)->self = (jweak)(intptr_t)weak;
	REQ(ptr)->has_verifier = !isNull;
	return new_token(isNull);
}

JNIEXPORT void JNICALL JNI_HR(setDownloadProgressListenerNative)(JNIEnv *env, jclass cls, jlong ptr, jlong weak,
		jboolean isNull)
{
	(void)env;
	(void)cls;
	REQ(ptr)->self = (jweak)(intptr_t)weak;
	REQ(ptr)->has_progress = !isNull;
}

JNIEXPORT jstring JNICALL JNI_HR(getHeadersNative)(JNIEnv *env, jclass cls, jlong ptr)
{
	(void)cls;
	req_t *r = REQ(ptr);
	if (ensure_performed(env, r) < 0)
		return NULL;
	return new_string(env, r->head.data ? r->head.data : "", r->head.len);
}

/* Rows of [name, value, value...] of the last response, one row per header name. */
JNIEXPORT jobjectArray JNICALL JNI_HR(getHeaderListNative)(JNIEnv *env, jclass cls, jlong ptr)
{
	(void)cls;
	req_t *r = REQ(ptr);
	if (ensure_performed(env, r) < 0)
		return NULL;
	enum { MAXH = 128 };
	char *names[MAXH];
	char *vals[MAXH][16];
	int nvals[MAXH];
	int count = 0;
	char *copy = strndup(r->head.data ? r->head.data : "", r->head.len), *save = NULL;
	for (char *line = strtok_r(copy, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
		char *colon = strchr(line, ':');
		if (colon == NULL)
			continue;
		*colon = 0;
		char *v = colon + 1;
		while (*v == ' ' || *v == '\t')
			v++;
		int i;
		for (i = 0; i < count && strcasecmp(names[i], line) != 0; i++)
			;
		if (i == count) {
			if (count == MAXH)
				continue;
			names[count] = line;
			nvals[count] = 0;
			count++;
		}
		if (nvals[i] < 16)
			vals[i][nvals[i]++] = v;
	}
	jclass scls = (*env)->FindClass(env, "java/lang/String");
	jclass acls = (*env)->FindClass(env, "[Ljava/lang/String;");
	jobjectArray out = (*env)->NewObjectArray(env, count, acls, NULL);
	for (int i = 0; i < count && out; i++) {
		jobjectArray row = (*env)->NewObjectArray(env, nvals[i] + 1, scls, NULL);
		(*env)->SetObjectArrayElement(env, row, 0, (*env)->NewStringUTF(env, names[i]));
		for (int j = 0; j < nvals[i]; j++)
			(*env)->SetObjectArrayElement(env, row, j + 1, new_string(env, vals[i][j], strlen(vals[i][j])));
		(*env)->SetObjectArrayElement(env, out, i, row);
		(*env)->DeleteLocalRef(env, row);
	}
	free(copy);
	return out;
}

JNIEXPORT jstring JNICALL JNI_HR(getResponseNative)(JNIEnv *env, jclass cls, jlong ptr)
{
	(void)cls;
	req_t *r = REQ(ptr);
	if (ensure_performed(env, r) < 0)
		return NULL;
	return new_string(env, r->body.data ? r->body.data : "", r->body.len);
}

JNIEXPORT jlong JNICALL JNI_HR(getResponseCodeNative)(JNIEnv *env, jclass cls, jlong ptr)
{
	(void)cls;
	req_t *r = REQ(ptr);
	if (ensure_performed(env, r) < 0)
		return 0;
	return (jlong)r->code;
}

JNIEXPORT jlong JNICALL JNI_HR(getInputStreamNative)(JNIEnv *env, jclass cls, jlong ptr)
{
	(void)cls;
	req_t *r = REQ(ptr);
	if (ensure_performed(env, r) < 0)
		return 0;
	stream_t *s = calloc(1, sizeof *s);
	s->req = r;
	r->read_pos = 0;
	return (jlong)(intptr_t)s;
}

/* The cookie cache as "name=value;name=value", the form setCookies takes. */
JNIEXPORT jstring JNICALL JNI_HR(getCookiesNative)(JNIEnv *env, jclass cls, jlong ptr)
{
	(void)cls;
	req_t *r = REQ(ptr);
	if (ensure_performed(env, r) < 0)
		return NULL;
	buf_t out = { 0 };
	struct curl_slist *list = NULL;
	curl_easy_getinfo(r->curl, CURLINFO_COOKIELIST, &list);
	for (struct curl_slist *s = list; s; s = s->next) {
		/* Netscape format: domain, flag, path, secure, expiry, name, value (tab separated). */
		char *f[7];
		int nf = 0;
		char *copy = strdup(s->data), *p = copy;
		while (nf < 7) {
			f[nf++] = p;
			p = strchr(p, '\t');
			if (p == NULL)
				break;
			*p++ = 0;
		}
		if (nf == 7) {
			if (out.len)
				buf_add(&out, ";", 1);
			buf_add(&out, f[5], strlen(f[5]));
			buf_add(&out, "=", 1);
			buf_add(&out, f[6], strlen(f[6]));
		}
		free(copy);
	}
	curl_slist_free_all(list);
	jstring js = new_string(env, out.data ? out.data : "", out.len);
	free(out.data);
	return js;
}

JNIEXPORT void JNICALL JNI_HR(setCookiesNative)(JNIEnv *env, jclass cls, jlong ptr, jstring cookie)
{
	(void)cls;
	char *s = jstr_dup(env, cookie);
	curl_easy_setopt(REQ(ptr)->curl, CURLOPT_COOKIE, s && *s ? s : NULL);
	free(s);
}

JNIEXPORT void JNICALL JNI_HR(setCertNative)(JNIEnv *env, jclass cls, jlong ptr, jstring cert, jstring password,
		jint certType)
{
	(void)cls;
	(void)certType; /* GM certificates are handed to OpenSSL like the others. */
	req_t *r = REQ(ptr);
	char *path = jstr_dup(env, cert), *pwd = jstr_dup(env, password);
	/* A PEM file starts with "-----BEGIN"; anything else is taken as PKCS#12. */
	const char *type = "P12";
	FILE *f = fopen(path, "rb");
	if (f) {
		char head[11] = { 0 };
		if (fread(head, 1, 10, f) == 10 && strncmp(head, "-----BEGIN", 10) == 0)
			type = "PEM";
		fclose(f);
	}
	curl_easy_setopt(r->curl, CURLOPT_SSLCERT, path);
	curl_easy_setopt(r->curl, CURLOPT_SSLCERTTYPE, type);
	if (strcmp(type, "PEM") == 0)
		curl_easy_setopt(r->curl, CURLOPT_SSLKEY, path);
	curl_easy_setopt(r->curl, CURLOPT_KEYPASSWD, pwd);
	free(path);
	free(pwd);
}

JNIEXPORT void JNICALL JNI_HR(setKeepAliveNative)(JNIEnv *env, jclass cls, jlong ptr, jboolean keepAlive)
{
	(void)env;
	(void)cls;
	curl_easy_setopt(REQ(ptr)->curl, CURLOPT_TCP_KEEPALIVE, keepAlive ? 1L : 0L);
}

JNIEXPORT void JNICALL JNI_HR(setCipherNative)(JNIEnv *env, jclass cls, jlong ptr, jstring list)
{
	(void)cls;
	free(REQ(ptr)->cipher);
	REQ(ptr)->cipher = jstr_dup(env, list);
}

JNIEXPORT void JNICALL JNI_HR(setGMVersionNative)(JNIEnv *env, jclass cls, jlong ptr, jlong gmVersion)
{
	(void)env;
	(void)cls;
	REQ(ptr)->gm_version = (long)gmVersion;
}

JNIEXPORT void JNICALL JNI_HR(setFollowRedirectsNative)(JNIEnv *env, jclass cls, jlong ptr, jboolean follow)
{
	(void)env;
	(void)cls;
	curl_easy_setopt(REQ(ptr)->curl, CURLOPT_FOLLOWLOCATION, follow ? 1L : 0L);
}

JNIEXPORT void JNICALL JNI_HR(setConnectTimeoutNative)(JNIEnv *env, jclass cls, jlong ptr, jint seconds)
{
	(void)env;
	(void)cls;
	curl_easy_setopt(REQ(ptr)->curl, CURLOPT_CONNECTTIMEOUT, (long)seconds);
}

/* A transfer slower than one byte per second for this long is given up (CURLE_OPERATION_TIMEDOUT). */
JNIEXPORT void JNICALL JNI_HR(setReadTimeoutNative)(JNIEnv *env, jclass cls, jlong ptr, jint seconds)
{
	(void)env;
	(void)cls;
	curl_easy_setopt(REQ(ptr)->curl, CURLOPT_LOW_SPEED_LIMIT, seconds > 0 ? 1L : 0L);
	curl_easy_setopt(REQ(ptr)->curl, CURLOPT_LOW_SPEED_TIME, (long)seconds);
}

JNIEXPORT void JNICALL JNI_HR(setRequestHeaderNative)(JNIEnv *env, jclass cls, jlong ptr, jstring name, jstring value)
{
	(void)cls;
	req_t *r = REQ(ptr);
	char *k = jstr_dup(env, name), *v = jstr_dup(env, value);
	size_t len = strlen(k) + strlen(v) + 4;
	char *line = malloc(len);
	if (*v)
		snprintf(line, len, "%s: %s", k, v);
	else
		snprintf(line, len, "%s;", k);
	r->headers = curl_slist_append(r->headers, line);
	free(line);
	free(k);
	free(v);
}

/* HttpInputStream: reads the body kept in memory; -1 at its end. */
JNIEXPORT jint JNICALL Java_com_garsadex_vpn_client_service_https_HttpInputStream_readInputStreamNative(JNIEnv *env,
		jclass cls, jlong ptr, jbyteArray buffer, jint offset, jint length)
{
	(void)cls;
	stream_t *s = (stream_t *)(intptr_t)ptr;
	if (s == NULL || s->req == NULL || length < 0)
		return -1;
	req_t *r = s->req;
	if (length == 0)
		return 0;
	if (r->read_pos >= r->body.len)
		return -1;
	size_t n = r->body.len - r->read_pos;
	if (n > (size_t)length)
		n = (size_t)length;
	(*env)->SetByteArrayRegion(env, buffer, offset, (jsize)n, (const jbyte *)r->body.data + r->read_pos);
	if ((*env)->ExceptionCheck(env))
		return -1;
	r->read_pos += n;
	return (jint)n;
}

/* ---- LineSelectionTask ---- */

#define MAX_LINES 32
#define MAX_SOCKS 64
#define PROBE_TIMEOUT_MS 8000

typedef struct {
	char *input;
	volatile int canceled;
} selector_t;

typedef struct {
	char scheme[8];
	char host[256];
	char port[8];
	char url[300];
} line_t;

/* "https://host:port/path", "host:port", "[v6]:port" or "host" into a line; 0 when it cannot be used. */
static int parse_line(const char *s, line_t *l)
{
	memset(l, 0, sizeof *l);
	const char *p = strstr(s, "://");
	if (p) {
		size_t n = (size_t)(p - s);
		if (n >= sizeof l->scheme)
			return 0;
		memcpy(l->scheme, s, n);
		for (size_t i = 0; i < n; i++)
			l->scheme[i] = (char)(l->scheme[i] >= 'A' && l->scheme[i] <= 'Z' ? l->scheme[i] + 32 : l->scheme[i]);
		p += 3;
	} else {
		strcpy(l->scheme, "https");
		p = s;
	}
	size_t hl = strcspn(p, "/?#");
	char hostport[300];
	if (hl == 0 || hl >= sizeof l->host)
		return 0;
	memcpy(hostport, p, hl);
	hostport[hl] = 0;
	char *port = NULL;
	if (hostport[0] == '[') {
		char *end = strchr(hostport, ']');
		if (end == NULL)
			return 0;
		*end = 0;
		snprintf(l->host, sizeof l->host, "%.255s", hostport + 1);
		if (end[1] == ':')
			port = end + 2;
	} else {
		char *c = strrchr(hostport, ':');
		if (c) {
			*c = 0;
			port = c + 1;
		}
		snprintf(l->host, sizeof l->host, "%.255s", hostport);
	}
	if (port && *port) {
		char *end = NULL;
		long n = strtol(port, &end, 10);
		if (*end != 0 || n < 1 || n > 65535)
			return 0;
		snprintf(l->port, sizeof l->port, "%ld", n);
	}
	else
		strcpy(l->port, strcmp(l->scheme, "http") == 0 ? "80" : "443");
	int v6 = strchr(l->host, ':') != NULL;
	char url[sizeof l->url];
	snprintf(url, sizeof url, "%s://%s%s%s:%s", l->scheme, v6 ? "[" : "", l->host, v6 ? "]" : "", l->port);
	memcpy(l->url, url, sizeof url);
	return l->host[0] != 0;
}

JNIEXPORT jlong JNICALL Java_com_garsadex_vpn_client_service_line_LineSelectionTask_createSelectorNative(JNIEnv *env,
		jobject thiz, jstring url)
{
	(void)thiz;
	selector_t *s = calloc(1, sizeof *s);
	if (s == NULL)
		return 0;
	s->input = jstr_dup(env, url);
	if (s->input == NULL || s->input[0] == 0) {
		free(s->input);
		free(s);
		return 0;
	}
	return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL Java_com_garsadex_vpn_client_service_line_LineSelectionTask_cancelSelectorNative(JNIEnv *env,
		jobject thiz, jlong ptr)
{
	(void)env;
	(void)thiz;
	if (ptr)
		((selector_t *)(intptr_t)ptr)->canceled = 1;
}

JNIEXPORT void JNICALL Java_com_garsadex_vpn_client_service_line_LineSelectionTask_destroySelectorNative(JNIEnv *env,
		jobject thiz, jlong ptr)
{
	(void)env;
	(void)thiz;
	selector_t *s = (selector_t *)(intptr_t)ptr;
	if (s) {
		free(s->input);
		free(s);
	}
}

/* Reports a failed selection through LineSelectionTask.dispatchSelectLineFailed(code). */
static jboolean select_failed(JNIEnv *env, jobject thiz, int code)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "dispatchSelectLineFailed", "(I)V");
	if (m == NULL)
		return JNI_FALSE;
	(*env)->CallVoidMethod(env, thiz, m, (jint)code);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

/* Connects to every address of every line at once; the first connect that completes wins. */
JNIEXPORT jboolean JNICALL Java_com_garsadex_vpn_client_service_line_LineSelectionTask_performLineSelectionNative(
		JNIEnv *env, jobject thiz, jlong ptr)
{
	selector_t *s = (selector_t *)(intptr_t)ptr;
	if (s == NULL)
		return JNI_FALSE;

	line_t lines[MAX_LINES];
	int nlines = 0;
	char *copy = strdup(s->input), *save = NULL;
	for (char *tok = strtok_r(copy, ";, \t\r\n", &save); tok && nlines < MAX_LINES;
			tok = strtok_r(NULL, ";, \t\r\n", &save)) {
		if (parse_line(tok, &lines[nlines]))
			nlines++;
	}
	free(copy);
	if (nlines == 0)
		return select_failed(env, thiz, -4);

	struct pollfd pfd[MAX_SOCKS];
	int owner[MAX_SOCKS];
	char addr[MAX_SOCKS][INET6_ADDRSTRLEN];
	int nsock = 0, resolved = 0;
	for (int i = 0; i < nlines && !s->canceled; i++) {
		struct addrinfo hints = { 0 }, *res = NULL;
		hints.ai_socktype = SOCK_STREAM;
		if (getaddrinfo(lines[i].host, lines[i].port, &hints, &res) != 0)
			continue;
		resolved++;
		for (struct addrinfo *a = res; a && nsock < MAX_SOCKS; a = a->ai_next) {
			int fd = socket(a->ai_family, SOCK_STREAM | SOCK_NONBLOCK | SOCK_CLOEXEC, 0);
			if (fd < 0)
				continue;
			if (connect(fd, a->ai_addr, a->ai_addrlen) < 0 && errno != EINPROGRESS) {
				close(fd);
				continue;
			}
			void *ip = a->ai_family == AF_INET6 ? (void *)&((struct sockaddr_in6 *)a->ai_addr)->sin6_addr
					: (void *)&((struct sockaddr_in *)a->ai_addr)->sin_addr;
			inet_ntop(a->ai_family, ip, addr[nsock], sizeof addr[nsock]);
			pfd[nsock].fd = fd;
			pfd[nsock].events = POLLOUT;
			owner[nsock] = i;
			nsock++;
		}
		freeaddrinfo(res);
	}

	int winner = -1, live = nsock;
	for (int waited = 0; winner < 0 && live > 0 && !s->canceled && waited < PROBE_TIMEOUT_MS; waited += 100) {
		if (poll(pfd, (nfds_t)nsock, 100) <= 0)
			continue;
		for (int k = 0; k < nsock; k++) {
			if (pfd[k].fd < 0 || pfd[k].revents == 0)
				continue;
			int err = 0;
			socklen_t el = sizeof err;
			getsockopt(pfd[k].fd, SOL_SOCKET, SO_ERROR, &err, &el);
			if (err == 0 && (pfd[k].revents & POLLOUT)) {
				winner = k;
				break;
			}
			close(pfd[k].fd);
			pfd[k].fd = -1; /* poll skips negative descriptors */
			live--;
		}
	}
	for (int k = 0; k < nsock; k++)
		if (pfd[k].fd >= 0)
			close(pfd[k].fd);

	if (s->canceled)
		return JNI_FALSE;
	if (winner < 0)
		return select_failed(env, thiz, resolved == 0 ? -6 : -3);

	line_t *l = &lines[owner[winner]];
	int v6 = strchr(addr[winner], ':') != NULL;
	char ipurl[INET6_ADDRSTRLEN + 32];
	snprintf(ipurl, sizeof ipurl, "%s://%s%s%s:%s", l->scheme, v6 ? "[" : "", addr[winner], v6 ? "]" : "", l->port);

	jclass scls = (*env)->FindClass(env, "java/lang/String");
	jobjectArray cands = (*env)->NewObjectArray(env, nlines, scls, NULL);
	for (int i = 0; i < nlines && cands; i++)
		(*env)->SetObjectArrayElement(env, cands, i, (*env)->NewStringUTF(env, lines[i].url));
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetMethodID(env, cls, "dispatchSelectLineSuccess",
			"(Ljava/lang/String;Ljava/lang/String;I[Ljava/lang/String;)V");
	if (m == NULL)
		return JNI_FALSE;
	(*env)->CallVoidMethod(env, thiz, m, (*env)->NewStringUTF(env, l->url), (*env)->NewStringUTF(env, ipurl),
			(jint)2, cands);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

/* ---- com.garsadex.vpn.client.service.auth.AuthNativesManager ----
 * The login's native helpers. The stand-in's encodings are plain and reversible where the gateway stand-in must read
 * them back: the EMM payload travels as Base64, the mobile id as the hex of a digest of the device id (SHA-256; the
 * form of older gateways, MD5). The authorization check is a real form request through libcurl. */

static jstring digest_hex(JNIEnv *env, jstring text, const EVP_MD *md)
{
	if (text == NULL)
		return NULL;
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	unsigned char out[EVP_MAX_MD_SIZE];
	unsigned int n = 0;
	EVP_Digest(s, strlen(s), out, &n, md, NULL);
	(*env)->ReleaseStringUTFChars(env, text, s);
	char hex[2 * EVP_MAX_MD_SIZE + 1];
	for (unsigned int i = 0; i < n; i++)
		sprintf(hex + 2 * i, "%02x", out[i]);
	hex[2 * n] = '\0';
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL
Java_com_garsadex_vpn_client_service_auth_AuthNativesManager_nEncryptMobileId(JNIEnv *env, jobject self, jstring id)
{
	return digest_hex(env, id, EVP_sha256());
}

JNIEXPORT jstring JNICALL
Java_com_garsadex_vpn_client_service_auth_AuthNativesManager_nDeprecatedEncryptMobileId(JNIEnv *env, jobject self, jstring id)
{
	return digest_hex(env, id, EVP_md5());
}

JNIEXPORT jstring JNICALL
Java_com_garsadex_vpn_client_service_auth_AuthNativesManager_nEncryptoData(JNIEnv *env, jobject self, jstring data)
{
	if (data == NULL)
		return NULL;
	const char *s = (*env)->GetStringUTFChars(env, data, NULL);
	size_t n = strlen(s);
	char *out = malloc(4 * ((n + 2) / 3) + 1);
	EVP_EncodeBlock((unsigned char *)out, (const unsigned char *)s, (int)n);
	(*env)->ReleaseStringUTFChars(env, data, s);
	jstring result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}

JNIEXPORT jstring JNICALL
Java_com_garsadex_vpn_client_service_auth_AuthNativesManager_nDecryptoData(JNIEnv *env, jobject self, jstring data)
{
	if (data == NULL)
		return NULL;
	const char *s = (*env)->GetStringUTFChars(env, data, NULL);
	size_t n = strlen(s);
	unsigned char *out = malloc(3 * (n / 4) + 1);
	int len = n % 4 == 0 ? EVP_DecodeBlock(out, (const unsigned char *)s, (int)n) : -1;
	(*env)->ReleaseStringUTFChars(env, data, s);
	if (len < 0) {
		free(out);
		return NULL;
	}
	while (len > 0 && out[len - 1] == '\0')
		len--; /* EVP_DecodeBlock counts the padding as zero bytes */
	out[len] = '\0';
	jstring result = (*env)->NewStringUTF(env, (char *)out);
	free(out);
	return result;
}

static size_t append_body(char *p, size_t size, size_t n, void *ud)
{
	struct { char *data; size_t len; } *buf = ud;
	char *grown = realloc(buf->data, buf->len + size * n + 1);
	if (grown == NULL)
		return 0;
	buf->data = grown;
	memcpy(buf->data + buf->len, p, size * n);
	buf->len += size * n;
	buf->data[buf->len] = '\0';
	return size * n;
}

JNIEXPORT jstring JNICALL
Java_com_garsadex_vpn_client_service_auth_AuthNativesManager_nRequetAuthorCheck(JNIEnv *env, jobject self, jstring url,
	jobject params, jstring method, jstring cipher)
{
	CURL *curl = curl_easy_init();
	if (curl == NULL)
		return NULL;
	/* The form body: key=value pairs of the map, URL-encoded. */
	char *form = calloc(1, 1);
	size_t form_len = 0;
	if (params != NULL) {
		jclass map_cls = (*env)->GetObjectClass(env, params);
		jobject entries = (*env)->CallObjectMethod(env, params,
			(*env)->GetMethodID(env, map_cls, "entrySet", "()Ljava/util/Set;"));
		jobject it = (*env)->CallObjectMethod(env, entries,
			(*env)->GetMethodID(env, (*env)->GetObjectClass(env, entries), "iterator", "()Ljava/util/Iterator;"));
		jclass it_cls = (*env)->GetObjectClass(env, it);
		jmethodID has_next = (*env)->GetMethodID(env, it_cls, "hasNext", "()Z");
		jmethodID next = (*env)->GetMethodID(env, it_cls, "next", "()Ljava/lang/Object;");
		jclass entry_cls = (*env)->FindClass(env, "java/util/Map$Entry");
		jmethodID get_key = (*env)->GetMethodID(env, entry_cls, "getKey", "()Ljava/lang/Object;");
		jmethodID get_value = (*env)->GetMethodID(env, entry_cls, "getValue", "()Ljava/lang/Object;");
		while ((*env)->CallBooleanMethod(env, it, has_next)) {
			jobject entry = (*env)->CallObjectMethod(env, it, next);
			jstring key = (*env)->CallObjectMethod(env, entry, get_key);
			jstring value = (*env)->CallObjectMethod(env, entry, get_value);
			const char *k = (*env)->GetStringUTFChars(env, key, NULL);
			const char *v = value != NULL ? (*env)->GetStringUTFChars(env, value, NULL) : "";
			char *ek = curl_easy_escape(curl, k, 0);
			char *ev = curl_easy_escape(curl, v, 0);
			form = realloc(form, form_len + strlen(ek) + strlen(ev) + 3);
			form_len += sprintf(form + form_len, "%s%s=%s", form_len ? "&" : "", ek, ev);
			curl_free(ek);
			curl_free(ev);
			(*env)->ReleaseStringUTFChars(env, key, k);
			if (value != NULL)
				(*env)->ReleaseStringUTFChars(env, value, v);
		}
	}
	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	const char *m = method != NULL ? (*env)->GetStringUTFChars(env, method, NULL) : "POST";
	struct { char *data; size_t len; } body = { calloc(1, 1), 0 };
	int is_get = strcasecmp(m, "GET") == 0;
	char *full_url = NULL;
	if (is_get && form_len > 0) {
		full_url = malloc(strlen(u) + form_len + 2);
		sprintf(full_url, "%s%c%s", u, strchr(u, '?') ? '&' : '?', form);
	}
	curl_easy_setopt(curl, CURLOPT_URL, full_url != NULL ? full_url : u);
	if (!is_get)
		curl_easy_setopt(curl, CURLOPT_POSTFIELDS, form);
	curl_easy_setopt(curl, CURLOPT_SSL_VERIFYPEER, 0L);
	curl_easy_setopt(curl, CURLOPT_SSL_VERIFYHOST, 0L);
	curl_easy_setopt(curl, CURLOPT_TIMEOUT, 30L);
	curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, append_body);
	curl_easy_setopt(curl, CURLOPT_WRITEDATA, &body);
	CURLcode rc = curl_easy_perform(curl);
	long code = 0;
	curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &code);
	curl_easy_cleanup(curl);
	(*env)->ReleaseStringUTFChars(env, url, u);
	if (method != NULL)
		(*env)->ReleaseStringUTFChars(env, method, m);
	free(form);
	free(full_url);
	jstring result = rc == CURLE_OK && code == 200 ? (*env)->NewStringUTF(env, body.data) : NULL;
	free(body.data);
	return result;
}

/* ---- com.garsadex.vpn.client.service.auth.AuthManager ----
 * The gateway's certificate flag and digest (login_auth.csp EFlag and Extra). The stand-in keeps them for
 * the requests; the comparison with the server certificate is made by the Java verifier that each request
 * hands over (dispatchCertificateVerifier), which receives the certificate's SHA-256. */
static char gateway_eflag[64];
static char gateway_digest[256];

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_auth_AuthManager_nativeUpdateEFlagAndMessageDigest(JNIEnv *env, jobject self,
	jstring flag, jstring extra)
{
	const char *f = (*env)->GetStringUTFChars(env, flag, NULL);
	const char *e = (*env)->GetStringUTFChars(env, extra, NULL);
	snprintf(gateway_eflag, sizeof gateway_eflag, "%s", f);
	snprintf(gateway_digest, sizeof gateway_digest, "%s", e);
	(*env)->ReleaseStringUTFChars(env, flag, f);
	(*env)->ReleaseStringUTFChars(env, extra, e);
}
