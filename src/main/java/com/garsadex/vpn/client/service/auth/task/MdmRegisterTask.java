/*
 * Runs MDM registration off the main thread and reports a CurlError through the callback.
 * onPreExecute clears the registered flag, signals onStart, and reads userName, mdmEnable and the
 * MDM service handle from the task options. registerMdm then checks server support, the enable
 * switch and anonymous use, fetches the device's registration status, and registers or
 * re-registers as needed. It then marks the device registered, asks the MDM service to pull
 * policy, and starts or restarts the MDM service. lastRegisterState records where the run ended
 * and is stored by deliverResult before onResult is called.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.auth.DeviceIdManager;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.https.CurlError;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.mdm.register.MdmRegistrar;
import com.garsadex.vpn.client.service.mdm.register.RegStatus;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

class MdmRegisterTask extends AsyncTask<Void, Void, CurlError> {

	private static final String TAG = "AuthTaskManager";

	/**
	 * Supplies the Context for registration and preferences, and receives the mdm-updated flag.
	 */
	final AuthTaskManager authManager;
	private String userName;
	private String mdmEnable;
	private AuthCallback callback;
	private AuthOptions taskParams;
	/**
	 * Values set below: -8 no server support, -10 switch off, -7 anonymous, -1 status check
	 * failed, -3/-4/-5 registration or license failures, 3 registered, otherwise the RegStatus
	 * ordinal.
	 */
	private int lastRegisterState = -9;  // 最近一次的注册状态
	private IMdmManager mdmManager;

	MdmRegisterTask(AuthTaskManager authManager, AuthCallback callback, AuthOptions taskParams) {
		this.authManager = authManager;
		this.callback = callback;
		this.taskParams = taskParams;
	}

	@Override
	protected void onPreExecute() {
		// Clearing first means any run that returns before the status switch completes leaves the
		// flag false.
		SettingManager.getInstance().setMdmRegistered(false);  // 先重置MDM注册状态
		callback.onStart(AuthTaskType.TYPE_MDM_REGISTER);
		Bundle extraInfo = taskParams.getExtras();
		// Both strings default to "", so the comparisons in the background step never see null for
		// a missing key.
		userName = extraInfo.getString("userName", "");
		mdmEnable = extraInfo.getString("mdmEnable", "");
		mdmManager = taskParams.getMdmService();
	}

	@Override
	protected CurlError doInBackground(Void... params) {
		return registerMdm(params);
	}

	protected CurlError registerMdm(Void... Void) {

		// Any path that never assigns error ends with MDM_REGISTER_OK, including the unsupported,
		// switched-off and anonymous cases.
		CurlError error = CurlError.CURLE_MDM_REGISTER_OK;
		// 看服务器是否支持MDM
		boolean isSupportMdm = MdmRegistrar.isMdmSupported();
		Log.logAssert(TAG, "是否支持MDM:" + isSupportMdm);
		// 不支持
		if (!isSupportMdm) {
			lastRegisterState = -8; // 不支持MDM
			Log.logInfo(TAG, "MDM not supported for current server");
		} else {
			Log.logInfo(TAG, "MdmEnable:" + mdmEnable);
			Log.logAssert(TAG, "MDM开关:" + mdmEnable);
			// Only the exact string "0" skips registration; an empty or missing value continues.
			if (TextUtils.equals(mdmEnable, "0")) {
				lastRegisterState = -10;  // 不进行注册
				Log.logInfo(TAG, "mdm reg enable is off");
			} else if (TextUtils.equals(userName, "Anonymous")) {
				Log.logInfo(TAG, "MDM not supported for anonymous user");// 匿名用户不支持MDM
				lastRegisterState = -7;
			} else {
				// An existing device_id is kept; a new one is written only when the stored value
				// is empty.
				if (TextUtils.isEmpty(MdmManager.getValue("device_id"))) {
					MdmManager.put("device_id", DeviceIdManager.getInstance().getEmmMobileId());
				}

				RegStatus status = null;
				try {
					// 检测当前设备注册状态
					status = MdmRegistrar.fetchRegStatus();
					Log.logInfo(TAG, "Mdm register status=" + status);
					// The ordinal is provisional; the switch below may overwrite it.
					lastRegisterState = status == null ? -1 : status.ordinal();
					if (status == null) {
						lastRegisterState = -1;
						error = CurlError.CURLE_MDM_REG_CHECK_DATA_ERROR;
					}
				} catch (SFException e) {
					lastRegisterState = -1;
					Log.logErrorThrowable(TAG, "Mdm reg check fail. ", e);
					error = CurlError.fromErrorCode(e.getErrorCode());
				}

				if (status != null) {
					switch (status) {
						case DEV_NEED_REG: // 需要注册
							lastRegisterState = RegStatus.DEV_NEED_REG.ordinal();
							String mdmVersion = MdmRegistrar.getMdmVersion();
							Log.logInfo(TAG, "Mdm version:" + mdmVersion);
							// Boxed so checkLicense can return null for a parse failure; with a
							// non-empty version the license check is skipped and hasLicense stays
							// true.
							Boolean hasLicense = true;
							// 没有版本信息时检查服务器是否有许可证
							if (TextUtils.isEmpty(mdmVersion)) {
								try {
									hasLicense = MdmRegistrar.checkLicense();
								} catch (SFException e) {
									Log.logErrorFormat(TAG, "Check license fail. version:%s", mdmVersion, e);
									return CurlError.fromErrorCode(e.getErrorCode());
								}
								if (hasLicense == null) {
									// 解析许可证数据失败
									Log.logError(TAG, "mdm check license fail, parse data error.");
									error = CurlError.CURLE_MDM_CFG_PARSE_CONFIG_FAIL;
									lastRegisterState = -5;
									return error;
								}
							}
							// 有 mdm 许可证
							if (hasLicense) {
								try {
									boolean registerSuccess = MdmRegistrar.register(authManager.context);
									// 注册成功？
									if (!registerSuccess) {
										// 注册返回失败
										Log.logError(TAG, "mdm register fail");
										lastRegisterState = -3;
										error = CurlError.CURLE_MDM_CFG_PARSE_CONFIG_FAIL;
										return error;
									} else {
										// 3 marks a successful registration in the stored status.
										lastRegisterState = 3;
										MdmRegistrar.persistRegInfo();
										// 保存MDM主机地址
										String register = MdmManager.getValue("mdm_server_register");
										if (!TextUtils.isEmpty(register))
											EMMPrefs.putString(authManager.context, "key.string.MDM_HOST", register);
									}
								} catch (SFException e) {
									Log.logErrorThrowable(TAG, "Mdm register fail.", e);
									return CurlError.fromErrorCode(e.getErrorCode());
								}
							} else {
								// 没有 mdm 许可证
								Log.logError(TAG, "mdm license unavailable");
								lastRegisterState = -4;
								error = CurlError.CURLE_MDM_CHECK_LICENSE_FAIL;
								return error;
							}
							break;

						// With no break at its end, this case falls through into DEV_HAD_REG
						// unless the version check returns.
						case NOT_NEED_REG:  // 不需要注册
							// 查询MDM版本信息
							String version = MdmRegistrar.getMdmVersion();
							try {
								// substring(1) drops the first character: "V7.5.0" gives "7.5.0",
								// which is below 7.6.1, so the task returns OK. A null or empty
								// version throws, the exception is swallowed, and execution falls
								// through.
								String mdmVer = version.substring(1);
								Log.logInfo(TAG, "Mdm server version:" + mdmVer);
								// MDM版本低于7.6.1时不再处理
								if (CommonUtils.compareVersionStrings(mdmVer, "7.6.1") < 0) {
									Log.logInfo(TAG, "No need register and Mdm version is less than 761.");
									return CurlError.CURLE_MDM_REGISTER_OK;
								}
							} catch (Exception e) {
								// ignore
							}

						// Reached directly for DEV_HAD_REG and by fall-through from NOT_NEED_REG
						// at version 7.6.1 or above, or when the version could not be read.
						case DEV_HAD_REG:   // 已经注册
							// 判断是否注册过，注册过的不需要重新注册
							Log.logInfo(TAG, "mdm reg has registered or no need register again");
							// 判断mdm配置文件是否存在或者过期
							if (!MdmManager.checkFilesExist() || MdmRegistrar.isNeedUpdate()) {
								// 这里文件丢失或者需要重新注册
								Log.logInfo(TAG, "mdm config file is lost or need register. Register again");
								try {
									boolean registerSuccess = MdmRegistrar.register(authManager.context);
									// 注册成功？
									if (!registerSuccess) {
										Log.logError(TAG, "mdm re-register fail");
										lastRegisterState = -5;
										error = CurlError.CURLE_MDM_CFG_PARSE_CONFIG_FAIL;
										return error;
									} else {
										lastRegisterState = 3;
										// isNeedUpdate is read before setNeedUpdate(false) clears
										// it; reversing the order would never report an update.
										if (MdmRegistrar.isNeedUpdate()) {
											Log.logInfo(TAG, "Mdm config has been updated");
											// The flag is set on the injected authManager, while
											// the start-or-restart choice below reads it through
											// AuthTaskManager.getInstance().
											authManager.setMdmUpdated(true);
										}
										// Clearing the update flag before persisting keeps the
										// next run from re-registering for the same update.
										MdmRegistrar.setNeedUpdate(false);
										MdmRegistrar.persistRegInfo();
										// 保存MDM主机地址
										String register = MdmManager.getValue("mdm_server_register");
										if (!TextUtils.isEmpty(register))
											EMMPrefs.putString(authManager.context, "key.string.MDM_HOST", register);
									}
								} catch (SFException e) {
									Log.logErrorThrowable(TAG, "Mdm register fail. ", e);
									lastRegisterState = -5;
									return CurlError.fromErrorCode(e.getErrorCode());
								}
							} else {   // 这里注册过
								// Config files exist and no update is pending, so only the
								// registration info is persisted again.
								Log.logInfoFormat(TAG, "mdm server:%s",
										MdmManager.getServerUrl());
								MdmRegistrar.persistRegInfo();
							}
							break;

						// Other statuses skip registration but still continue to the flag,
						// policy-pull and service steps.
						default:
							// 先不处理
							break;
					}
					// 保存注册状态
					SettingManager.getInstance().setMdmRegistered(true);

					// Reached only when a status was fetched and no case returned early. The
					// registered flag is already true, so a RemoteException here returns with it
					// still set.
					try {
						// 拉取策略信号
						if (mdmManager != null) {
							Log.logInfo(TAG, "boom, send pull policy request");
							// The result of the pull-policy request is only logged; false does not
							// change the outcome.
							boolean result = mdmManager.setFlag(true);
							Log.logInfo(TAG, "boom, send pull policy request success: " + result);
							// 本地版本号低于84时拉取全局配置
							if (84 > EMMPrefs.getIntOrZero(authManager.context, "key.int.last.version")) {
								// 拉取全局版本
								Log.logInfo(TAG, "pull global conf");
								// Runs when the stored version is below 84; writing 84 next makes
								// later runs skip the global reset.
								mdmManager.reset();
								EMMPrefs.putInt(authManager.context, "key.int.last.version", 84);
							}
						} else {
							Log.logInfo(TAG, "mMdmManager is null");
						}
					} catch (RemoteException e) {
						Log.logErrorThrowable(TAG, "Failure to process data across processes. ", e);
						error = CurlError.CURLE_MDM_REG_PULL_POLICY_FAIL;
						return error;
					}

					// A BYOD build whose SysPerm is "0" starts or restarts the service and returns
					// OK without the device-admin check below.
					if (EMMUtils.isByodVersion()) {
						String sysPerm = MdmManager.getValue("SysPerm");
						Log.logInfo(TAG, "device is BYOD, status is " + sysPerm);
						if (TextUtils.equals(sysPerm, "0")) {
							Log.logInfo(TAG, "device is BYOD, status is disable force control");
							// A changed MDM config needs the running MDM service restarted.
							if (AuthTaskManager.getInstance().isMdmUpdated()) {
								MdmRegistrar.restartMdmService(authManager.context);
							} else {
								// BYOD模式,但未开启强控
								MdmRegistrar.startMdmService(authManager.context);
							}
							// 不进行接下来的步骤
							return CurlError.CURLE_MDM_REGISTER_OK;
						}
					}

					// 注册需要激活设备管理器权限
					if (!EMMUtils.isAdminActive(authManager.context)) {
						// Without an active device admin the MDM service is not started and the
						// caller gets NEED_POLICY.
						error = CurlError.CURLE_MDM_REG_NEED_POLICY;
					} else {
						// BYOD模式已经开启强控或者普通版本都需要开始
						if (AuthTaskManager.getInstance().isMdmUpdated()) {
							// 重新启动MDM服务
							MdmRegistrar.restartMdmService(authManager.context);
						} else {
							// Normal start when no config update was recorded in this process.
							MdmRegistrar.startMdmService(authManager.context);
						}
					}
				}
			}
		}
		// Reached when no branch returned early: OK, a status-check error, or NEED_POLICY.
		return error;
	}

	@Override
	protected void onPostExecute(CurlError curlError) {
		deliverResult(curlError);
	}

	/**
	 * The state is saved as a decimal string, for example "-8", before the callback runs, so a
	 * listener reading mdm_last_register_status sees this run's value.
	 */
	protected void deliverResult(CurlError error) {
		Log.logDebug(TAG, "[test]mLastRegisterState=" + lastRegisterState);
		MdmManager.put("mdm_last_register_status", lastRegisterState + "");
		callback.onResult(AuthTaskType.TYPE_MDM_REGISTER, new AuthParam(error));
	}
}
