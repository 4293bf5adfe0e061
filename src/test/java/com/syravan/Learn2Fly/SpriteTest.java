/*
 * Tests sprite and image decoding and the Graphics drawing layer. Sprite files load from the
 * resolution folder, falling back to the common folder. Hand-built byte arrays go straight into
 * Momonga.loadAnims and ImageExt.loadImage, so decoding is checked without assets. Drawing goes
 * through g into a 100 by 100 ARGB bitmap, and the pixels are read back.
 */
package com.syravan.Learn2Fly;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest
{
	static final int RED = 0xFFFF0000;
	static final int BLUE = 0xFF0000FF;

	ActivityController<Learn2Fly> game;
	/**
	 * Each test gets a fresh, fully transparent bitmap, so a pixel of 0 means nothing was drawn
	 * there.
	 */
	Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	Graphics g = new Graphics(new android.graphics.Canvas(screen));

	@After
	public void stop()
	{
		Game.stop(game);
	}

	@Test
	public void spriteFilesLoadFromTheResolutionFolderElseCommonAndDecode() throws Exception
	{
		game = Game.start();
		Momonga penguin = GameLoop.loadSprite("penguin.bin");
		assertEquals(26, penguin.m_nAnimations);
		assertEquals(4, penguin.getAnimLength(24));
		assertEquals(6, penguin.getAnimFrameOffsetX(24, 3));
		assertEquals(-32, penguin.getFrameModuleY(0, 0));
		assertEquals(24, penguin.getModuleWidth(0));
		assertEquals(0xFF1A1A2E, penguin.m_pImage.m_Image[0].bmp.getPixel(12, 16));

		// Setting resdir to "common" and the fallback to a folder that does not exist still finds
		// the sprite, so resdir is searched. A missing asset throws IOException.
		Canvas.resdir = "common";
		Canvas.resdirCommon = "nowhere";
		assertEquals(24, GameLoop.loadSprite("penguin.bin").getModuleWidth(0));
		try
		{
			Canvas.appGetResourceStream("missing.bin");
			fail("no such asset");
		} catch (IOException missing)
		{
		}
	}

	@Test
	public void framesDrawAtTheirAnchorAndMirrorAboutIt() throws Exception
	{
		game = Game.start();
		Momonga rocket = GameLoop.m_PenguinRocket;
		int red = rocket.m_pImage.m_Image[0].bmp.getPixel(0, 0);
		rocket.paintAnimFrame(g, 0, 0, 50, 50, 0);
		// Frame 0 anchored at (50, 50) covers x 34 to 41. Mirrored, it maps about the anchor to x'
		// = 100 - x - 1, that is 58 to 65.
		assertEquals(red, screen.getPixel(34, 22));
		assertEquals(red, screen.getPixel(41, 39));
		assertEquals(0, screen.getPixel(33, 22));
		assertEquals(0, screen.getPixel(42, 40));
		screen.eraseColor(0);
		rocket.paintAnimFrame(g, 0, 0, 50, 50, 1);
		assertEquals(red, screen.getPixel(58, 22));
		assertEquals(red, screen.getPixel(65, 39));
		assertEquals(0, screen.getPixel(34, 22));
	}

	@Test
	public void narrowSizesReadUnsignedAndNestedFramesAndPositionsResolve()
	{
		// One module 200 x 150; frame 1 holds frame 0 as a nested entry
		Momonga sprite = new Momonga();
		sprite.loadAnims(new byte[] { (byte)192, 0, 1, 0, 0, (byte)200, (byte)150, 2, (byte)200, (byte)200, (byte)150, (byte)150,
				0, -3, 0, 5, 1, 1, 0, 4, 0, 0, 0, 0, 0, 5, 3, 7, 0, 0 }, 0);
		// Sizes of 200 and 150 exceed 127 and only come back right when read as unsigned bytes.
		assertEquals(200, sprite.getModuleWidth(0));
		assertEquals(150, sprite.getModuleHeight(0));
		assertEquals(200, sprite.getFrameWidth(1));
		assertEquals(150, sprite.getFrameHeight(1));
		assertEquals(-3, sprite.getCenterX(1));
		assertEquals(5, sprite.getCenterY(1));
		assertEquals(100 - 5 + 7 + 3 + 75, sprite.getFrameModuleOffsetY(0, 1, 0, 100, 0));
	}

	static byte[] chunk(String type, byte... data)
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		// Lays out a PNG chunk: a big-endian 4-byte length, the type, the data, then a CRC32 over
		// type and data, which is 12 bytes beyond the data.
		return ByteBuffer.allocate(12 + data.length).putInt(data.length).put(type.getBytes()).put(data).putInt((int)crc.getValue()).array();
	}

	@Test
	public void pngImagesSwapPalettesAndIndexedImagesReadLittleEndianArgb() throws Exception
	{
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels))
		{
			deflater.write(new byte[] { 0, 0, 0 });
		}
		// This extra palette chunk follows the PNG in the file and supplies the palette that
		// setPalette(1) selects.
		byte[] blue = chunk("PLTE", (byte)0, (byte)0, (byte)255);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		png.write(chunk("IHDR", new byte[] { 0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0 }));
		png.write(chunk("PLTE", (byte)255, (byte)0, (byte)0));
		png.write(chunk("IDAT", pixels.toByteArray()));
		png.write(chunk("IEND"));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The PNG's length goes into a single byte, so this layout needs the test PNG to stay
		// under 256 bytes.
		file.write(new byte[] { 0x02, (byte)png.size(), 0, 0, 0, (byte)blue.length, 0 });
		png.writeTo(file);
		file.write(blue);

		ImageExt image = new ImageExt();
		image.loadImage(file.toByteArray(), 0);
		assertEquals(2, image.m_nWidth);
		// Palette 0 makes pixel (1, 0) red. Selecting palette 1 fills m_Image[1] with the same
		// pixels in blue.
		image.setPalette(0);
		assertEquals(RED, image.m_Image[0].bmp.getPixel(1, 0));
		image.setPalette(1);
		assertEquals(BLUE, image.m_Image[1].bmp.getPixel(1, 0));

		// The colour bytes 0x10, 0x20, 0x30, 0xFF read little-endian give 0xFF302010. The second
		// pixel stays transparent.
		image.loadImage(new byte[] { 0x21, 2, 0, 0, 0, 0, 0x10, 0x20, 0x30, (byte)0xFF, 2, 0, 1, 0, 1, 0 }, 0);
		assertEquals(0xFF302010, image.m_Image[0].bmp.getPixel(0, 0));
		assertEquals(0, image.m_Image[0].bmp.getPixel(1, 0));
	}

	@Test
	public void graphicsAnchorsImagesAndDrawsTheCharsAsked()
	{
		Image dot = Image.createRGBImage(new int[] { RED, RED, RED, RED }, 2, 2, true);
		// A 2x2 image centred at (10, 10) covers 9 to 10. Anchored right and bottom at (20, 20),
		// it covers 18 to 19. LEFT alone has no vertical anchor and throws.
		g.drawImage(dot, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(RED, screen.getPixel(9, 9));
		assertEquals(0, screen.getPixel(11, 11));
		g.drawImage(dot, 20, 20, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(RED, screen.getPixel(18, 18));
		assertEquals(0, screen.getPixel(20, 20));
		try
		{
			g.drawImage(dot, 0, 0, Graphics.LEFT);
			fail("no vertical anchor");
		} catch (IllegalArgumentException invalid)
		{
		}

		// A pie slice about 3 o'clock, centre included
		g.setColor(0xFF0000);
		// The 40x40 box at (50, 50) centres at (70, 70). The slice from -45 to +45 degrees covers
		// (74, 70), right of the centre, but not (66, 70). setColor takes RGB and draws it opaque.
		g.fillArc(50, 50, 40, 40, -45, 90);
		assertEquals(RED, screen.getPixel(74, 70));
		assertEquals(0, screen.getPixel(66, 70));

		List<String> text = new ArrayList<String>();
		new Graphics(null)
		{
			@Override
			public void drawString(String str, int x, int y, int anchor)
			{
				text.add(str);
			}
		}.drawChars("v1.0.0".toCharArray(), 1, 3, 0, 0, 0);
		assertEquals(List.of("1.0"), text);
	}
}
