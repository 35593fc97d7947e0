/*
 * Prefixes each message with its caller's simple class name, method and line, and writes it to the
 * Android log at the given priority.
 */
package com.garsadex.vpn.client.service.logging;

import android.util.Log;

import java.util.Locale;

public final class SystemLogger implements Logger
{
	public String formatMessage ( String message , StackTraceElement elements )
	{
		String tokens = elements.getClassName ( );
		// A name without a dot is kept whole, and a nested class keeps its "Outer$Inner" form.
		String elemName = tokens.substring ( tokens.lastIndexOf ( '.' ) + 1 );
		String writtenMessage = String.format ( Locale.CHINA , "[%s:%s:%d] %s" ,
				elemName , elements.getMethodName ( ) ,
				elements.getLineNumber ( ) , message );
		return writtenMessage;
	}

	public void println ( int priority , String tag , String message )
	{
		Log.println ( priority , tag , message );

	}

}
