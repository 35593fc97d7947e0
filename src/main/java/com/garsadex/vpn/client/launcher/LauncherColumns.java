/*
 * Empty interface that inherits the standard _id and _count column names from BaseColumns.
 */
package com.garsadex.vpn.client.launcher;

import android.provider.BaseColumns;

interface LauncherColumns extends BaseColumns
{
}
