/*
 * Marker interface that adds nothing to the launcher column names it inherits.
 */
package com.garsadex.vpn.client.launcher;

interface FavoritesColumns extends LauncherColumns
{
}
