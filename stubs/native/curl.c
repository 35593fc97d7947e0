/*
 * Stand-in for the HTTP library that ships with the remote-desktop engine (libcurl.so), which
 * RdpManager loads before any session. It holds no natives and nothing of the engine stand-in
 * (ngs.c) uses HTTP. The app's own HTTP stand-in (http.c) links Debian's libcurl by its versioned
 * name (libcurl.so.4), so this file shadows nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void)vm;
	(void)reserved;
	return JNI_VERSION_1_6;
}
