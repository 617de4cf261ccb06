/*
 * Asks the game view to reset the engine, then requests a garbage collection.
 */
package com.norsanex.starchi;

final class GarbageCollectTask implements Runnable {

	final ReloadGameListener parent;
	
	GarbageCollectTask(ReloadGameListener parent)
	{
		this.parent = parent;
	}
	@Override
	public void run() 
	{
		// The reset is requested before gc, so objects it lets go can be collected in the same
		// pass.
		GameSurfaceView.requestReset();
		System.gc();
	}

}
