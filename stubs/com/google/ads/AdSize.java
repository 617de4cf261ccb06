// Stand-in for the ad SDK's banner sizes.
package com.google.ads;

public final class AdSize
{
    /** The standard banner. */
    public static final AdSize BANNER = new AdSize();
}
