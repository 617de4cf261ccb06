// Stand-in for the analytics SDK's tracker with events; a() returns the one shared tracker.
package com.google.android.apps.analytics;

public class e extends GoogleAnalyticsTracker
{
    private static e instance;

    public static synchronized e a()
    {
        if (instance == null)
        {
            instance = new e();
        }
        return instance;
    }

    public void a(String category, String action, String label)
    {
        hit("event " + category + "/" + action + "/" + label);
    }
}
