package com.norsanex.starchi;

final class GameLoopTask implements Runnable
{
    final GameSurfaceView view;

    GameLoopTask(GameSurfaceView view)
    {
        this.view = view;
    }
    
    /**
     * runGameLoop runs on this thread, which is the thread stopRenderThread joins.
     */
    @Override
    public void run()
    {
        GameSurfaceView.engine.setRunning(true);
        GameSurfaceView.engine.runGameLoop();
    }

}
