package com.garsadex.vpn.client.service.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public final class AppLog
{
	/**
	 * Shared by all callers. setLogger never lets it become null.
	 */
	private static Logger logger = new SystemLogger ( );

	/**
	 * Replaces the sink for every later call from any thread. Rejecting null keeps the log calls
	 * from failing on a missing sink.
	 */
	public static void setLogger ( Logger logger )
	{
		if ( null == logger )
			throw new IllegalArgumentException ( "logger cannot be null" );
		AppLog.logger = logger;
	}

	/**
	 * Send a DEBUG log message
	 */
	public static void debug ( String tag , String msg )
	{
		{
			StackTraceElement[ ] elements = Thread.currentThread ( ).getStackTrace ( );
			// Index 3 is read as the frame that called this method. Routing these methods through
			// another helper would shift it and report the wrong caller.
			StackTraceElement elem = elements[ 3 ];
			logger.println ( Log.DEBUG , tag , logger.formatMessage ( msg , elem ) );
		}
	}

	/**
	 * Send an INFO log message
	 */
	public static void info ( String tag , String msg )
	{
		{
			StackTraceElement[ ] elements = Thread.currentThread ( ).getStackTrace ( );
			StackTraceElement elem = elements[ 3 ];
			logger.println ( Log.INFO , tag , logger.formatMessage ( msg , elem ) );
		}
	}

	/**
	 * Send an INFO log message
	 */
	public static void infof ( String tag , String msgFormat , Object ... args )
	{
		{
			StackTraceElement[ ] elements = Thread.currentThread ( ).getStackTrace ( );
			StackTraceElement elem = elements[ 3 ];
			// Formats with Locale.CHINA, so the output does not follow the device locale. A format
			// string that does not match its arguments throws here, before anything is logged.
			String msg = String.format ( Locale.CHINA , msgFormat , args );
			logger.println ( Log.INFO , tag , logger.formatMessage ( msg , elem ) );
		}
	}

	/**
	 * Send a WARN log message
	 */
	public static void warn ( String tag , String msg )
	{
		{
			StackTraceElement[ ] elements = Thread.currentThread ( ).getStackTrace ( );
			StackTraceElement elem = elements[ 3 ];
			logger.println ( Log.WARN , tag , logger.formatMessage ( msg , elem ) );
		}
	}

	/**
	 * Send a WARN log message
	 */
	public static void warnf ( String tag , String msgFormat , Object ... args )
	{
		{
			StackTraceElement[ ] elements = Thread.currentThread ( ).getStackTrace ( );
			StackTraceElement elem = elements[ 3 ];
			String msg = String.format ( Locale.CHINA , msgFormat , args );
			logger.println ( Log.WARN , tag , logger.formatMessage ( msg , elem ) );
		}
	}

	/**
	 * Send a WARN log message and log the exception
	 * 
	 * @param tr
	 *        An exception to log
	 */
	public static void warnWithThrowable ( String tag , String msg , Throwable tr )
	{
		{
			StackTraceElement[ ] elements = Thread.currentThread ( ).getStackTrace ( );
			StackTraceElement elem = elements[ 3 ];
			// The trace follows a newline inside the message, so the caller prefix appears once,
			// before the first line.
			msg = msg + "\n" + stackTraceOf ( tr );
			logger.println ( Log.WARN , tag , logger.formatMessage ( msg , elem ) );
		}
	}

	/**
	 * Send an ERROR log message
	 */
	public static void error ( String tag , String msg )
	{
		{
			StackTraceElement[ ] elements = Thread.currentThread ( ).getStackTrace ( );
			StackTraceElement elem = elements[ 3 ];
			logger.println ( Log.ERROR , tag , logger.formatMessage ( msg , elem ) );

		}
	}

	/**
	 * Send an ERROR log message and log the exception
	 * 
	 * @param tr
	 *        An exception to log
	 */
	public static void errorWithThrowable ( String tag , String msg , Throwable tr )
	{
		{
			StackTraceElement[ ] elements = Thread.currentThread ( ).getStackTrace ( );
			StackTraceElement elem = elements[ 3 ];
			msg = msg + "\n" + stackTraceOf ( tr );
			logger.println ( Log.ERROR , tag , logger.formatMessage ( msg , elem ) );
		}
	}

	/**
	 * What a Terrible Failure: Report a condition that should never happen.
	 * Logged at level ASSERT without caller information.
	 */
	public static void wtf ( String tag , String msg )
	{
		logger.println ( Log.ASSERT , tag , msg );
	}

	/**
	 * What a Terrible Failure: Report a condition that should never happen.
	 * Logged at level ASSERT without caller information.
	 */
	public static void wtff ( String tag , String msgFormat , Object ... args )
	{
		String msg = String.format ( Locale.CHINA , msgFormat , args );
		logger.println ( Log.ASSERT , tag , msg );
	}

	/**
	 * A null exception gives placeholder text instead of throwing, so the *WithThrowable methods
	 * accept null.
	 */
	private static String stackTraceOf ( Throwable tr )
	{
		if ( tr == null )
		{
			return "unknown exception";
		}
		StringWriter sw = new StringWriter ( );
		PrintWriter pw = new PrintWriter ( sw );
		tr.printStackTrace ( pw );
		pw.flush ( );
		return sw.toString ( );
	}
}
