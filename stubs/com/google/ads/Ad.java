// Stand-in for the ad SDK's ad, as an ad listener is told of it.
package com.google.ads;

public interface Ad
{
}
