package com.garsadex.vpn.client.launcher;

/**
 * The home screen of the BYOD build (EMMUtils.isByodVersion); NavigationManager and EMMUtils
 * enable one of Launcher and Launcher_BYOD.
 */
public class Launcher_BYOD extends Launcher {
}
