/*
 * Native part of the device stand-in (stubs/java/com/garsadex/stubs/device/Device.java): the phone's time zone
 * for the whole process, so that the C library's local time, which the native stand-ins stamp their lines with,
 * is the zone that Java's clock shows.
 */
#include <jni.h>
#include <stdlib.h>
#include <time.h>

JNIEXPORT void JNICALL
Java_com_garsadex_stubs_device_Device_setZone(JNIEnv *env, jclass cls, jstring zone)
{
	const char *z = (*env)->GetStringUTFChars(env, zone, NULL);
	setenv("TZ", z, 1);
	tzset();
	(*env)->ReleaseStringUTFChars(env, zone, z);
}
