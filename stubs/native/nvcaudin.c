/*
 * Stand-in for the microphone virtual-channel plugin of the remote-desktop engine
 * (libnvcaudin.so), which RdpManager loads before any session. It holds no natives: the engine
 * stand-in (ngs.c) plays the microphone channel (7) itself and counts what the Java AudinChannel
 * sends.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void)vm;
	(void)reserved;
	return JNI_VERSION_1_6;
}
