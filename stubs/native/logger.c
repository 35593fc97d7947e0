/*
 * Stand-in for the app's native logger (liblogger.so), the natives of
 * com.garsadex.vpn.client.service.utils.logger.Log. It does the real work that the Java side hands it:
 * it opens the per-process log file, keeps the level, and writes each line with time, pid, level and tag.
 * A threshold above zero is the file's size limit: the full file is kept as "<file>.old" and a new one begun.
 * Before a file is opened, lines go to standard error.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <pthread.h>
#include <sys/time.h>

static FILE *log_file = NULL;
static char log_path[4096];
static long log_threshold = 0;
static int log_level = 4; /* android.util.Log.INFO */
static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

static char level_char(int level)
{
	static const char chars[] = "??VDIWEA";
	return level >= 0 && level <= 7 ? chars[level] : '?';
}

static void rotate_if_full(void)
{
	if (log_file == NULL || log_threshold <= 0 || ftell(log_file) < log_threshold)
		return;
	char old_path[4200];
	snprintf(old_path, sizeof old_path, "%s.old", log_path);
	fclose(log_file);
	rename(log_path, old_path);
	log_file = fopen(log_path, "a");
	if (log_file != NULL)
		setvbuf(log_file, NULL, _IOLBF, 0);
}

JNIEXPORT jboolean JNICALL
Java_com_garsadex_vpn_client_service_utils_logger_Log_initLogFile(JNIEnv *env, jclass cls, jstring path, jint threshold)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	pthread_mutex_lock(&log_lock);
	if (log_file != NULL)
		fclose(log_file);
	snprintf(log_path, sizeof log_path, "%s", p);
	log_threshold = threshold;
	log_file = fopen(log_path, "a");
	if (log_file != NULL)
		setvbuf(log_file, NULL, _IOLBF, 0);
	jboolean ok = log_file != NULL;
	pthread_mutex_unlock(&log_lock);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return ok;
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_utils_logger_Log_nativeLog(JNIEnv *env, jclass cls, jint level, jstring tag, jstring msg)
{
	if (level < log_level)
		return;
	const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : "";
	const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : "";
	struct timeval tv;
	struct tm tm;
	char stamp[32];
	gettimeofday(&tv, NULL);
	localtime_r(&tv.tv_sec, &tm);
	strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", &tm);
	pthread_mutex_lock(&log_lock);
	FILE *out = log_file != NULL ? log_file : stderr;
	fprintf(out, "%s.%03ld %d %c/%s: %s\n", stamp, (long)(tv.tv_usec / 1000), (int)getpid(), level_char(level), t, m);
	rotate_if_full();
	pthread_mutex_unlock(&log_lock);
	if (tag)
		(*env)->ReleaseStringUTFChars(env, tag, t);
	if (msg)
		(*env)->ReleaseStringUTFChars(env, msg, m);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_utils_logger_Log_flushLog(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&log_lock);
	fflush(log_file != NULL ? log_file : stderr);
	pthread_mutex_unlock(&log_lock);
}

JNIEXPORT void JNICALL
Java_com_garsadex_vpn_client_service_utils_logger_Log_setLogLevel(JNIEnv *env, jclass cls, jint level)
{
	log_level = level;
}
