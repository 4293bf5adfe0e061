package com.syravan.Learn2Fly;

import android.hardware.SensorListener;

/**
 * Keeps the last orientation reading and, while the game's accelerometer connection is open,
 * hands it to the game as its tilt.
 */
class AccelerometerThread implements java.lang.Runnable, SensorListener
{
	/** Last reading: azimuth, pitch and roll in degrees. */
	private float[] m_pValues = new float[3];

	public void onSensorChanged(int sensor, float[] values)
	{
		m_pValues = values.clone();
	}

	public void onAccuracyChanged(int sensor, int accuracy)
	{
	}

	public void run()
	{
		while (true)
		{
			if (GameLoop.m_bAccelerometerOpen)
				GameLoop.m_nTilt = (int)m_pValues[1];
			try { Thread.sleep(50); } catch (InterruptedException iex) { return; }
		}
	}
}
