/*
 * Stand-in for the clipboard virtual-channel plugin of the remote-desktop engine (libnvcclip.so),
 * which RdpManager loads before any session. It holds no natives: the engine stand-in (ngs.c)
 * plays the clipboard channel (5) itself, answered by the Java ClipboardVChannel.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void)vm;
	(void)reserved;
	return JNI_VERSION_1_6;
}
