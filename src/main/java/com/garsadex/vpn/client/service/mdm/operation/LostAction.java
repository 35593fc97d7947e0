package com.garsadex.vpn.client.service.mdm.operation;

/**
 * 设备丢失 操作类型 lock：锁定 erase：擦除
 *
 */
enum LostAction
{
	LOCK, ERASE;

	private LostAction()
	{
	}
}
