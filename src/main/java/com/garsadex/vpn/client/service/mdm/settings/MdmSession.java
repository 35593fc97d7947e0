/*
 * Holds the process-wide current MdmInfo and MdmListener. Every read and write locks the instance,
 * so other threads see the latest value. The single instance comes from MdmSessionHolder.
 */
package com.garsadex.vpn.client.service.mdm.settings;

public class MdmSession {
  MdmInfo config;
  MdmListener listener;

  MdmSession() {}

  public static MdmSession getInstance() {
    return MdmSessionHolder.instance;
  }

  public MdmInfo getConfig() {
    synchronized (this) {
      return config;
    }
  }

  public void setConfig(MdmInfo config) {
    synchronized (this) {
      this.config = config;
    }
  }

  public MdmListener getListener() {
    synchronized (this) {
      return listener;
    }
  }

  public void setListener(MdmListener listener) {
    synchronized (this) {
      this.listener = listener;
    }
  }
}
