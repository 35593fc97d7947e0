/*
 * Immutable pairing of a package name, which may be null, with an integer code.
 */
package com.garsadex.vpn.client.service.appstore;

import android.support.annotation.Nullable;

public final class PackageCodePair {

  @Nullable
  public final String packageName;
  public final int code;

  public PackageCodePair(String packageName, int code) {
    this.packageName = packageName;
    this.code = code;
  }
}
