/*
 * Carries one authentication payload. Each constructor sets exactly one of state, code, curl
 * result, extras, icon or message and leaves the others null, so a reader must call the getter
 * that matches how the object was built.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.garsadex.vpn.client.model.svpn.InitState;
import com.garsadex.vpn.client.service.https.CurlError;

public class AuthParam {

  private InitState state;

  private Integer code;

  private CurlError result;

  private Drawable icon;

  private Bundle extras;

  private String message;

  public AuthParam(InitState state) {
    super();
    this.state = state;
  }

  public AuthParam(Integer code) {
    super();
    this.code = code;
  }

  public AuthParam(CurlError result) {
    super();
    this.result = result;
  }

  public AuthParam(Bundle extras) {
    super();
    this.extras = extras;
  }

  public AuthParam(Drawable icon) {
    super();
    this.icon = icon;
  }

  public AuthParam(String message) {
    super();
    this.message = message;
  }

  public CurlError getResult() {
    return result;
  }

  public Drawable getIcon() {
    return icon;
  }

  public Bundle getExtras() {
    return extras;
  }

  /**
   * Returns an Integer that is null unless the Integer constructor was used; unboxing a null value
   * throws NullPointerException.
   */
  public Integer getCode() {
    return code;
  }

  public InitState getState() {
    return state;
  }

  public String getMessage() {
    return message;
  }

}
