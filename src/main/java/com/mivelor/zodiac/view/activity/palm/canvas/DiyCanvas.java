/*
 * Lets the user draw freehand strokes and erase them inside a rectangle set by setBounds. Touch
 * events build a smoothed Path for the stroke in progress. When the stroke ends it is painted onto
 * an offscreen bitmap sized to the view, while erasing clears pixels of that bitmap directly.
 * onDraw shows the bitmap with the live path on top. toggleMode switches between painting and
 * erasing, clearDrawing wipes the bitmap, and getBitmap exposes the result.
 */
package com.mivelor.zodiac.view.activity.palm.canvas;

import com.mivelor.zodiac.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Canvas the user can paint on and erase within set bounds.
 */
public final class DiyCanvas extends View {
    public static final Companion Companion = new Companion(null);

    public enum Mode {
        PAINT,
        ERASE
    }

    private Mode mode = Mode.PAINT;
    /**
     * Holds the committed drawing; it stays null until the first onSizeChanged, so getBitmap can
     * return null before layout.
     */
    private Bitmap bitmap;
    private Canvas bufferCanvas;
    private final Path path = new Path();

    /**
     * Touches are only handled between these bounds
     */
    private Size topLeft = new Size(0, 0);
    /**
     * Both bounds default to 0,0, which makes the strict bounds test in onTouchEvent fail for
     * every touch until setBounds is called.
     */
    private Size bottomRight = new Size(0, 0);

    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Paint strokePaint;
    private final Paint erasePaint;
    {
        Paint stroke = new Paint();
        stroke.setColor(getContext().getColor(R.color.palm_diy_stroke));
        stroke.setStrokeWidth(16f);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setDither(true);
        stroke.setAntiAlias(true);
        strokePaint = stroke;

        Paint erase = new Paint();
        // A transparent paint in CLEAR mode removes pixels from the bitmap instead of adding
        // color.
        erase.setAlpha(0x0);
        erase.setColor(0x0);
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The 48px width matches the 24px radius of the eraser circles drawn on touch moves.
        erase.setStrokeWidth(48f);
        erase.setStyle(Paint.Style.STROKE);
        erase.setStrokeJoin(Paint.Join.ROUND);
        erase.setStrokeCap(Paint.Cap.ROUND);
        erase.setDither(true);
        erase.setAntiAlias(true);
        erasePaint = erase;
    }

    private float lastX;
    private float lastY;

    private boolean drawing;

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new blank bitmap replaces the old one on every size change, so earlier drawing is
        // lost.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        //noinspection ConstantConditions
        bufferCanvas = new Canvas(bitmap);
    }

    public DiyCanvas(Context context) {
        this(context,null);
    }

    public DiyCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (null == canvas) return;
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, 0f,0f, bitmapPaint);
        }
        // Shows the stroke in progress over the committed bitmap; the path is reset once a stroke
        // is committed, so it is empty between strokes.
        canvas.drawPath(
                path,
                switch (mode) {
                    case PAINT -> strokePaint;
                    case ERASE -> erasePaint;
                }
        );
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // The comparisons are strict, so a touch exactly on a bound counts as outside.
        boolean canDraw = x > topLeft.getWidth() && x < bottomRight.getWidth() &&
                y > topLeft.getHeight() && y < bottomRight.getHeight();
        Runnable start = () -> {
            if (mode == Mode.PAINT) {
                drawing = true;
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                invalidate();
            }
        };
        Runnable move = () -> {
            switch (mode) {
                case PAINT -> {
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);
                    // Moves under 4px on both axes are ignored. Each accepted move curves through
                    // the previous point to the midpoint; for example, last (10,10) and touch
                    // (20,10) add quadTo(10,10, 15,10), and (20,10) becomes the last point.
                    if (dx >= 4f || dy >= 4f) {
                        path.quadTo(lastX, lastY, (x+lastX)/2, (y+lastY)/2);
                        lastX = x;
                        lastY = y;
                    }
                }
                // Erasing works straight on the bitmap, clearing one 24px-radius circle per move
                // event without using the path.
                case ERASE -> {
                    if (null != bufferCanvas) {
                        bufferCanvas.drawCircle(x, y, 24f, erasePaint);
                    }
                }
            }
            invalidate();
        };
        Runnable stop = () -> {
            if (mode == Mode.PAINT) {
                drawing = false;
                // Extends the path from its last midpoint to the last accepted touch, then bakes
                // it into the bitmap and resets it.
                path.lineTo(lastX, lastY);
                if (null != bufferCanvas) {
                    bufferCanvas.drawPath(path, strokePaint);
                }
                path.reset();
                invalidate();
            }
        };
        // getAction is read unmasked, so only these three actions are handled; any other, such as
        // a cancel, is ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                if (canDraw) start.run();
            }
            case MotionEvent.ACTION_MOVE -> {
                if (canDraw) {
                    // A move that enters the bounds without an active stroke starts a new one in
                    // paint mode.
                    if (drawing || mode == Mode.ERASE) {
                        move.run();
                    }
                    else start.run();
                } else {
                    // Leaving the bounds commits the current stroke to the bitmap.
                    if (drawing) stop.run();
                }
            }
            case MotionEvent.ACTION_UP -> {
                if (canDraw) stop.run();
            }
        }
        // Every event is consumed so later move and up events of the gesture keep arriving.
        return true;
    }

    public final void setBounds(final Size tl, final Size bd) {
        topLeft = tl;
        bottomRight = bd;
    }

    public final Mode toggleMode() {
        // Returns the mode that is now active.
        return mode = switch (mode) {
            case PAINT -> Mode.ERASE;
            case ERASE -> Mode.PAINT;
        };
    }

    public final void clearDrawing() {
        if (null != bitmap) {
            bitmap.eraseColor(0x0);
        }
        // Clearing also resets to paint mode, whatever mode was set before.
        mode = Mode.PAINT;
        path.reset();
        invalidate();
        System.gc();
    }

    /**
     * Returns the live bitmap field itself, so drawing done afterwards changes what the caller
     * holds.
     */
    public final Bitmap getBitmap() {
        return bitmap;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
