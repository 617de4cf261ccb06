// Stand-in for the ad SDK's ad listener: a() when no ad came, a(ad) when one was received.
package com.google.ads;

public interface c_2
{
    void a();

    void a(a_2 ad);
}
