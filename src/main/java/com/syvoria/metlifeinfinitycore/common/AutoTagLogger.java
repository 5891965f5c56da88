/*
 * Static logging front end over android.util.Log. It builds each tag from the calling class's name
 * and filters messages by one global level. A method logs only when the current level's number is
 * at or below its own. So Verbose(0) lets everything through, and Disabled(5) blocks everything.
 */
package com.syvoria.metlifeinfinitycore.common;

import android.util.Log;

public class AutoTagLogger {

	/**
	 * Process-wide level shared by all callers; it defaults to Verbose.
	 */
	static LogLevel sLogLevel = LogLevel.Verbose;

	private AutoTagLogger()
	{
		setLogLevel(LogLevel.Verbose);
	}

	public static void setLogLevel(LogLevel logLevel)
	{
		sLogLevel = logLevel;
	}

	public static LogLevel getLogLevel()
	{
		return sLogLevel;
	}

	public enum LogLevel
	{
		Verbose(0), Debug(1), Info(2), Warning(3), Error(4), Disabled(5);

		private int mLevel;

		LogLevel(int level)
		{
			mLevel = level;
		}

		public int getLevel()
		{
			return mLevel;
		}
	}

	private static String composeTagFromStackTrace(Throwable exception)
	{
		// Without an exception, this uses index 2 of a fresh stack: [0] is this method, [1] the
		// logging method, and [2] its caller. With an exception, it uses the frame where the
		// exception was created.
		final StackTraceElement logCallElement = 	(exception == null) ? 
				new Throwable().getStackTrace()[2] : 
					exception.getStackTrace()[0];
				final String className = logCallElement.getClassName().substring(logCallElement.getClassName().lastIndexOf(".") + 1);
				StringBuilder sb = new StringBuilder();
				sb.append("INF-");
				// Keeps only the capital letters of the simple class name. For example,
				// "AssetController" gives "INF-AC", and the inner class "ActivityTimer$1" gives
				// "INF-AT".
				for (char c : className.toCharArray())
				{
					if(c >= 'A' && c <= 'Z')
					{
						sb.append(c);
					}
				}
				return sb.toString();
	}

	public static void e(String message) {
		// Error is 4, so this logs at Verbose through Error and is skipped only when Disabled.
		if (getLogLevel().getLevel() <= LogLevel.Error.getLevel())
			Log.e(composeTagFromStackTrace(null), message);
	}

	public static void e(String message, Throwable t)
	{
		if (getLogLevel().getLevel() <= LogLevel.Error.getLevel())
			Log.e(composeTagFromStackTrace(t), message, t);
	}
	
	public static void e(Throwable t)
	{
		// Goes through the two-argument overload, so the tag comes from the exception's own frame.
		e("Exception", t);
	}

	public static void i(String message)
	{
		if (getLogLevel().getLevel() <= LogLevel.Info.getLevel())
			Log.i(composeTagFromStackTrace(null), message);
	}

	public static void d(String message)
	{
		if (getLogLevel().getLevel() <= LogLevel.Debug.getLevel())
			Log.d(composeTagFromStackTrace(null), message);
	}

	public static void v(String message)
	{
		if (getLogLevel().getLevel() <= LogLevel.Verbose.getLevel())
			Log.v(composeTagFromStackTrace(null), message);
	}

	public static void w(String message, Throwable t)
	{
		if (getLogLevel().getLevel() <= LogLevel.Warning.getLevel())
			Log.w(composeTagFromStackTrace(t), message, t);
	}

}
