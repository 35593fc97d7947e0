package com.garsadex.vpn.client.service.connection;

/// <summary>
/// 访问资源结果
/// </summary>
public enum VisitResult {

	/// <summary>
	/// 成功
	/// </summary>
	success,

	/// <summary>
	/// 失败
	/// </summary>
	failure;
}
