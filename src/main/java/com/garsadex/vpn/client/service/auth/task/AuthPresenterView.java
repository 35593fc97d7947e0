/*
 * Declares presenter-side operations: reading the username and authenticator, and setting login
 * state, server, challenge and certificate path. It also covers saving a file, reporting errors,
 * prompts and messages, and forwarding a Message. The rest react to retry, cancel, exit, network
 * error, logout, ticket auth, login success, start and refresh.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.Message;

import com.garsadex.vpn.client.service.auth.Authentication;

import java.io.File;

public interface AuthPresenterView {
  String getUsername();
  Authentication getAuthenticator();

  void setLoginState(boolean success, boolean force);

  void saveFile(File dst, String filename);

  void setServer(String preUrl);

  void setChallenge(String username);

  void showErrorCode(int errorCode);

  void setCertPath(String absolutePath);

  void showPrompt(String promptTitle, String promptMessage, String string);

  void showMessage(String description);

  void dispatchMessage(Message msg);

  void onRetry();

  void onCancel();

  void onExit();

  void onNetworkError();

  void onLogout();

  void onTicketAuth();

  void onLoginSuccess();

  void onStart();

  void refreshView();
}
