package com.syravan.Learn2Fly;

// This is the animation thread which will run in our app
class AppLoadingScreenThread implements java.lang.Runnable
{
	private AppLoadingScreenThread() { }

	/** The game loop associated with this object. */
	private GameLoop rGameLoop_;
	/** If True, keep running. */
	public volatile boolean bIsRunning_;
	/** If True, signalled thread to stop alive. */
	private volatile boolean bWaitForStoppedRunning_;

	public AppLoadingScreenThread(GameLoop rGameLoop)
	{
		rGameLoop_ = rGameLoop;
		bIsRunning_ = true;
	}

	public void run()
	{
		while (bIsRunning_)
		{
			GameLoop.appLoadingsUpdateForThread();
			// Sleep for a fraction of the application loader screen
			try { Thread.sleep(250); } catch (InterruptedException iex) { }
		}
		bWaitForStoppedRunning_ = false;
	}

	public void stop()
	{
		if (bIsRunning_)
		{
			bWaitForStoppedRunning_ = true;
			bIsRunning_ = false;
			// Wait for the thread to terminate
			while (true == bWaitForStoppedRunning_)
			{
				try { Thread.sleep(250); } catch (InterruptedException iex) { }
			}
		}
	}
}
