// Stand-in for the ad SDK's request that carries keywords.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class d_2 extends AdRequest
{
    final Set<String> keywords = new HashSet<String>();

    public void a(Set<String> keywords)
    {
        this.keywords.addAll(keywords);
    }
}
