package com.syravan.Learn2Fly;

// This is the animation thread which will run in our app
class CSThread implements java.lang.Runnable
{
	/** Constructor called just once. */
	public CSThread() { }
	
	/** The single instance of the animation thread. */
	public static CSThread rCSThreadInstance_ = new CSThread();

	public void run()
	{
		// Run this thread
		new Thread(GameLoop.rAppGameLoopInstance_).start();
	}
}
