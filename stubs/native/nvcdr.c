/*
 * Stand-in for the drive-redirection virtual-channel plugin of the remote-desktop engine
 * (libnvcdr.so; the options' sdcard flags let the remote computer see the device's storage),
 * which RdpManager loads before any session. It holds no natives; no Java class speaks to it and
 * the engine stand-in (ngs.c) redirects no drive.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void)vm;
	(void)reserved;
	return JNI_VERSION_1_6;
}
