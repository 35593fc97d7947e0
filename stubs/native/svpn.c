/*
 * Stand-in for the EasyFile engine (libsvpn.so), the natives of ESCommon, CloudFM, TransferFM and LocalFM in
 * com.garsadex.vpn.client.service.easyfile. The real engine reaches the gateway's cloud storages over the VPN;
 * this stand-in does the same file work in a local folder, one subfolder per storage id: the cloud path
 * {storage id 12, "/a/b.txt"} is the file <store>/12/a/b.txt.
 *
 * The store folder is, in this order: the environment variable EFS_STORE_ROOT; else "__cloud" beside the
 * local root that efsStartup's EFSConfig hands over (mLocalRootPath is "<home>/__local", so the store is
 * "<home>/__cloud"); else, or when that folder cannot be made, $TMPDIR/efs-store or /tmp/efs-store. Every call before efsStartup, or after
 * efsCleanup, fails with error 7 (the session has expired), as the engine does without a session.
 *
 * What it does, in the forms the Java side reads:
 * - listing and finding answer {"root":{"status":"0","data":{"file":[{"name","type","size","last_modify"}]}}}
 *   with every value a JSON string (type "1" is a folder, last_modify in Unix seconds), or "data":"" when
 *   nothing is there. Found names are relative to the searched folder ("sub/x.txt"). Partial uploads
 *   ("*.~EFD") are not shown.
 * - mkdir, rename, delete, copy and move work on the store; copy and move report progress in bytes through
 *   CloudFM.progressCallBack and answer the list of the new entries in the same JSON form.
 * - upload and download copy the file into "<target>.~EFD" in chunks, call TransferFM.progressCallBack
 *   (total, bytes done; the last call has now == total) and, once at the start, TransferFM.cookieCallback with
 *   a cookie that efsResume takes to go on from the partial file; the finished file is then renamed into place.
 *   The chunks are paced to EFS_STORE_RATE bytes a second (default 1 MiB, 0 for no pacing), as a transfer over
 *   the network takes time, so that pause and resume can be seen.
 * - efsPause and efsCancel stop a running job: its blocking call returns with error 124 and the partial file
 *   stays for a resume.
 * All callbacks are made synchronously on the Java thread that made the blocking call.
 * Failures throw EFSException whose message is the decimal error code (the index into R.array.es_error_type).
 * LocalFM.fixPathName renames, in the folder it is given, entries whose names are not valid UTF-8 (which Java
 * cannot open by name) to names where each bad byte is replaced by '_'.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define EFS_EXCEPTION "com/garsadex/vpn/client/service/easyfile/common/EFSException"
#define PARTIAL_SUFFIX ".~EFD"
#define CHUNK_SIZE (32 * 1024)
#define MAX_JOBS 64

/* Error codes: indexes of R.array.es_error_type, and 124 for a job that was paused or cancelled. */
enum {
	ERR_NONE = 0,
	ERR_INVALID = 1,
	ERR_NOT_FOUND = 2,
	ERR_EXISTS = 3,
	ERR_DENIED = 4,
	ERR_NO_SPACE = 5,
	ERR_SESSION = 7,
	ERR_BUSY = 9,
	ERR_BAD_NAME = 10,
	ERR_TOO_LONG = 11,
	ERR_NOT_EMPTY = 12,
	ERR_READ = 13,
	ERR_WRITE = 14,
	ERR_TOO_MANY_JOBS = 18,
	ERR_INTO_ITSELF = 20,
	ERR_DELETE_SOME = 21,
	ERR_UNKNOWN = 23,
	ERR_STOPPED = 124
};

/* Job types that efsCreateJob takes. */
enum { JOB_UPLOAD = 1, JOB_DOWNLOAD = 2, JOB_MOVE = 3, JOB_COPY = 4, JOB_FIND = 5 };

struct job {
	int id;
	int type;
	int used;
	int busy;
	int destroy_when_done;
	int stop; /* read and written with __atomic builtins: set from another thread by efsPause/efsCancel */
};

static pthread_mutex_t state_lock = PTHREAD_MUTEX_INITIALIZER;
static int started = 0;
static char store_root[PATH_MAX];
static char session[512];
static long transfer_rate = 1024 * 1024;
static struct job jobs[MAX_JOBS];
static int next_job_id = 1;

static void log_line(const char *fmt, const char *arg)
{
	fprintf(stderr, "efs stand-in: ");
	fprintf(stderr, fmt, arg);
	fputc('\n', stderr);
}

/* ---------- Java strings and exceptions ---------- */

/* Java strings are UTF-16; file names on disk are UTF-8. Returns a malloc'd UTF-8 copy, or NULL for null. */
static char *utf8_from_jstring(JNIEnv *env, jstring text)
{
	if (text == NULL)
		return NULL;
	jsize len = (*env)->GetStringLength(env, text);
	const jchar *chars = (*env)->GetStringChars(env, text, NULL);
	char *out = malloc((size_t)len * 3 + 1);
	size_t n = 0;
	for (jsize i = 0; i < len; i++) {
		uint32_t c = chars[i];
		if (c >= 0xD800 && c <= 0xDBFF && i + 1 < len && chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF) {
			c = 0x10000 + ((c - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
			i++;
		} else if (c >= 0xD800 && c <= 0xDFFF) {
			c = 0xFFFD;
		}
		if (c < 0x80) {
			out[n++] = (char)c;
		} else if (c < 0x800) {
			out[n++] = (char)(0xC0 | (c >> 6));
			out[n++] = (char)(0x80 | (c & 0x3F));
		} else if (c < 0x10000) {
			out[n++] = (char)(0xE0 | (c >> 12));
			out[n++] = (char)(0x80 | ((c >> 6) & 0x3F));
			out[n++] = (char)(0x80 | (c & 0x3F));
		} else {
			out[n++] = (char)(0xF0 | (c >> 18));
			out[n++] = (char)(0x80 | ((c >> 12) & 0x3F));
			out[n++] = (char)(0x80 | ((c >> 6) & 0x3F));
			out[n++] = (char)(0x80 | (c & 0x3F));
		}
	}
	out[n] = '\0';
	(*env)->ReleaseStringChars(env, text, chars);
	return out;
}

/*
 * Decodes one UTF-8 character at s (len bytes left). Returns its length and the code point in *cp, or 0 when
 * the bytes are not valid UTF-8.
 */
static int utf8_decode(const unsigned char *s, size_t len, uint32_t *cp)
{
	if (s[0] < 0x80) {
		*cp = s[0];
		return 1;
	}
	int n;
	uint32_t c, min;
	if ((s[0] & 0xE0) == 0xC0) {
		n = 2; c = s[0] & 0x1F; min = 0x80;
	} else if ((s[0] & 0xF0) == 0xE0) {
		n = 3; c = s[0] & 0x0F; min = 0x800;
	} else if ((s[0] & 0xF8) == 0xF0) {
		n = 4; c = s[0] & 0x07; min = 0x10000;
	} else {
		return 0;
	}
	if ((size_t)n > len)
		return 0;
	for (int i = 1; i < n; i++) {
		if ((s[i] & 0xC0) != 0x80)
			return 0;
		c = (c << 6) | (s[i] & 0x3F);
	}
	if (c < min || c > 0x10FFFF || (c >= 0xD800 && c <= 0xDFFF))
		return 0;
	*cp = c;
	return n;
}

/* Makes a Java string of UTF-8 text; bytes that are not valid UTF-8 become U+FFFD. */
static jstring jstring_from_utf8(JNIEnv *env, const char *text)
{
	size_t len = strlen(text);
	jchar *out = malloc((len + 1) * sizeof(jchar));
	size_t n = 0, i = 0;
	while (i < len) {
		uint32_t c;
		int used = utf8_decode((const unsigned char *)text + i, len - i, &c);
		if (used == 0) {
			c = 0xFFFD;
			used = 1;
		}
		i += used;
		if (c >= 0x10000) {
			c -= 0x10000;
			out[n++] = (jchar)(0xD800 + (c >> 10));
			out[n++] = (jchar)(0xDC00 + (c & 0x3FF));
		} else {
			out[n++] = (jchar)c;
		}
	}
	jstring result = (*env)->NewString(env, out, (jsize)n);
	free(out);
	return result;
}

static void throw_efs(JNIEnv *env, int code)
{
	char message[16];
	snprintf(message, sizeof message, "%d", code);
	jclass cls = (*env)->FindClass(env, EFS_EXCEPTION);
	if (cls != NULL)
		(*env)->ThrowNew(env, cls, message);
}

static int error_from_errno(int err)
{
	switch (err) {
	case ENOENT:
	case ENOTDIR:
		return ERR_NOT_FOUND;
	case EEXIST:
		return ERR_EXISTS;
	case EACCES:
	case EPERM:
	case EROFS:
		return ERR_DENIED;
	case ENOSPC:
	case EDQUOT:
		return ERR_NO_SPACE;
	case ENAMETOOLONG:
		return ERR_TOO_LONG;
	case ENOTEMPTY:
		return ERR_NOT_EMPTY;
	case EBUSY:
	case ETXTBSY:
		return ERR_BUSY;
	case EINVAL:
	case EISDIR:
		return ERR_INVALID;
	default:
		return ERR_UNKNOWN;
	}
}

/* The UTF-8 copy of element i of a String[] (NULL for a null element). */
static char *utf8_from_element(JNIEnv *env, jobjectArray array, jsize i)
{
	jstring element = (*env)->GetObjectArrayElement(env, array, i);
	char *text = utf8_from_jstring(env, element);
	(*env)->DeleteLocalRef(env, element);
	return text;
}

/* ---------- state and jobs ---------- */

static int is_started(void)
{
	pthread_mutex_lock(&state_lock);
	int result = started;
	pthread_mutex_unlock(&state_lock);
	return result;
}

static struct job *find_job(int id)
{
	for (int i = 0; i < MAX_JOBS; i++)
		if (jobs[i].used && jobs[i].id == id)
			return &jobs[i];
	return NULL;
}

/* Marks the job as running a blocking call. Returns NULL when there is no such job. */
static struct job *job_begin(int id)
{
	pthread_mutex_lock(&state_lock);
	struct job *job = find_job(id);
	if (job != NULL)
		job->busy = 1;
	pthread_mutex_unlock(&state_lock);
	return job;
}

static void job_end(struct job *job)
{
	pthread_mutex_lock(&state_lock);
	job->busy = 0;
	if (job->destroy_when_done)
		memset(job, 0, sizeof *job);
	pthread_mutex_unlock(&state_lock);
}

static int job_stopped(struct job *job)
{
	return __atomic_load_n(&job->stop, __ATOMIC_SEQ_CST);
}

/* Asks a job to stop; its blocking call returns with ERR_STOPPED. Returns 0 when there is no such job. */
static int stop_job(int id)
{
	pthread_mutex_lock(&state_lock);
	struct job *job = find_job(id);
	if (job != NULL)
		__atomic_store_n(&job->stop, 1, __ATOMIC_SEQ_CST);
	pthread_mutex_unlock(&state_lock);
	return job != NULL;
}

/* ---------- paths ---------- */

static int mkdir_p(const char *path)
{
	char buf[PATH_MAX];
	if (strlen(path) >= sizeof buf)
		return ERR_TOO_LONG;
	strcpy(buf, path);
	for (char *p = buf + 1; *p; p++) {
		if (*p == '/') {
			*p = '\0';
			if (mkdir(buf, 0755) != 0 && errno != EEXIST)
				return error_from_errno(errno);
			*p = '/';
		}
	}
	if (mkdir(buf, 0755) != 0 && errno != EEXIST)
		return error_from_errno(errno);
	return ERR_NONE;
}

/*
 * A relative name is usable when it is not empty and has no "." or ".." part, so that no path leaves its
 * storage; with allow_slash 0 it must also be a single name.
 */
static int valid_name(const char *name, int allow_slash)
{
	if (name == NULL || name[0] == '\0')
		return 0;
	if (!allow_slash && strchr(name, '/') != NULL)
		return 0;
	const char *part = name;
	while (*part) {
		size_t n = strcspn(part, "/");
		if ((n == 1 && part[0] == '.') || (n == 2 && part[0] == '.' && part[1] == '.'))
			return 0;
		part += n;
		while (*part == '/')
			part++;
	}
	return 1;
}

static int join_path(char *out, size_t size, const char *dir, const char *name)
{
	int n = snprintf(out, size, "%s/%s", dir, name);
	return n < 0 || (size_t)n >= size ? ERR_TOO_LONG : ERR_NONE;
}

/*
 * Reads an EFSPathFile {mRappStorageId, mPathFile}. *rel gets a malloc'd copy of the path (never NULL on
 * success).
 */
static int read_path_info(JNIEnv *env, jobject info, int *storage_id, char **rel)
{
	if (info == NULL)
		return ERR_INVALID;
	jclass cls = (*env)->GetObjectClass(env, info);
	jfieldID id_field = (*env)->GetFieldID(env, cls, "mRappStorageId", "I");
	jfieldID path_field = (*env)->GetFieldID(env, cls, "mPathFile", "Ljava/lang/String;");
	if (id_field == NULL || path_field == NULL) {
		(*env)->ExceptionClear(env);
		return ERR_INVALID;
	}
	(*env)->DeleteLocalRef(env, cls);
	*storage_id = (*env)->GetIntField(env, info, id_field);
	jstring path = (*env)->GetObjectField(env, info, path_field);
	*rel = utf8_from_jstring(env, path);
	(*env)->DeleteLocalRef(env, path);
	if (*rel == NULL)
		*rel = strdup("/");
	return ERR_NONE;
}

/*
 * Turns a cloud location into "<store>/<id>/<path>" without a trailing slash; *at_root (if given) tells
 * whether the path is the storage's root. The storage folder is made on first use, as every configured
 * storage exists on the server.
 */
static int store_path_of(int storage_id, const char *path, char *out, size_t size, int *at_root)
{
	if (storage_id < 0)
		return ERR_INVALID;
	const char *rel = path;
	while (*rel == '/')
		rel++;
	if (rel[0] != '\0' && !valid_name(rel, 1))
		return ERR_BAD_NAME;
	if (at_root != NULL)
		*at_root = rel[0] == '\0';

	char storage[PATH_MAX];
	pthread_mutex_lock(&state_lock);
	int n = snprintf(storage, sizeof storage, "%s/%d", store_root, storage_id);
	pthread_mutex_unlock(&state_lock);
	int err = n < 0 || (size_t)n >= sizeof storage ? ERR_TOO_LONG : mkdir_p(storage);
	if (err != ERR_NONE)
		return err;
	if (rel[0] == '\0')
		n = snprintf(out, size, "%s", storage);
	else
		n = snprintf(out, size, "%s/%s", storage, rel);
	if (n < 0 || (size_t)n >= size)
		return ERR_TOO_LONG;
	size_t len = strlen(out);
	while (len > 1 && out[len - 1] == '/')
		out[--len] = '\0';
	return ERR_NONE;
}

/* store_path_of for an EFSPathFile. */
static int store_path(JNIEnv *env, jobject info, char *out, size_t size)
{
	int storage_id;
	char *rel;
	int err = read_path_info(env, info, &storage_id, &rel);
	if (err != ERR_NONE)
		return err;
	err = store_path_of(storage_id, rel, out, size, NULL);
	free(rel);
	return err;
}

static int ends_with(const char *text, const char *suffix)
{
	size_t a = strlen(text), b = strlen(suffix);
	return a >= b && strcmp(text + a - b, suffix) == 0;
}

static const char *base_name(const char *path)
{
	const char *slash = strrchr(path, '/');
	return slash != NULL ? slash + 1 : path;
}

/* ---------- JSON ---------- */

struct text {
	char *data;
	size_t len, cap;
};

static void text_add(struct text *t, const char *s, size_t n)
{
	if (t->len + n + 1 > t->cap) {
		size_t cap = t->cap ? t->cap : 256;
		while (t->len + n + 1 > cap)
			cap *= 2;
		t->data = realloc(t->data, cap);
		t->cap = cap;
	}
	memcpy(t->data + t->len, s, n);
	t->len += n;
	t->data[t->len] = '\0';
}

static void text_puts(struct text *t, const char *s)
{
	text_add(t, s, strlen(s));
}

static void text_json_string(struct text *t, const char *s)
{
	text_puts(t, "\"");
	for (; *s; s++) {
		unsigned char c = (unsigned char)*s;
		char esc[8];
		if (c == '"' || c == '\\') {
			esc[0] = '\\';
			esc[1] = (char)c;
			text_add(t, esc, 2);
		} else if (c < 0x20) {
			snprintf(esc, sizeof esc, "\\u%04x", c);
			text_puts(t, esc);
		} else {
			text_add(t, (const char *)&c, 1);
		}
	}
	text_puts(t, "\"");
}

/* One entry of the "file" array; name is relative to the listed folder. */
static void json_entry(struct text *t, int *count, const char *name, const struct stat *st)
{
	char number[32];
	text_puts(t, *count == 0 ? "{\"name\":" : ",{\"name\":");
	text_json_string(t, name);
	text_puts(t, S_ISDIR(st->st_mode) ? ",\"type\":\"1\",\"size\":\"" : ",\"type\":\"0\",\"size\":\"");
	snprintf(number, sizeof number, "%lld", S_ISDIR(st->st_mode) ? 0LL : (long long)st->st_size);
	text_puts(t, number);
	text_puts(t, "\",\"last_modify\":\"");
	snprintf(number, sizeof number, "%lld", (long long)st->st_mtime);
	text_puts(t, number);
	text_puts(t, "\"}");
	(*count)++;
}

static void json_begin(struct text *t)
{
	text_puts(t, "{\"root\":{\"status\":\"0\",\"data\":{\"file\":[");
}

/* Closes the document; with no entries the answer is "data":"", as the engine sends for an empty folder. */
static jstring json_finish(JNIEnv *env, struct text *t, int count)
{
	jstring result;
	if (count == 0) {
		result = jstring_from_utf8(env, "{\"root\":{\"status\":\"0\",\"data\":\"\"}}");
	} else {
		text_puts(t, "]}}}");
		result = jstring_from_utf8(env, t->data);
	}
	free(t->data);
	t->data = NULL;
	return result;
}

/*
 * Walks the folder dir. Entries whose lower-case name holds keyword (every entry when keyword is NULL) are
 * added with their path relative to the walk's start (prefix). With recursive 0 only dir itself is read.
 * Partial uploads are skipped. Returns an error code, ERR_STOPPED when the job was stopped.
 */
static int walk_folder(const char *dir, const char *prefix, const char *keyword, int recursive, struct job *job,
	struct text *t, int *count)
{
	DIR *d = opendir(dir);
	if (d == NULL)
		return error_from_errno(errno);
	int err = ERR_NONE;
	struct dirent *e;
	while (err == ERR_NONE && (e = readdir(d)) != NULL) {
		if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0 || ends_with(e->d_name, PARTIAL_SUFFIX))
			continue;
		if (job != NULL && job_stopped(job)) {
			err = ERR_STOPPED;
			break;
		}
		char full[PATH_MAX], rel[PATH_MAX];
		struct stat st;
		if (join_path(full, sizeof full, dir, e->d_name) != ERR_NONE || stat(full, &st) != 0)
			continue;
		if (prefix[0] == '\0')
			snprintf(rel, sizeof rel, "%s", e->d_name);
		else if (join_path(rel, sizeof rel, prefix, e->d_name) != ERR_NONE)
			continue;

		int match = 1;
		if (keyword != NULL) {
			char lower[NAME_MAX + 1];
			size_t i;
			for (i = 0; e->d_name[i] && i < NAME_MAX; i++)
				lower[i] = (e->d_name[i] >= 'A' && e->d_name[i] <= 'Z') ? (char)(e->d_name[i] + 32) : e->d_name[i];
			lower[i] = '\0';
			match = strstr(lower, keyword) != NULL;
		}
		if (match)
			json_entry(t, count, rel, &st);
		if (recursive && S_ISDIR(st.st_mode))
			err = walk_folder(full, rel, keyword, recursive, job, t, count);
	}
	closedir(d);
	return err;
}

/* ---------- file work ---------- */

static int remove_tree(const char *path)
{
	struct stat st;
	if (lstat(path, &st) != 0)
		return errno == ENOENT ? ERR_NONE : error_from_errno(errno);
	if (!S_ISDIR(st.st_mode))
		return unlink(path) == 0 ? ERR_NONE : error_from_errno(errno);
	DIR *d = opendir(path);
	if (d == NULL)
		return error_from_errno(errno);
	int err = ERR_NONE;
	struct dirent *e;
	while ((e = readdir(d)) != NULL) {
		if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0)
			continue;
		char child[PATH_MAX];
		int child_err = join_path(child, sizeof child, path, e->d_name);
		if (child_err == ERR_NONE)
			child_err = remove_tree(child);
		if (child_err != ERR_NONE)
			err = child_err;
	}
	closedir(d);
	if (err == ERR_NONE && rmdir(path) != 0)
		err = error_from_errno(errno);
	return err;
}

/* The bytes of all files below path, for copy and move progress. */
static long long tree_size(const char *path)
{
	struct stat st;
	if (stat(path, &st) != 0)
		return 0;
	if (!S_ISDIR(st.st_mode))
		return st.st_size;
	long long total = 0;
	DIR *d = opendir(path);
	if (d == NULL)
		return 0;
	struct dirent *e;
	while ((e = readdir(d)) != NULL) {
		char child[PATH_MAX];
		if (strcmp(e->d_name, ".") != 0 && strcmp(e->d_name, "..") != 0
			&& join_path(child, sizeof child, path, e->d_name) == ERR_NONE)
			total += tree_size(child);
	}
	closedir(d);
	return total;
}

static jint clamp_int(long long value)
{
	return value > INT_MAX ? INT_MAX : (jint)value;
}

/* Calls progressCallBack(int job, int total, int now, byte[] data) on the object whose native runs. */
static void report_progress(JNIEnv *env, jobject self, int job_id, long long total, long long now)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID mid = (*env)->GetMethodID(env, cls, "progressCallBack", "(III[B)V");
	if (mid == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->DeleteLocalRef(env, cls);
	(*env)->CallVoidMethod(env, self, mid, (jint)job_id, clamp_int(total), clamp_int(now), (jbyteArray)NULL);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

struct progress {
	JNIEnv *env;
	jobject self;
	struct job *job;
	long long total;
	long long done;
	long long reported;
};

/* Reports copy or move progress after each MiB and, with force, at the end of each file. */
static void copy_progress(struct progress *p, int force)
{
	if (force || p->done - p->reported >= 1024 * 1024) {
		report_progress(p->env, p->self, p->job->id, p->total, p->done);
		p->reported = p->done;
	}
}

/* Copies one file; the target is replaced. */
static int copy_file(const char *src, const char *dst, struct progress *p)
{
	FILE *in = fopen(src, "rb");
	if (in == NULL)
		return error_from_errno(errno);
	FILE *out = fopen(dst, "wb");
	if (out == NULL) {
		int err = error_from_errno(errno);
		fclose(in);
		return err;
	}
	char buf[CHUNK_SIZE];
	size_t n;
	int err = ERR_NONE;
	while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
		if (job_stopped(p->job)) {
			err = ERR_STOPPED;
			break;
		}
		if (fwrite(buf, 1, n, out) != n) {
			err = errno == ENOSPC ? ERR_NO_SPACE : ERR_WRITE;
			break;
		}
		p->done += (long long)n;
		copy_progress(p, 0);
	}
	if (err == ERR_NONE && ferror(in))
		err = ERR_READ;
	fclose(in);
	if (fclose(out) != 0 && err == ERR_NONE)
		err = ERR_WRITE;
	if (err != ERR_NONE)
		unlink(dst);
	else
		copy_progress(p, 1);
	return err;
}

static int copy_tree(const char *src, const char *dst, struct progress *p)
{
	struct stat st;
	if (stat(src, &st) != 0)
		return error_from_errno(errno);
	if (!S_ISDIR(st.st_mode))
		return copy_file(src, dst, p);
	if (mkdir(dst, 0755) != 0 && errno != EEXIST)
		return error_from_errno(errno);
	DIR *d = opendir(src);
	if (d == NULL)
		return error_from_errno(errno);
	int err = ERR_NONE;
	struct dirent *e;
	while (err == ERR_NONE && (e = readdir(d)) != NULL) {
		if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0)
			continue;
		char from[PATH_MAX], to[PATH_MAX];
		err = join_path(from, sizeof from, src, e->d_name);
		if (err == ERR_NONE)
			err = join_path(to, sizeof to, dst, e->d_name);
		if (err == ERR_NONE)
			err = copy_tree(from, to, p);
	}
	closedir(d);
	return err;
}

/*
 * A free name for keeping both: "a.txt" becomes "a(1).txt", then "a(2).txt"; a folder or a name without an
 * extension gets the number at the end.
 */
static int numbered_path(char *out, size_t size, const char *dir, const char *name, int is_dir)
{
	const char *dot = is_dir ? NULL : strrchr(name, '.');
	if (dot == name)
		dot = NULL;
	size_t stem = dot != NULL ? (size_t)(dot - name) : strlen(name);
	for (int i = 1; i < 10000; i++) {
		int n = snprintf(out, size, "%s/%.*s(%d)%s", dir, (int)stem, name, i, dot != NULL ? dot : "");
		if (n < 0 || (size_t)n >= size)
			return ERR_TOO_LONG;
		struct stat st;
		if (lstat(out, &st) != 0)
			return ERR_NONE;
	}
	return ERR_EXISTS;
}

/*
 * Copy (move 0) or move (move 1) of the names below the source folder into the target folder. A name already
 * in the target is replaced with overwrite, else both are kept under a numbered name. Answers the new
 * entries in the list JSON.
 */
static jstring copy_or_move(JNIEnv *env, jobject self, jint job_id, jobject info, jboolean overwrite, int move)
{
	if (!is_started()) {
		throw_efs(env, ERR_SESSION);
		return NULL;
	}
	if (info == NULL) {
		throw_efs(env, ERR_INVALID);
		return NULL;
	}
	jclass cls = (*env)->GetObjectClass(env, info);
	jobject src_info = (*env)->GetObjectField(env, info,
		(*env)->GetFieldID(env, cls, "mSrcPathinfo", "Lcom/garsadex/vpn/client/service/easyfile/common/EFSPathFile;"));
	jobject dst_info = (*env)->GetObjectField(env, info,
		(*env)->GetFieldID(env, cls, "mDstPathinfo", "Lcom/garsadex/vpn/client/service/easyfile/common/EFSPathFile;"));
	jobjectArray names = (*env)->GetObjectField(env, info,
		(*env)->GetFieldID(env, cls, "mFileNamelist", "[Ljava/lang/String;"));
	if ((*env)->ExceptionCheck(env))
		return NULL;

	char src_dir[PATH_MAX], dst_dir[PATH_MAX];
	int err = store_path(env, src_info, src_dir, sizeof src_dir);
	if (err == ERR_NONE)
		err = store_path(env, dst_info, dst_dir, sizeof dst_dir);
	if (err == ERR_NONE && names == NULL)
		err = ERR_INVALID;
	struct stat st;
	if (err == ERR_NONE && (stat(dst_dir, &st) != 0 || !S_ISDIR(st.st_mode)))
		err = ERR_NOT_FOUND;
	if (err != ERR_NONE) {
		throw_efs(env, err);
		return NULL;
	}
	struct job *job = job_begin(job_id);
	if (job == NULL) {
		throw_efs(env, ERR_INVALID);
		return NULL;
	}

	jsize count = (*env)->GetArrayLength(env, names);
	struct progress p = { env, self, job, 0, 0, 0 };
	for (jsize i = 0; i < count; i++) {
		char *name = utf8_from_element(env, names, i);
		char from[PATH_MAX];
		if (name != NULL && valid_name(name, 1) && join_path(from, sizeof from, src_dir, name) == ERR_NONE)
			p.total += tree_size(from);
		free(name);
	}

	struct text t = { NULL, 0, 0 };
	int entries = 0;
	json_begin(&t);
	for (jsize i = 0; i < count && err == ERR_NONE; i++) {
		char *name = utf8_from_element(env, names, i);
		char from[PATH_MAX], to[PATH_MAX];
		struct stat from_st, to_st;
		if (job_stopped(job))
			err = ERR_STOPPED;
		else if (name == NULL || !valid_name(name, 1))
			err = ERR_BAD_NAME;
		else if ((err = join_path(from, sizeof from, src_dir, name)) != ERR_NONE
			|| (err = join_path(to, sizeof to, dst_dir, base_name(name))) != ERR_NONE)
			;
		else if (stat(from, &from_st) != 0)
			err = error_from_errno(errno);
		else if (S_ISDIR(from_st.st_mode) && strncmp(to, from, strlen(from)) == 0 && to[strlen(from)] == '/')
			err = ERR_INTO_ITSELF; /* a folder into one of its own subfolders */
		else if (strncmp(from, to, strlen(to)) == 0 && from[strlen(to)] == '/')
			err = ERR_INTO_ITSELF; /* replacing a folder that holds the source */
		else {
			int same = strcmp(from, to) == 0;
			if (lstat(to, &to_st) == 0) {
				if (overwrite && same) {
					/* Replacing an entry by itself leaves it as it is. */
					p.done += tree_size(from);
					json_entry(&t, &entries, base_name(to), &from_st);
					free(name);
					continue;
				} else if (overwrite) {
					err = remove_tree(to);
				} else {
					err = numbered_path(to, sizeof to, dst_dir, base_name(name), S_ISDIR(from_st.st_mode));
				}
			}
			if (err == ERR_NONE && move) {
				if (rename(from, to) == 0) {
					p.done += tree_size(to);
					copy_progress(&p, 1);
				} else if (errno == EXDEV) {
					err = copy_tree(from, to, &p);
					if (err == ERR_NONE)
						err = remove_tree(from);
				} else {
					err = error_from_errno(errno);
				}
			} else if (err == ERR_NONE) {
				err = copy_tree(from, to, &p);
				if (err != ERR_NONE)
					remove_tree(to);
			}
			if (err == ERR_NONE && stat(to, &to_st) == 0)
				json_entry(&t, &entries, base_name(to), &to_st);
		}
		free(name);
	}
	job_end(job);
	if (err != ERR_NONE) {
		free(t.data);
		throw_efs(env, err);
		return NULL;
	}
	return json_finish(env, &t, entries);
}

/* ---------- transfers ---------- */

/* The cookie fields are joined by '|'; '%' and '|' inside a field are written as %25 and %7C. */
static void cookie_add(struct text *t, const char *field)
{
	for (; *field; field++) {
		if (*field == '%')
			text_puts(t, "%25");
		else if (*field == '|')
			text_puts(t, "%7C");
		else
			text_add(t, field, 1);
	}
}

/* Splits the next field off *cursor into out (decoded). Returns 0 when there is none. */
static int cookie_field(const char **cursor, char *out, size_t size)
{
	const char *p = *cursor;
	if (p == NULL)
		return 0;
	size_t n = 0;
	while (*p && *p != '|') {
		char c = *p++;
		if (c == '%' && strncmp(p, "25", 2) == 0) {
			c = '%';
			p += 2;
		} else if (c == '%' && strncmp(p, "7C", 2) == 0) {
			c = '|';
			p += 2;
		}
		if (n + 1 < size)
			out[n++] = c;
	}
	out[n] = '\0';
	*cursor = *p == '|' ? p + 1 : NULL;
	return 1;
}

static void send_cookie(JNIEnv *env, jobject self, int job_id, const char *cookie)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID mid = (*env)->GetMethodID(env, cls, "cookieCallback", "(ILjava/lang/String;[B)V");
	if (mid == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->DeleteLocalRef(env, cls);
	jstring text = jstring_from_utf8(env, cookie);
	(*env)->CallVoidMethod(env, self, mid, (jint)job_id, text, (jbyteArray)NULL);
	(*env)->DeleteLocalRef(env, text);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static double now_seconds(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (double)ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Waits until sent bytes fit the rate since start, in short steps so that a pause is seen at once. */
static void pace(struct job *job, double start, long long sent, long rate)
{
	if (rate <= 0)
		return;
	double due = start + (double)sent / (double)rate;
	for (;;) {
		double left = due - now_seconds();
		if (left <= 0 || job_stopped(job))
			return;
		if (left > 0.05)
			left = 0.05;
		struct timespec ts = { 0, (long)(left * 1e9) };
		nanosleep(&ts, NULL);
	}
}

/*
 * Copies src into "<dst>.~EFD", going on from what that partial file already holds, then renames it to dst.
 * Progress is reported in bytes of the whole file. Returns ERR_STOPPED when the job was paused or cancelled;
 * the partial file then stays.
 */
static int transfer(JNIEnv *env, jobject self, struct job *job, const char *src, const char *dst, int overwrite)
{
	struct stat st;
	if (stat(src, &st) != 0)
		return error_from_errno(errno);
	if (S_ISDIR(st.st_mode))
		return ERR_INVALID; /* the file manager transfers files only */
	long long total = st.st_size;
	/* A folder of that name is never replaced by a file. */
	if (lstat(dst, &st) == 0 && (!overwrite || S_ISDIR(st.st_mode)))
		return ERR_EXISTS;

	char partial[PATH_MAX], parent[PATH_MAX];
	if (snprintf(partial, sizeof partial, "%s%s", dst, PARTIAL_SUFFIX) >= (int)sizeof partial)
		return ERR_TOO_LONG;
	snprintf(parent, sizeof parent, "%s", dst);
	char *slash = strrchr(parent, '/');
	if (slash != NULL && slash != parent) {
		*slash = '\0';
		int err = mkdir_p(parent);
		if (err != ERR_NONE)
			return err;
	}

	long long done = 0;
	struct stat part_st;
	if (stat(partial, &part_st) == 0 && S_ISREG(part_st.st_mode) && part_st.st_size <= total)
		done = part_st.st_size;
	FILE *in = fopen(src, "rb");
	if (in == NULL)
		return error_from_errno(errno);
	FILE *out = fopen(partial, done > 0 ? "r+b" : "wb");
	if (out == NULL) {
		int err = error_from_errno(errno);
		fclose(in);
		return err;
	}
	if (fseeko(in, (off_t)done, SEEK_SET) != 0 || fseeko(out, (off_t)done, SEEK_SET) != 0) {
		fclose(in);
		fclose(out);
		return ERR_READ;
	}

	pthread_mutex_lock(&state_lock);
	long rate = transfer_rate;
	pthread_mutex_unlock(&state_lock);
	if (done > 0 && done < total)
		report_progress(env, self, job->id, total, done);

	double start = now_seconds();
	long long sent = 0;
	char buf[CHUNK_SIZE];
	int err = ERR_NONE;
	while (done < total) {
		if (job_stopped(job) || !is_started()) {
			err = ERR_STOPPED;
			break;
		}
		size_t want = total - done < (long long)sizeof buf ? (size_t)(total - done) : sizeof buf;
		size_t n = fread(buf, 1, want, in);
		if (n == 0) {
			err = ERR_READ;
			break;
		}
		if (fwrite(buf, 1, n, out) != n || fflush(out) != 0) {
			err = errno == ENOSPC ? ERR_NO_SPACE : ERR_WRITE;
			break;
		}
		done += (long long)n;
		sent += (long long)n;
		if (done < total)
			report_progress(env, self, job->id, total, done);
		pace(job, start, sent, rate);
	}
	fclose(in);
	if (fclose(out) != 0 && err == ERR_NONE)
		err = ERR_WRITE;
	if (err != ERR_NONE)
		return err;

	if (rename(partial, dst) != 0)
		err = error_from_errno(errno);
	if (err == ERR_NONE)
		report_progress(env, self, job->id, total, total);
	return err;
}

/*
 * Runs an upload (direction 'u': local file to cloud file) or download ('d': cloud file to local file) of the
 * cloud location {storage_id, cloud_rel}: hands Java the cookie for a later efsResume, then transfers.
 */
static int run_transfer(JNIEnv *env, jobject self, jint job_id, int storage_id, const char *cloud_rel,
	const char *local, int overwrite, char direction)
{
	if (!is_started())
		return ERR_SESSION;
	char cloud[PATH_MAX];
	int at_root = 0;
	int err = store_path_of(storage_id, cloud_rel, cloud, sizeof cloud, &at_root);
	if (err == ERR_NONE && (at_root || local == NULL || local[0] != '/'))
		err = ERR_INVALID;
	if (err != ERR_NONE)
		return err;
	struct job *job = job_begin(job_id);
	if (job == NULL)
		return ERR_INVALID;

	/* The cookie names the direction, the cloud location and the local file. */
	char id_text[16];
	snprintf(id_text, sizeof id_text, "%d", storage_id);
	struct text cookie = { NULL, 0, 0 };
	text_puts(&cookie, direction == 'u' ? "efs1|u|" : "efs1|d|");
	text_puts(&cookie, id_text);
	text_puts(&cookie, "|");
	cookie_add(&cookie, cloud_rel);
	text_puts(&cookie, "|");
	cookie_add(&cookie, local);
	send_cookie(env, self, job->id, cookie.data);
	free(cookie.data);

	if (direction == 'u')
		err = transfer(env, self, job, local, cloud, overwrite);
	else
		err = transfer(env, self, job, cloud, local, 1);
	job_end(job);
	return err;
}

/* The JNI side of efsUpload and efsDownload. */
static void start_transfer(JNIEnv *env, jobject self, jint job_id, jobject cloud_info, jstring local_path,
	jboolean overwrite, char direction)
{
	int storage_id;
	char *cloud_rel = NULL;
	int err = read_path_info(env, cloud_info, &storage_id, &cloud_rel);
	if (err == ERR_NONE) {
		char *local = utf8_from_jstring(env, local_path);
		err = run_transfer(env, self, job_id, storage_id, cloud_rel, local, overwrite, direction);
		free(local);
	}
	free(cloud_rel);
	if (err != ERR_NONE)
		throw_efs(env, err);
}

/* ---------- ESCommon ---------- */

static jstring string_field(JNIEnv *env, jobject obj, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID fid = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
	if (fid == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return (*env)->GetObjectField(env, obj, fid);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_ESCommon_efsStartup(JNIEnv *env, jobject self, jobject config)
{
	if (config == NULL) {
		throw_efs(env, ERR_INVALID);
		return;
	}
	char *local_root = utf8_from_jstring(env, string_field(env, config, "mLocalRootPath"));
	char *new_session = utf8_from_jstring(env, string_field(env, config, "mSession"));
	char *vpn_ip = utf8_from_jstring(env, string_field(env, config, "mVpnIp"));
	jclass cls = (*env)->GetObjectClass(env, config);
	jfieldID port_field = (*env)->GetFieldID(env, cls, "mVpnPort", "I");
	int vpn_port = port_field != NULL ? (*env)->GetIntField(env, config, port_field) : 0;
	(*env)->ExceptionClear(env);

	char root[PATH_MAX];
	const char *env_root = getenv("EFS_STORE_ROOT");
	const char *tmp = getenv("TMPDIR");
	int err = ERR_NONE;
	if (new_session == NULL || new_session[0] == '\0')
		err = ERR_SESSION; /* the engine signs in to the storages with the session */
	if (env_root != NULL && env_root[0] != '\0') {
		snprintf(root, sizeof root, "%s", env_root);
		if (err == ERR_NONE)
			err = mkdir_p(root);
	} else {
		int made = 0;
		if (local_root != NULL && local_root[0] == '/' && strrchr(local_root, '/') != local_root) {
			/* "<home>/__local" gives "<home>/__cloud". */
			snprintf(root, sizeof root, "%s", local_root);
			size_t len = strlen(root);
			while (len > 1 && root[len - 1] == '/')
				root[--len] = '\0';
			char *slash = strrchr(root, '/');
			snprintf(slash, sizeof root - (size_t)(slash - root), "/__cloud");
			made = slash != root && mkdir_p(root) == ERR_NONE;
		}
		if (!made) {
			snprintf(root, sizeof root, "%s/efs-store", tmp != NULL && tmp[0] != '\0' ? tmp : "/tmp");
			if (err == ERR_NONE)
				err = mkdir_p(root);
		}
	}
	if (err == ERR_NONE) {
		const char *rate = getenv("EFS_STORE_RATE");
		pthread_mutex_lock(&state_lock);
		snprintf(store_root, sizeof store_root, "%s", root);
		snprintf(session, sizeof session, "%s", new_session);
		transfer_rate = rate != NULL && rate[0] != '\0' ? atol(rate) : 1024 * 1024;
		started = 1;
		pthread_mutex_unlock(&state_lock);
		fprintf(stderr, "efs stand-in: started, store %s (gateway %s:%d)\n", root, vpn_ip != NULL ? vpn_ip : "",
			vpn_port);
	} else {
		log_line("start-up failed, store %s", root);
	}
	free(local_root);
	free(new_session);
	free(vpn_ip);
	if (err != ERR_NONE)
		throw_efs(env, err);
}

/* Ends the session: running jobs stop, and later calls fail until the next start-up. */
JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_ESCommon_efsCleanup(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&state_lock);
	started = 0;
	session[0] = '\0';
	for (int i = 0; i < MAX_JOBS; i++)
		if (jobs[i].used)
			__atomic_store_n(&jobs[i].stop, 1, __ATOMIC_SEQ_CST);
	pthread_mutex_unlock(&state_lock);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_ESCommon_efsUpdateSession(JNIEnv *env, jobject self,
	jstring new_session, jint vpn_handle)
{
	char *text = utf8_from_jstring(env, new_session);
	pthread_mutex_lock(&state_lock);
	snprintf(session, sizeof session, "%s", text != NULL ? text : "");
	pthread_mutex_unlock(&state_lock);
	free(text);
}

/* Type 1 upload, 2 download, 3 move, 4 copy, 5 find. Returns the new job id (1 and up). */
JNIEXPORT jint JNICALL
Java_com_garsadex_vpn_client_service_easyfile_ESCommon_efsCreateJob(JNIEnv *env, jobject self, jint type)
{
	int err = ERR_NONE, id = -1;
	pthread_mutex_lock(&state_lock);
	if (!started) {
		err = ERR_SESSION;
	} else if (type < JOB_UPLOAD || type > JOB_FIND) {
		err = ERR_INVALID;
	} else {
		err = ERR_TOO_MANY_JOBS;
		for (int i = 0; i < MAX_JOBS; i++) {
			if (!jobs[i].used) {
				memset(&jobs[i], 0, sizeof jobs[i]);
				jobs[i].used = 1;
				jobs[i].type = type;
				jobs[i].id = id = next_job_id++;
				if (next_job_id == INT_MAX)
					next_job_id = 1;
				err = ERR_NONE;
				break;
			}
		}
	}
	pthread_mutex_unlock(&state_lock);
	if (err != ERR_NONE)
		throw_efs(env, err);
	return id;
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_ESCommon_efsCancel(JNIEnv *env, jobject self, jint job_id)
{
	if (!stop_job(job_id))
		throw_efs(env, ERR_INVALID);
}

/* A job still inside its blocking call is stopped and freed when the call returns. */
JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_ESCommon_efsDestroyJob(JNIEnv *env, jobject self, jint job_id)
{
	pthread_mutex_lock(&state_lock);
	struct job *job = find_job(job_id);
	if (job != NULL) {
		if (job->busy) {
			__atomic_store_n(&job->stop, 1, __ATOMIC_SEQ_CST);
			job->destroy_when_done = 1;
		} else {
			memset(job, 0, sizeof *job);
		}
	}
	pthread_mutex_unlock(&state_lock);
}

/* ---------- CloudFM ---------- */

JNIEXPORT jstring JNICALL
Java_com_garsadex_vpn_client_service_easyfile_CloudFM_efsList(JNIEnv *env, jobject self, jobject info,
	jint recursive)
{
	if (!is_started()) {
		throw_efs(env, ERR_SESSION);
		return NULL;
	}
	char dir[PATH_MAX];
	int err = store_path(env, info, dir, sizeof dir);
	struct stat st;
	if (err == ERR_NONE && (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode)))
		err = ERR_NOT_FOUND;
	struct text t = { NULL, 0, 0 };
	int count = 0;
	json_begin(&t);
	if (err == ERR_NONE)
		err = walk_folder(dir, "", NULL, recursive != 0, NULL, &t, &count);
	if (err != ERR_NONE) {
		free(t.data);
		throw_efs(env, err);
		return NULL;
	}
	return json_finish(env, &t, count);
}

/* Finds, below the folder, every entry whose name holds the keyword (the caller hands it in lower case). */
JNIEXPORT jstring JNICALL
Java_com_garsadex_vpn_client_service_easyfile_CloudFM_efsFind(JNIEnv *env, jobject self, jint job_id,
	jobject info, jstring keyword)
{
	if (!is_started()) {
		throw_efs(env, ERR_SESSION);
		return NULL;
	}
	char dir[PATH_MAX];
	int err = store_path(env, info, dir, sizeof dir);
	char *key = utf8_from_jstring(env, keyword);
	if (err == ERR_NONE && (key == NULL || key[0] == '\0'))
		err = ERR_INVALID;
	struct job *job = err == ERR_NONE ? job_begin(job_id) : NULL;
	if (err == ERR_NONE && job == NULL)
		err = ERR_INVALID;
	struct text t = { NULL, 0, 0 };
	int count = 0;
	json_begin(&t);
	if (err == ERR_NONE) {
		for (char *p = key; *p; p++)
			if (*p >= 'A' && *p <= 'Z')
				*p = (char)(*p + 32);
		err = walk_folder(dir, "", key, 1, job, &t, &count);
		job_end(job);
	}
	free(key);
	if (err != ERR_NONE) {
		free(t.data);
		throw_efs(env, err);
		return NULL;
	}
	return json_finish(env, &t, count);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_CloudFM_efsMakeDir(JNIEnv *env, jobject self, jobject info,
	jstring name)
{
	if (!is_started()) {
		throw_efs(env, ERR_SESSION);
		return;
	}
	char dir[PATH_MAX], path[PATH_MAX];
	int err = store_path(env, info, dir, sizeof dir);
	char *folder = utf8_from_jstring(env, name);
	if (err == ERR_NONE && !valid_name(folder, 0))
		err = ERR_BAD_NAME;
	if (err == ERR_NONE)
		err = join_path(path, sizeof path, dir, folder);
	if (err == ERR_NONE && mkdir(path, 0755) != 0)
		err = error_from_errno(errno);
	free(folder);
	if (err != ERR_NONE)
		throw_efs(env, err);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_CloudFM_efsRename(JNIEnv *env, jobject self, jobject info,
	jstring old_name, jstring new_name)
{
	if (!is_started()) {
		throw_efs(env, ERR_SESSION);
		return;
	}
	char dir[PATH_MAX], from[PATH_MAX], to[PATH_MAX];
	int err = store_path(env, info, dir, sizeof dir);
	char *a = utf8_from_jstring(env, old_name);
	char *b = utf8_from_jstring(env, new_name);
	struct stat st;
	if (err == ERR_NONE && (!valid_name(a, 0) || !valid_name(b, 0)))
		err = ERR_BAD_NAME;
	if (err == ERR_NONE)
		err = join_path(from, sizeof from, dir, a);
	if (err == ERR_NONE)
		err = join_path(to, sizeof to, dir, b);
	if (err == ERR_NONE && lstat(from, &st) != 0)
		err = ERR_NOT_FOUND;
	if (err == ERR_NONE && strcmp(a, b) != 0 && lstat(to, &st) == 0)
		err = ERR_EXISTS;
	if (err == ERR_NONE && rename(from, to) != 0)
		err = error_from_errno(errno);
	free(a);
	free(b);
	if (err != ERR_NONE)
		throw_efs(env, err);
}

/*
 * Deletes the names below the folder, folders with their content. A name that is not there counts as
 * deleted. When some could not be deleted, the others are still gone and the error is 21.
 */
JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_CloudFM_efsDelete(JNIEnv *env, jobject self, jobject info,
	jobjectArray names)
{
	if (!is_started()) {
		throw_efs(env, ERR_SESSION);
		return;
	}
	char dir[PATH_MAX];
	int err = store_path(env, info, dir, sizeof dir);
	if (err == ERR_NONE && names == NULL)
		err = ERR_INVALID;
	if (err != ERR_NONE) {
		throw_efs(env, err);
		return;
	}
	int failed = 0;
	jsize count = (*env)->GetArrayLength(env, names);
	for (jsize i = 0; i < count; i++) {
		char *name = utf8_from_element(env, names, i);
		char path[PATH_MAX];
		if (name == NULL)
			continue; /* an entry the caller could not name */
		if (!valid_name(name, 1) || join_path(path, sizeof path, dir, name) != ERR_NONE
			|| remove_tree(path) != ERR_NONE)
			failed++;
		free(name);
	}
	if (failed > 0)
		throw_efs(env, ERR_DELETE_SOME);
}

JNIEXPORT jstring JNICALL
Java_com_garsadex_vpn_client_service_easyfile_CloudFM_efsCopy(JNIEnv *env, jobject self, jint job_id,
	jobject info, jboolean overwrite, jstring extparam)
{
	return copy_or_move(env, self, job_id, info, overwrite, 0);
}

JNIEXPORT jstring JNICALL
Java_com_garsadex_vpn_client_service_easyfile_CloudFM_efsMove(JNIEnv *env, jobject self, jint job_id,
	jobject info, jboolean overwrite, jstring extparam)
{
	return copy_or_move(env, self, job_id, info, overwrite, 1);
}

/* ---------- TransferFM ---------- */

/* Uploads the local file src to the cloud file dst; without overwrite an existing dst is error 3. */
JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_TransferFM_efsUpload(JNIEnv *env, jobject self, jint job_id,
	jobject dst, jstring src, jstring option, jstring value, jboolean overwrite)
{
	start_transfer(env, self, job_id, dst, src, overwrite, 'u');
}

/* Downloads the cloud file src to the local file dst, which the Java side has already named. */
JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_TransferFM_efsDownload(JNIEnv *env, jobject self, jint job_id,
	jobject src, jstring dst, jstring option, jstring value, jboolean overwrite)
{
	start_transfer(env, self, job_id, src, dst, overwrite, 'd');
}

/* Goes on with the transfer that the cookie names, from what its partial file holds. */
JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_TransferFM_efsResume(JNIEnv *env, jobject self, jint job_id,
	jstring version, jstring option, jstring value, jboolean overwrite)
{
	if (!is_started()) {
		throw_efs(env, ERR_SESSION);
		return;
	}
	char *cookie = utf8_from_jstring(env, version);
	char magic[8], direction[4], id_text[16], cloud_rel[PATH_MAX], local[PATH_MAX];
	const char *cursor = cookie;
	int err = ERR_NONE;
	if (cookie == NULL || !cookie_field(&cursor, magic, sizeof magic) || strcmp(magic, "efs1") != 0
		|| !cookie_field(&cursor, direction, sizeof direction) || !cookie_field(&cursor, id_text, sizeof id_text)
		|| !cookie_field(&cursor, cloud_rel, sizeof cloud_rel) || !cookie_field(&cursor, local, sizeof local)
		|| (direction[0] != 'u' && direction[0] != 'd'))
		err = ERR_INVALID;
	free(cookie);
	if (err != ERR_NONE) {
		throw_efs(env, err);
		return;
	}

	err = run_transfer(env, self, job_id, atoi(id_text), cloud_rel, local, overwrite, direction[0]);
	if (err != ERR_NONE)
		throw_efs(env, err);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_TransferFM_efsPause(JNIEnv *env, jobject self, jint job_id)
{
	/* A job that has already ended has nothing left to pause. */
	stop_job(job_id);
}

/* ---------- LocalFM ---------- */

/* Renames entries of the folder whose names are not valid UTF-8: each bad byte becomes '_'. */
JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_easyfile_LocalFM_fixPathName(JNIEnv *env, jobject self, jstring path)
{
	char *dir = utf8_from_jstring(env, path);
	DIR *d = dir != NULL ? opendir(dir) : NULL;
	if (d == NULL) {
		free(dir);
		return;
	}
	struct dirent *e;
	while ((e = readdir(d)) != NULL) {
		char fixed[NAME_MAX + 1];
		size_t len = strlen(e->d_name), i = 0;
		int bad = 0;
		while (i < len) {
			uint32_t c;
			int used = utf8_decode((const unsigned char *)e->d_name + i, len - i, &c);
			if (used == 0) {
				fixed[i] = '_';
				bad = 1;
				used = 1;
			} else {
				memcpy(fixed + i, e->d_name + i, (size_t)used);
			}
			i += used;
		}
		fixed[len] = '\0';
		char from[PATH_MAX], to[PATH_MAX];
		struct stat st;
		if (bad && join_path(from, sizeof from, dir, e->d_name) == ERR_NONE
			&& join_path(to, sizeof to, dir, fixed) == ERR_NONE && lstat(to, &st) != 0)
			rename(from, to);
	}
	closedir(d);
	free(dir);
}
