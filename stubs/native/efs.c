/*
 * Stand-in for libefs.so, which com.garsadex.vpn.client.rdp.RdpManager loads together with the
 * remote-desktop libraries. No class in the tree declares a native that this library would hold: the
 * EasyFile engine's natives (ESCommon, CloudFM, TransferFM, LocalFM) are in the svpn stand-in (svpn.c), which
 * ESCommon loads. So this library only has to exist for RdpManager's loadLibrary("efs") to succeed; it
 * exports the JNI version and nothing else.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
