package com.garsadex.vpn.rdp.proto;

import java.io.Serializable;

/**
 * SRAP optimisation settings from the gateway's RemoteApp.SRAPOption configuration (lossy and
 * lossless compression, cache hashing, stream merging, glyph compression), passed to the
 * connection in the "srapOptions" bundle entry.
 */
public class SrapOptions implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int lossyCompressType = 1;
    public int lossyCompressQuality = 50;
    public int lossyCompressRatio = 0;
    public boolean lossyCompressConfiguable = false;

    public int bmpCompressType = 1;
    public int streamCompressType = 1;
    public int macheCacheType = 1;

    public int streamMergeType = 1;
    public int streamMergeThreshold = 6;
    public int streamMergeUptime = 10;
    public boolean streamMergeConfigurable = false;

    public int lossCompressorQuality = 80;
    public int lossCompressorWordCheck = 0;
}
