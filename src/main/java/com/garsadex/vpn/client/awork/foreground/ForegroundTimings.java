/*
 * Shared timing constants: a 90-second timeout set in the static block, plus one and ten minutes
 * in milliseconds.
 */
package com.garsadex.vpn.client.awork.foreground;

import java.util.concurrent.TimeUnit;

public class ForegroundTimings
{

	public static int TIMEOUT_SECONDS;
	public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1L);
	public static final long TEN_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(10L);

	public ForegroundTimings()
	{
	}

	static
	{
		TIMEOUT_SECONDS = 90;
	}
}
