/*
 * Empty class with no members or behaviour of its own.
 */
package com.garsadex.vpn.client.launcher;

class LauncherPlaceholder
{
}
