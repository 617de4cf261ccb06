/*
 * Builds ad requests for the ad library, each tagged with the same six fixed keywords; adUnitId is
 * a public static field that callers can read or replace.
 */
package com.norsanex.starchi;

import com.google.ads.AdRequest;

import java.util.HashSet;
import java.util.Set;

public final class AdRequestFactory 
{

	private static String[] keywords = {"Mobile Apps", "Virus Protection", "Travel", "Weight Loss Program", "Money"
		, "Android Game"};
	
	public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

	public static AdRequest createAdRequest() 
	{
		AdRequest adRequest = new AdRequest();
		// The keyword array is copied into a new set on every call, so one request's keywords
		// never affect another's.
		Set<String> keywordSet = new HashSet<String>();
		
		for (String s : keywords)
		{
			keywordSet.add(s);
		}
		
		adRequest.setKeywords(keywordSet);
		
		return adRequest;
	}
}
