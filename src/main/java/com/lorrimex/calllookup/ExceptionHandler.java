package com.lorrimex.calllookup;

/**
 * Reports a caught exception on standard error: its message, then its stack trace.
 */
public class ExceptionHandler
{
	public static void printStackTrace(String message, StackTraceElement[] trace)
	{
		System.err.println(message);
		for (StackTraceElement element : trace)
			System.err.println("\tat " + element);
	}
}
