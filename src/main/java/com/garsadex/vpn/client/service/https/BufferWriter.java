/*
 * Declares a byte sink that takes bytes from a ByteBuffer, can be flushed, and has an integer
 * mode.
 */
package com.garsadex.vpn.client.service.https;

import java.nio.ByteBuffer;

public interface BufferWriter {
    int write(ByteBuffer src);
    void flush();
    void setMode(int mode);
}
