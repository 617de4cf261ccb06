package com.norsanex.starchi;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that ignores every message; GameSurfaceView's constructor creates one without keeping a
 * reference.
 */
final class SurfaceHandler extends Handler
{

    final GameSurfaceView view;
    
    SurfaceHandler(GameSurfaceView view)
    {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) 
    {
        //no messages are handled
    }
}
