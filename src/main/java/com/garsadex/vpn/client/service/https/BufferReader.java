/*
 * Declares a byte source that reports an int size and reads into a caller's ByteBuffer.
 */
package com.garsadex.vpn.client.service.https;

import java.nio.ByteBuffer;

public interface BufferReader {
    int size();
    int read(ByteBuffer dst);
}
