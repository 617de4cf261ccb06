package com.norsanex.starchi;

final class GameLoopTask implements Runnable
{
    final GameSurfaceView view;

    GameLoopTask(GameSurfaceView view)
    {
        this.view = view;
        // set here, before the thread starts, so a stop that comes first is not undone
        GameSurfaceView.engine.setRunning(true);
    }
    
    /**
     * runGameLoop runs on this thread, which is the thread stopRenderThread joins.
     */
    @Override
    public void run()
    {
        GameSurfaceView.engine.runGameLoop();
    }

}
