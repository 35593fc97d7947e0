/*
 * Stand-in for the sound-output virtual-channel plugin of the remote-desktop engine
 * (libnvcsnd.so), which RdpManager loads before any session. It holds no natives: the engine
 * stand-in (ngs.c) plays the sound channel (6) itself, a connect chime that the Java
 * SoundVChannel fetches.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void)vm;
	(void)reserved;
	return JNI_VERSION_1_6;
}
