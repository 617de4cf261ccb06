/*
 * Handler that ignores every message; AnalyticsStartTask sends it one empty message after loading
 * resources.
 */
package com.norsanex.starchi;

import android.os.Handler;
import android.os.Message;

final class AnalyticsHandler extends Handler 
{

	final AnalyticsStartTask parent;
	
	AnalyticsHandler(AnalyticsStartTask p)
	{
		this.parent = p;
	}
	
	@Override
	public void handleMessage(Message msg)
	{	
		//no messages are handled
	}
}
