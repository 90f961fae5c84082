/*
 * Draws one smoothed line per color through points that are added one at a time. Each color has a
 * cached stroke paint that keys its point list and its current path. Every addPoint rebuilds the
 * whole path from the list, stores it, and also paints it onto an offscreen bitmap sized to the
 * view. onDraw draws the stored paths in the order colors were first used, then the bitmap over
 * them. clear wipes points, paths and bitmap but keeps the cached paints.
 */
package com.mivelor.zodiac.view.activity.palm.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.Analytics;

/**
 * Draws smoothed paths through the points added per color.
 */
public final class ResultCanvas extends View {
    private final Paint bitmapPaint;
    /**
     * Keyed by ARGB color; its insertion order sets the drawing order in onDraw.
     */
    private final Map<Integer, Paint> paintCache;
    private final Map<Paint, List<Point>> pointsByPaint;
    private final Map<Paint, Path> pathsByPaint;
    /**
     * Accumulates every rebuilt path; until onSizeChanged creates it, only the stored paths are
     * drawn.
     */
    private Bitmap bitmap;
    private Canvas bufferCanvas;

    public ResultCanvas(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        paintCache = new LinkedHashMap<>();
        pointsByPaint = new LinkedHashMap<>();
        pathsByPaint = new LinkedHashMap<>();
    }

    public ResultCanvas(final Context context) {
        this(context, null);
    }

    private Paint obtainPaint(int color) {
        return paintCache.computeIfAbsent(color, t -> {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStrokeWidth(16f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setDither(true);
            paint.setAntiAlias(true);
            return paint;
        });
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recreated blank on each size change, dropping whatever was drawn before.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        //noinspection ConstantConditions
        bufferCanvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) return;
        for (Map.Entry<Integer, Paint> entry : paintCache.entrySet()) {
            Paint paint = entry.getValue();
            Path path = pathsByPaint.get(paint);
            if (path == null) continue;
            canvas.drawPath(path, paint);
        }
        // The bitmap is drawn last, on top of the stored paths.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0f,0f, bitmapPaint);
        }
    }

    public final void clear() {
        if (null != bitmap) {
            bitmap.eraseColor(0x0);
        }
        pointsByPaint.clear();
        pathsByPaint.clear();
        invalidate();
        System.gc();
    }

    public final void addPoint(final int color, final Point point) {
        try {
            final Paint paint = obtainPaint(color);
            // A list rather than a set, so repeated points are kept and order follows the calls.
            List<Point> pointList = pointsByPaint.computeIfAbsent(paint, t -> new ArrayList<>());
            pointList.add(point);
            pointsByPaint.put(paint, pointList);
            // A single point builds no path; from two points on, the path is rebuilt from scratch
            // on each call.
            if (pointList.size() > 1) {
                Path path = new Path();
                float lastX = 0;
                float lastY = 0;
                // Example with points A, B, C: i=0 moves to A; i=1 curves with control A to the
                // midpoint of A and B; i=2 draws a line to lastX, lastY, which is B, and paints
                // the path onto the bitmap.
                for (int i = 0, len =pointList.size(); i < len; i ++) {
                    float x = (float) pointList.get(i).x;
                    float y = (float) pointList.get(i).y;
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else if (i == pointList.size() - 1){
                        path.lineTo(lastX, lastY);
                        if (bufferCanvas != null) {
                            // Each call paints the full path again onto the same bitmap, so the
                            // bitmap keeps every earlier version as well.
                            bufferCanvas.drawPath(path, paint);
                        }
                        continue;
                    } else {
                        path.quadTo(lastX, lastY, (x+lastX)/2, (y+lastY)/2);
                    }
                    lastX = x;
                    lastY = y;
                }
                pathsByPaint.put(paint, path);
            }
            invalidate();
        } catch (Exception e) {
            // Failures are reported through Analytics instead of thrown, and the view is not
            // invalidated in that case.
            Analytics.INSTANCE.logException(e);
        }
    }
}
