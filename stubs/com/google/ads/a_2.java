// Stand-in for the ad SDK's ad: a() shows it.
package com.google.ads;

public interface a_2
{
    void a();
}
