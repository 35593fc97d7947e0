/*
 * Forwards the Logger interface's message formatting and printing calls unchanged to the static
 * Log helpers, so both share one output.
 */
package com.garsadex.vpn.client.service.utils.logger;

import com.garsadex.vpn.client.service.logging.Logger;

public class ExternalLogAdapter implements Logger {

	@Override
	public String formatMessage( String msg, StackTraceElement trace )
	{
		return Log.formatLog(msg, trace);
	}

	@Override
	public void println( int type, String tag, String msg )
	{
		Log.logRaw(type, tag, msg);
	}
}
