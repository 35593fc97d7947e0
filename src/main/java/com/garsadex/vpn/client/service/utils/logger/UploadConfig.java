package com.garsadex.vpn.client.service.utils.logger;

/**
 * Where LogUploadClient sends logs: the upload URL and the optional PKCS12 client certificate
 * with its password.
 */
public class UploadConfig {

    public final String url;
    public final String certPath;
    public final String certPassword;

    public UploadConfig(String url, String certPath, String certPassword) {
        this.url = url;
        this.certPath = certPath;
        this.certPassword = certPassword;
    }
}
