package com.garsadex.vpn.client.service.logging;

/**
 * Pluggable sink for AppLog; AppLog.setLogger swaps the implementation for every caller.
 */
public interface Logger
{
	/**
	 * Prefixes the message with the caller's class, method and line.
	 */
	public String formatMessage ( String message , StackTraceElement elements );

	/**
	 * Writes an already formatted message at the given Log priority.
	 */
	public void println ( int priority , String tag , String message );
}
