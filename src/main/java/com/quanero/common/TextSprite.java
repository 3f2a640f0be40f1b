/*
 * Draws a text label inside a rounded box whose size comes from the font's measured text width and
 * text size. Size changes flow through calibrateSize into setSize, which also rewrites the font
 * size from the new height, so box height and font size stay tied by one factor. draw centres the
 * text in that box and paints the box only when the base sprite has no bitmap.
 */
package com.quanero.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The class renders a sprite with text in it. The text is always in the middle of the sprite box,
 * whose size depends on the font size.
 */
public class TextSprite<T> extends Sprite<T> {

  /**
   * Shared by every instance that keeps or resets to the default background, so changing this
   * Paint through getBkgPaint alters all of them.
   */
  private static final Paint RESET_BACKGROUND_PAINT = GfxUtil.createPaint(Color.BLUE, Paint.Style.FILL, true);
  private String text;
  private final float FONT_FACTOR_Y = 2.5f;
  private final float FONT_FACTOR_X = 1.1f;
  private Paint bkgPaint = RESET_BACKGROUND_PAINT;
  private Paint borderPaint = GfxUtil.createPaint(Color.RED, Paint.Style.STROKE, true);
  private Paint fontPaint = GfxUtil.createPaint(Color.WHITE, Paint.Style.FILL, true);
  private int width = 0;
  private int height = 0;

  public TextSprite(String text) {
    super();
    fontPaint.setTextSize(32);
    setText(text);
    // Text and font size must be set first, since the box is measured from both.
    calibrateSize();
  }

  public void calibrateSize() {
    calibrateSize(1.0f, 1.0f);
  }

  /**
   * With font size 32 and scaleY 2, height becomes 80 times 2, which is 160, and setSize then
   * raises the font size to 64; scaleX only widens the box.
   */
  public void calibrateSize(float scaleX, float scaleY) {
    setSize((int) (fontPaint.measureText(text) * scaleX * FONT_FACTOR_X), (int) (fontPaint.getTextSize() * scaleY * FONT_FACTOR_Y));
  }

  public String getText() {
    return text;
  }

  /**
   * Does not resize the box; call calibrateSize afterwards if the new text should fit.
   */
  public void setText(String text) {
    if (text == null) {
      this.text = "";
    } else {
      this.text = text.trim();
    }
  }

  public void resetSpriteBackgroundPaint() {
    setBackgroundPaint(RESET_BACKGROUND_PAINT);
  }

  public Paint getBkgPaint() {
    return bkgPaint;
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (!hasBitmap()) {
      if (bkgPaint != null) {
        canvas.drawRoundRect(new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight()), 20, 20, bkgPaint);
      }
      if (borderPaint != null) {
        canvas.drawRoundRect(new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight()), 20, 20, borderPaint);
      }
    }
    if (fontPaint != null) {
      // dx splits the spare width evenly; with height 80 and font size 32, dy is 24, so the text
      // baseline sits 56 below the top.
      int dx = (int) ((getWidth() - fontPaint.measureText(getText())) / 2.0f);
      int dy = (int) ((getHeight() - fontPaint.getTextSize()) / 2.0f);
      canvas.drawText(getText(), getX() + dx, getY() + getHeight() - dy, fontPaint);
    }
  }

  public void setBorderPaint(Paint borderPaint) {
    this.borderPaint = borderPaint;
  }

  public void setBackgroundPaint(Paint bkgPaint) {
    this.bkgPaint = bkgPaint;
  }

  public Paint getFontPaint() {
    return fontPaint;
  }

  public void setFontPaint(Paint fontPaint) {
    this.fontPaint = fontPaint;
    calibrateSize();
  }

  public void setTextSize(float size) {
    fontPaint.setTextSize(size);
    calibrateSize();
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  public void setSize(int width, int height) {
    // Keeps font size equal to height divided by the vertical factor, so resizing the box rescales
    // the text.
    fontPaint.setTextSize(height/FONT_FACTOR_Y);
    this.width = width;
    this.height = height;
  }
}
