/*
 * The two connectivity states that OnLineManager switches between and reports.
 */
package com.garsadex.vpn.client.service.manager;

public enum OnLineState {
  OFF_LINE_STATE, ON_LINE_STATE
}
