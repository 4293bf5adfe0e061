/*
 * Adapts an Android Canvas to a Java ME-style drawing API. Integer x, y, width and height become
 * Canvas rectangles, colours are made opaque, and image anchors move the drawing point. One Paint
 * holds the current colour for outlines and another holds it for fills. A few scratch Rect objects
 * are reused by every call, so an instance must be used by one thread at a time. Static counters
 * tally image, region and RGB draws across all instances, and setCanvas retargets an instance
 * while it keeps its colour.
 */
package com.syravan.Learn2Fly;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class Graphics
{
  /**
   * An anchor combines at most one horizontal bit and one vertical bit, and all of them fit inside
   * the 0x7F mask that the draw methods check.
   */
  public static final int BASELINE   = 1 << 6; // 64
  public static final int BOTTOM     = 1 << 5; // 32
  public static final int DOTTED     = 1;
  public static final int HCENTER    = 1;
  public static final int LEFT       = 1 << 2; //4
  public static final int RIGHT      = 1 << 3; //8
  public static final int SOLID      = 0;
  public static final int TOP        = 1 << 4; //16
  public static final int VCENTER    = 1 << 1; //2

  /**
   * Incremented per drawImage, drawRegion and drawRGB call across all instances; nothing here
   * resets them.
   */
  static public int m_drawImageCount = 0;
  static public int m_drawRGBCount = 0;
  static public int m_drawRegionCount = 0;
  /**
   * When true, drawDoubleScaledImage uses bitmap filtering.
   */
  static public boolean m_filter = false;

  static private Matrix m_scaleMatrix = null;
  static private Paint m_scalePaint = null;

  private Paint strokePaint = new Paint();
  private Paint fillPaint = new Paint();
  private Rect srcRect = new Rect();
  private Rect destRect = new Rect();
  private RectF drawRectf = new RectF();
  private android.graphics.Canvas g;

  Graphics(android.graphics.Canvas canvas)
  {
    g = canvas;
    strokePaint.setStyle(Paint.Style.STROKE);
    fillPaint.setStyle(Paint.Style.FILL);
  }

  /**
   * Returns the stored colour with its forced 0xff alpha, so the top byte differs from the RGB
   * given to setColor.
   */
  public int getColor()
  {
    return strokePaint.getColor();
  }

  /**
   * Packs channels in 0..255 into 0xRRGGBB, e.g. (255,128,0) gives 0xFF8000.
   */
  public void setColor(int red, int green, int blue)
  {
    if ((red < 0) || (red > 255) || (green < 0) || (green > 255) || (blue < 0) || (blue > 255)) {
      throw new IllegalArgumentException("Value out of range");
    }

    setColor((red << 16) | (green << 8) | blue);
  }

  /**
   * The OR sets alpha to 0xff, overriding any top byte in RGB, so every colour is opaque; both
   * paints change together.
   */
  public void setColor(int RGB)
  {
    strokePaint.setColor(0xff000000 | RGB);
    fillPaint.setColor(0xff000000 | RGB);
  }

  /**
   * Each clip getter reads the clip bounds into the shared srcRect, overwriting whatever it held.
   */
  public int getClipX()
  {
    g.getClipBounds(srcRect);
    return srcRect.left;
  }

  public int getClipY()
  {
    g.getClipBounds(srcRect);
    return srcRect.top;
  }

  public int getClipWidth()
  {
    g.getClipBounds(srcRect);
    return srcRect.right - srcRect.left;
  }

  public int getClipHeight()
  {
    g.getClipBounds(srcRect);
    return srcRect.bottom - srcRect.top;
  }

  /**
   * Intersects with the current clip, turning width and height into right and bottom edges.
   */
  public void clipRect(int x, int y, int width, int height)
  {
    g.clipRect(x, y, x + width, y + height);
  }

  /**
   * Replaces the clip rather than intersecting it.
   */
  public void setClip(int x, int y, int width, int height)
  {
    srcRect.set(x, y, x + width, y + height);
    g.clipRect(srcRect, Region.Op.REPLACE);
  }

  public void drawLine(int x1, int y1, int x2, int y2)
  {
    g.drawLine(x1, y1, x2, y2, strokePaint);
  }

  public void fillRect(int x, int y, int width, int height)
  {
    drawRectf.set(x, y, x + width, y + height);
    g.drawRect(drawRectf, fillPaint);
  }

  public void drawRect(int x, int y, int width, int height)
  {
    drawRectf.set(x, y, x + width, y + height);
    g.drawRect(drawRectf, strokePaint);
  }

  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  {
    drawRectf.set(x, y, x + width, y + height);
    g.drawRoundRect(drawRectf, arcWidth, arcHeight, strokePaint);
  }

  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  {
    drawRectf.set(x, y, x + width, y + height);
    g.drawRoundRect(drawRectf, arcWidth, arcHeight, fillPaint);
  }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    drawRectf.set(x, y, x + width, y + height);
    g.drawArc(drawRectf, startAngle, arcAngle, true, fillPaint);
  }

  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    drawRectf.set(x, y, x + width, y + height);
    g.drawArc(drawRectf, startAngle, arcAngle, false, strokePaint);
  }

  /**
   * The anchor has no effect; Canvas places the text with x,y as the left end of its baseline,
   * drawn with the stroke paint.
   */
  public void drawString(String str, int x, int y, int anchor)
  {
    g.drawText(str, x, y, strokePaint);
  }

  /**
   * offset and offset+len are substring bounds, so both must lie within str.
   */
  public void drawSubstring(String str, int offset, int len, int x, int y, int anchor)
  {
    drawString(str.substring(offset, offset + len), x, y, anchor);
  }

  public void drawChar(char character, int x, int y, int anchor)
  {
    drawString("" + character, x, y, anchor);
  }

  public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
    drawString(new String(data, offset, length), x, y, anchor);
  }

  public void drawDoubleScaledImage(Image img)
  {
    // The matrix and paint are created once and shared by all instances. The image is drawn at the
    // origin at twice its size, filtered only when m_filter is set.
    if (m_scaleMatrix == null) {
      m_scaleMatrix = new Matrix();
      m_scaleMatrix.reset();
      m_scaleMatrix.setScale(2.0F, 2.0F);
    }
    if (m_scalePaint == null) {
      m_scalePaint = new Paint();
      m_scalePaint.setFlags(Paint.FILTER_BITMAP_FLAG);
    }
    if (m_filter) {
      g.drawBitmap(img.bmp, m_scaleMatrix, m_scalePaint);
    }
    else
      g.drawBitmap(img.bmp, m_scaleMatrix, null);
  }

  /**
   * For any anchor other than TOP|LEFT or 0, the anchor moves the point to the image's top-left.
   * HCENTER subtracts half the width and RIGHT subtracts the width; VCENTER and BOTTOM do the same
   * with the height. Example: a 100x40 image at (50,50) with HCENTER|BOTTOM is drawn from (0,10).
   * Bits outside 0x7F, no bit on an axis (BASELINE alone) or two bits on one axis throw.
   */
  public void drawImage(Image img, int x, int y, int anchor)
  {
    int width = img.getWidth();
    int height = img.getHeight();

    // TOP|LEFT and 0 skip the anchor checks and draw at x and y as given.
    if ((anchor != (TOP | LEFT)) && (anchor != 0)) {
      boolean isValid = true;
      if ((anchor & 0x7F) != anchor) {
        throw new IllegalArgumentException();
      }
      switch (anchor & (HCENTER | LEFT | RIGHT)) {
      case LEFT:
        break;
      case HCENTER:
        x -= (width >> 1);
        break;
      case RIGHT:
        x -= width;
        break;
      default:
        isValid = false;
      }

      switch (anchor & (VCENTER | TOP | BOTTOM)) {
      case TOP:
        break;
      case VCENTER:
        y -= (height >> 1);
        break;
      case BOTTOM:
        y -= height;
        break;
      default:
        isValid = false;
      }
      if (!isValid)
        throw new IllegalArgumentException();
    }

    g.drawBitmap(img.bmp, x, y, null);
    m_drawImageCount += 1;
  }

  /**
   * Uses the same anchor rules, measured against the region's width and height. The source and
   * destination rectangles are the same size, so pixels are copied at 1:1.
   */
  public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
  {
    if ((anchor != (TOP | LEFT)) && (anchor != 0)) {
      boolean isValid = true;
      if ((anchor & 0x7F) != anchor) {
        throw new IllegalArgumentException();
      }
      switch (anchor & (HCENTER | LEFT | RIGHT)) {
      case LEFT:
        break;
      case HCENTER:
        x_dest -= (width >> 1);
        break;
      case RIGHT:
        x_dest -= width;
        break;
      default:
        isValid = false;
      }

      switch (anchor & (VCENTER | TOP | BOTTOM)) {
      case TOP:
        break;
      case VCENTER:
        y_dest -= (height >> 1);
        break;
      case BOTTOM:
        y_dest -= height;
        break;
      default:
        isValid = false;
      }
      if (!isValid) {
        throw new IllegalArgumentException();
      }
    }
    srcRect.set(x_src, y_src, x_src + width, y_src + height);
    destRect.set(x_dest, y_dest, x_dest + width, y_dest + height);
    g.drawBitmap(src.bmp, srcRect, destRect, null);
    m_drawRegionCount += 1;
  }

  /**
   * A zero width or height draws nothing and is not counted; otherwise rows of ARGB ints,
   * scanlength apart, are drawn from offset.
   */
  public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
  {
    if ((width != 0) && (height != 0)) {
      g.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, null);
      m_drawRGBCount += 1;
    }
  }

  /**
   * Colour survives retargeting because it lives in this object's paints, but the clip comes from
   * the new canvas.
   */
  void setCanvas(android.graphics.Canvas canvas)
  {
    g = canvas;
  }
}
