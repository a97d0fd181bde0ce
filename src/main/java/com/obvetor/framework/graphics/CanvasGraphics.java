package com.obvetor.framework.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;

/**
 * Implements the TextRenderer drawing calls on an Android Canvas and Paint. setCanvas and setPaint
 * must both run before any drawing, because every method uses them directly. Positions use the
 * 800x480 design space, and anchor bit flags move sprites and text relative to the given point.
 * The paint's style, alignment and smoothing are changed per call and left as set, so each shape
 * method sets the style it needs first.
 */
public final class CanvasGraphics extends TextRenderer
{
    /**
     * Static scratch objects shared by all instances and reused on every call, so their contents
     * are only valid until the next draw.
     */
    private static final RectF   tempRect   = new RectF();
    private static final Matrix  tempMatrix = new Matrix();

    private Canvas               canvas;
    private Paint                paint;
    private int                  halfFontHeight;
    private int                  fontHeight;
    private Paint.FontMetrics    fontMetrics;
    private Rect                 clipBounds;

    public CanvasGraphics()
    {
        super(null);
    }

    /**
     * Restoring to count 1 discards every earlier clip, and save adds a new level for the next
     * restore. This relies on setCanvas having saved once.
     */
    private void clipTo(
            float x,
            float y,
            float w,
            float h)
    {
        canvas.restoreToCount(1);
        canvas.save();

        canvas.clipRect(x, y, x + w, y + h);

        clipBounds = canvas.getClipBounds();
    }

    private void drawBitmapMatrix(
            Bitmap bitmap,
            Matrix m)
    {
        canvas.drawBitmap(bitmap, m, paint);
    }

    private static void setPaintSmooth(
            Paint paint,
            boolean smooth)
    {
        paint.setAntiAlias(smooth);
        paint.setFilterBitmap(smooth);
    }

    private static Matrix obtainMatrix()
    {
        tempMatrix.reset();
        return tempMatrix;
    }

    @Override
    public final void setColor(int color)
    {
        super.setColor(color);
        paint.setColor(color);
    }

    @Override
    public final void drawLine(
            int x1,
            int y1,
            int x2,
            int y2)
    {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * The sweep is end minus start, so 30 to 120 draws 90 degrees, and drawing through the centre
     * adds the two radius lines.
     */
    @Override
    public final void drawArc(
            int x,
            int y,
            int w,
            int h,
            int start,
            int end)
    {
        paint.setStyle(Paint.Style.STROKE);
        tempRect.set(x, y, x + w, y + h);
        canvas.drawArc(tempRect, start, end - start, true, paint);
    }

    /**
     * The initial save gives clipTo a base level to restore to.
     */
    public final void setCanvas(Canvas canvas)
    {
        this.canvas = canvas;
        canvas.save();

        clipBounds = canvas.getClipBounds();
    }

    /**
     * For example, a metrics top of -20 and a bottom of 5 give a fontHeight of 25 and a
     * halfFontHeight of 12.
     */
    public final void setPaint(Paint paint)
    {
        this.paint = paint;
        fontMetrics = paint.getFontMetrics();
        fontHeight = (int) Math.abs(fontMetrics.top - fontMetrics.bottom);
        halfFontHeight = fontHeight >> 1;
    }

    @Override
    public final void drawSprite(
            Sprite sprite,
            int x,
            int y,
            int anchor)
    {
        int w = sprite.getWidth();
        int h = sprite.getHeight();
        // anchor bits: 0x10 horizontal centre, 0x100 right, 0x10000 vertical centre, 0x100000 bottom
        if ((anchor & 0x10) != 0)
        {
            // For example, a 40-pixel-wide sprite centred at x 100 is drawn from x 80.
            x -= (w >> 1);
        }
        else if ((anchor & 0x100) != 0)
        {
            x -= w;
        }
        if ((anchor & 0x10000) != 0)
        {
            y -= (h >> 1);
        }
        else if ((anchor & 0x100000) != 0)
        {
            y -= h;
        }

        canvas.drawBitmap(sprite.bitmap, x, y, paint);
    }

    /**
     * The matrix maps sprite pixel (x, y) to screen point (dx, dy), and the clip shows only the w
     * by h region there, optionally mirrored. For example, with x 40, w 20 and rotate 2, the flip
     * axis is column 50, so source columns 40 to 60 appear reversed. The clip is then reset to the
     * full 800x480 design area.
     */
    @Override
    public final void drawSpriteTransformed(
            Sprite sprite,
            int x,
            int y,
            int w,
            int h,
            int rotate,
            int dx,
            int dy)
    {
        Matrix m;
        int px, py;
        int sx, sy;
        int hw = w >> 1, hh = h >> 1;
        m = obtainMatrix();
        switch (rotate)
        {
            case 1:
                // vertical flip around the middle row
                px = x;
                py = y + hh;
                sx = 1;
                sy = -1;
                break;
            case 2:
                // horizontal flip around the middle column
                px = hw + x;
                py = y;
                sx = -1;
                sy = 1;
                break;
            default:
                sx = sy = 1;
                px = x;
                py = y;
                break;
        }
        m.postScale(sx, sy, px, py);
        m.postTranslate(dx - x, dy - y);

        clipTo(dx, dy, w, h);

        drawBitmapMatrix(sprite.bitmap, m);

        clipTo(0, 0, 800, 480);
    }

    @Override
    public final void drawSpriteRect(
            Sprite sprite,
            int x,
            int y,
            int w,
            int h,
            int dx,
            int dy,
            int alpha)
    {
        // Draws with no rotation, and alpha acts as the scale percentage.
        drawSpriteAlpha(sprite, x, y, w, h, dx, dy, 0, 0, alpha, color);
    }

    @Override
    public final void drawSpriteAlpha(
            Sprite sprite,
            int srcX,
            int srcY,
            int w,
            int h,
            int dx,
            int dy,
            int rotate,
            float angleDegree,
            int alpha,
            int color)
    {
        // Crops a new bitmap on every call. Rotation, the optional mirror and the scaling all
        // pivot on the crop's centre, which is then placed at (dx, dy).
        final Bitmap bitmap = Bitmap.createBitmap(sprite.bitmap, srcX, srcY, w, h);
        final int hw = w >> 1, hh = h >> 1;
        Matrix m = obtainMatrix();
        m.postRotate(angleDegree, hw, hh);

        if (rotate == 2)
        {
            m.postScale(-1, 1, hw, hh);
        }

        // alpha is used as a scale percentage
        m.postScale(alpha / 100f, alpha / 100f, hw, hh);

        m.postTranslate(dx - hw, dy - hh);

        // Smoothing is turned on only for this scaled draw and switched off afterwards.
        setPaintSmooth(paint, true);

        drawBitmapMatrix(bitmap, m);

        setPaintSmooth(paint, false);
    }

    @Override
    public final void drawText(
            String text,
            int x,
            int y,
            int anchor)
    {
        // anchor bits: 0x10 centre, 0x100 right, 0x10000 vertical centre, 0x1000 top, 0x100000 bottom
        if ((anchor & 0x10) != 0)
        {
            paint.setTextAlign(Paint.Align.CENTER);
        }
        else if ((anchor & 0x100) != 0)
            paint.setTextAlign(Paint.Align.RIGHT);
        else
            paint.setTextAlign(Paint.Align.LEFT);
        if ((anchor & 0x10000) != 0)
        {
            // Adds a quarter of the font height, so a height of 24 moves the baseline down by 6;
            // the top flag adds the full height.
            y += (halfFontHeight >> 1);
        }
        else if ((anchor & 0x1000) != 0)
        {
            y += fontHeight;
        }
        else if ((anchor & 0x100000) != 0)
        {
            y -= 1;
        }
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public final void setAlpha(int alpha)
    {
        super.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    @Override
    public final void strokeRect(
            int x,
            int y,
            int w,
            int h)
    {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    @Override
    public final void fillArc(
            int x,
            int y,
            int w,
            int h,
            int start,
            int end)
    {
        paint.setStyle(Paint.Style.FILL);
        tempRect.set(x, y, x + w, y + h);
        canvas.drawArc(tempRect, start, end - start, true, paint);
    }

    @Override
    public final int setTextSize(int size)
    {
        paint.setTextSize(size);
        // Recomputes the same metrics as setPaint, so getLineHeight and the text anchors follow
        // the new size.
        fontMetrics = paint.getFontMetrics();
        fontHeight = (int) Math.abs(fontMetrics.top - fontMetrics.bottom);
        halfFontHeight = fontHeight >> 1;
        return fontHeight;
    }

    @Override
    public final void fillRect(
            int x,
            int y,
            int w,
            int h)
    {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    @Override
    public final void drawRoundRect(
            int x,
            int y,
            int w,
            int h,
            final int arcWidth,
            final int arcHeight)
    {
        paint.setStyle(Paint.Style.STROKE);
        tempRect.set(x, y, x + w, y + h);
        // The arc sizes are halved into corner radii, so an arcWidth of 10 gives a horizontal
        // radius of 5.
        canvas.drawRoundRect(tempRect, arcWidth >> 1, arcHeight >> 1, paint);
    }

    @Override
    public final void fillRoundRect(
            int x,
            int y,
            int w,
            int h,
            final int arcWidth,
            final int arcHeight)
    {
        paint.setStyle(Paint.Style.FILL);
        tempRect.set(x, y, x + w, y + h);
        canvas.drawRoundRect(tempRect, arcWidth >> 1, arcHeight >> 1, paint);
    }

    @Override
    public final Paint getPaint()
    {
        return paint;
    }

    @Override
    public final int getLineHeight()
    {
        return fontHeight;
    }
}
