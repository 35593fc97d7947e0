/*
 * Stand-in for the QR capture screen (camera): the callback that the capture library's activity implements.
 * CaptureFragment calls a(Bundle) once a code is decoded; key "result" holds the decoded text as the hex
 * string of its UTF-8 bytes.
 */
package com.dtr.zxing.activity;

import android.os.Bundle;

public interface d {

	/** Receives the decoded code; key "result" is the hex string of the text's UTF-8 bytes. */
	void a(Bundle bundle);
}
