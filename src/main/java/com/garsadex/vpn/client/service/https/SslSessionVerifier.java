package com.garsadex.vpn.client.service.https;

/**
 * 客户端验证服务器返回的会话。
 */
public interface SslSessionVerifier {
	/**
	 * 验证返回的会话。
	 * @param session		SSL的会话。
	 * @return 		如果验证通过则返回true，否则返回false。
	 */
	public boolean verify(SSLSession session);
}
