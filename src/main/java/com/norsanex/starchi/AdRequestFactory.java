package com.norsanex.starchi;

import com.google.ads.d_2;

import java.util.HashSet;
import java.util.Set;

public final class AdRequestFactory 
{

	private static String[] keywords = {"Mobile Apps", "Virus Protection", "Travel", "Weight Loss Program", "Money"
		, "Android Game"};
	
	public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Builds a new request on every call. The keyword array is copied into a set, so duplicate
	 * keywords collapse into one entry.
	 */
	public static d_2 createAdRequest() 
	{
		d_2 adRequest = new d_2();
		Set<String> keywordSet = new HashSet<String>();
		
		for (String s : keywords)
		{
			keywordSet.add(s);
		}
		
		adRequest.a(keywordSet);
		
		return adRequest;
	}
}
