// Stand-in for the analytics SDK's tracker, which can't be had here: it keeps its hits, through
// new sessions, and writes them to the log on the next dispatch.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker
{
    private static GoogleAnalyticsTracker instance;

    private final List<String> hits = new ArrayList<String>();
    private String accountId;

    /** The one shared tracker. */
    public static synchronized GoogleAnalyticsTracker getInstance()
    {
        if (instance == null)
        {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public synchronized void startNewSession(String accountId, Context context)
    {
        this.accountId = accountId;
    }

    public void trackPageView(String page)
    {
        hit("page " + page);
    }

    public void trackEvent(String category, String action, String label)
    {
        hit("event " + category + "/" + action + "/" + label);
    }

    synchronized void hit(String text)
    {
        hits.add(text);
    }

    /** Dispatches the hits kept so far. */
    public synchronized void dispatch()
    {
        for (String text : hits)
        {
            Log.i("Analytics", accountId + " " + text);
        }
        hits.clear();
    }

    /** Stops the session; hits not dispatched are kept for the next dispatch. */
    public synchronized void stopSession()
    {
    }
}
