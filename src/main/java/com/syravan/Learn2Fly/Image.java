/*
 * Wraps an Android Bitmap as the image that Graphics draws: one factory builds it from ARGB
 * pixels, the other decodes encoded image bytes, and both sizes are read from that bitmap.
 */
package com.syravan.Learn2Fly;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The J2ME image that Graphics draws, held as an Android Bitmap.
 */
class Image
{
	Bitmap bmp;

	static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
	{
		Image image = new Image();
		image.bmp = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
		return image;
	}

	static Image createImage(byte[] data, int offset, int length)
	{
		// If decodeByteArray cannot decode the bytes it returns null, and getWidth and getHeight
		// then throw.
		Image image = new Image();
		image.bmp = BitmapFactory.decodeByteArray(data, offset, length);
		return image;
	}

	int getWidth()
	{
		return bmp.getWidth();
	}

	int getHeight()
	{
		return bmp.getHeight();
	}
}
