package com.tv.artcasttv.data;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before, so
 * the app still stops.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String activityName;

    public CustomExceptionHandler(Activity activity) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        activityName = activity.getClass().getSimpleName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("CustomExceptionHandler", "Uncaught exception in " + thread.getName() + " (" + activityName + ")", e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
