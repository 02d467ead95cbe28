/*
 * Sends log calls to android.util.Log: one-argument overloads use the shared LOG_TAG field and
 * two-argument ones take their own tag. Static flags decide what prints. LOG_ENABLED gates the
 * level methods and the call-trace dump, and STACK_TRACES gates exception printing. Both start
 * false, so only the exception-carrying error overload prints until they are set.
 */
package com.dalbedex.allianz.aviation.utils;

import android.util.Log;

/**
 * Wraps android.util.Log; most output is gated by LOG_ENABLED.
 * 
 */

public final class LogUtils
{

    /**
     * This is the tag of logs
     */

    public static String LOG_TAG;

    /**
     * Read on every call, so changing it at runtime takes effect on the next call.
     */
    public static boolean LOG_ENABLED = false;

    /**
     * Independent of LOG_ENABLED; only stackTrace reads it.
     */
    public static boolean STACK_TRACES = false;

    private LogUtils()
    {
        // No instantiation at all ever
    }

    public static void v(String value)
    {
        if (LOG_ENABLED)
        {
            Log.v(LOG_TAG, value);
        }
    }

    public static void v(String tag, String value)
    {
        if (LOG_ENABLED)
        {
            Log.v(tag, value);
        }
    }

    public static void d(String value)
    {
        if (LOG_ENABLED)
        {
            Log.d(LOG_TAG, value);
        }
    }

    public static void d(String tag, String value)
    {
        if (LOG_ENABLED)
        {
            Log.d(tag, value);
        }
    }

    public static void i(String value)
    {
        if (LOG_ENABLED)
        {
            Log.i(LOG_TAG, value);
        }
    }

    public static void i(String tag, String value)
    {
        if (LOG_ENABLED)
        {
            Log.i(tag, value);
        }
    }

    public static void w(String value)
    {
        if (LOG_ENABLED)
        {
            Log.w(LOG_TAG, value);
        }
    }

    public static void w(String tag, String value)
    {
        if (LOG_ENABLED)
        {
            Log.w(tag, value);
        }
    }

    /**
     * Unlike the other overloads, this one never checks LOG_ENABLED and always logs under LOG_TAG.
     */
    public static void e(String value, Exception error)
    {
        {
            Log.e(LOG_TAG, value, error);
        }
    }

    public static void e(String tag, String value)
    {
        if (LOG_ENABLED)
        {
            Log.e(tag, value);
        }
    }

    public static void stackTrace(Exception e)
    {
        if (STACK_TRACES)
        {
            e.printStackTrace();
        }
    }

    public static void printTrace()
    {
        // Each frame goes through d, so the dump appears only when LOG_ENABLED is true, tagged
        // CallingTrace.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (StackTraceElement s : ste)
        {
            LogUtils.d("CallingTrace", s.toString());
        }
    }

}
