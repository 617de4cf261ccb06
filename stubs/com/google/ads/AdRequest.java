// Stand-in for the ad SDK's ad request, which may carry keywords.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest
{
    final Set<String> keywords = new HashSet<String>();

    public void setKeywords(Set<String> keywords)
    {
        this.keywords.addAll(keywords);
    }
}
