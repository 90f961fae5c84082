/*
 * Overlays markers on a view. Callers add points in a chosen color, and each color gets one cached
 * fill paint that keys both a point set and a path set. onDraw walks the paint cache in insertion
 * order and draws each group's points with its own paint. It draws each group's paths with the
 * shared red stroke paint. Adding points triggers a redraw, and clearAll drops the stored geometry
 * but keeps the cached paints.
 */
package com.mivelor.zodiac.view.activity.palm.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import unnamed.CameraPermissions;
import unnamed.Region;

/**
 * Draws points and paths grouped by paint color.
 */
public final class DetectorCanvas extends View {
    /**
     * Red 16px stroke used for every path, whatever color group the path is stored under.
     */
    private final Paint strokePaint;
    /**
     * Keyed by ARGB color; only colors in this map are visited by onDraw, in the order they were
     * first requested.
     */
    private final Map<Integer, Paint> paintCache = new LinkedHashMap<>();
    private final Map<Paint, Set<Point>> pointsByPaint = new LinkedHashMap<>();
    private final Map<Paint, Set<Path>> pathsByPaint;

    public DetectorCanvas(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(16f);
        strokePaint.setStyle(Paint.Style.STROKE);
        pathsByPaint = new LinkedHashMap<>();
    }

    public DetectorCanvas(final Context context) {
        this(context, null);
    }

    /**
     * Store painters and reuse them for efficiency
     */
    private Paint obtainPaint(int color) {
        // drawPoint uses the stroke width as the dot size, so the width set here decides how large
        // each marker appears even though the style is FILL.
        return paintCache.computeIfAbsent(color, t -> {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStrokeWidth((float) CameraPermissions.getLimit());
            paint.setStyle(Paint.Style.FILL);
            return paint;
        });
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) return;
        // A color whose paint has no stored points or paths yields null from the maps below and
        // draws nothing.
        for (Map.Entry<Integer, Paint> entry : paintCache.entrySet()) {
            Paint paint = entry.getValue();
            // Points and paths are grouped by the paint of their color
            Set<Point> pointsByARGB = pointsByPaint.get(paint);
            if (pointsByARGB != null) {
                for (Point p : pointsByARGB) {
                    canvas.drawPoint(p.x, p.y, paint);
                }
            }
            Set<Path> pathsByARGB = pathsByPaint.get(paint);
            if (pathsByARGB != null) {
                for (Path path : pathsByARGB) {
                    canvas.drawPath(path, strokePaint);
                }
            }
        }
    }

    public final void clearAll() {
        pathsByPaint.clear();
        pointsByPaint.clear();
        invalidate();
    }

    /**
     * Points merge into the color's set, so one already present is not added twice; any exception,
     * such as a null set, is swallowed and no redraw is requested.
     */
    public final void addPoints(final int color, final Set<? extends Point> points) {
        try {
            final Paint paint = obtainPaint(color);
            Set<Point> pointsByARGB = pointsByPaint.computeIfAbsent(paint, t -> new LinkedHashSet<>());
            pointsByARGB.addAll(points);
            pointsByPaint.put(paint, pointsByARGB);
            invalidate();
        } catch (Exception ignored) {}
    }

    public final void addPoint(final int color, final Point point) {
        try {
            final Paint paint = obtainPaint(color);
            Set<Point> pointsByARGB = pointsByPaint.computeIfAbsent(paint, t -> new LinkedHashSet<>());
            pointsByARGB.add(point);
            pointsByPaint.put(paint, pointsByARGB);
            invalidate();
        } catch (Exception ignored) {}
    }

    /**
     * Outlines the region's border with points
     */
    public final void addRegion(final int color, final Region roi) {
        // The bounds are inclusive. For example, left 0, right 2, top 0, bottom 1 gives six points
        // from the horizontal pass, and the vertical pass only re-adds the four corners, which the
        // set ignores.
        final Set<Point> points = new LinkedHashSet<>();
        for (int x = roi.getLeft(), right = roi.getRight(); x <= right; x ++) {
            points.add(new Point(x, roi.getTop()));
            points.add(new Point(x, roi.getBottom()));
        }
        for (int y = roi.getTop(), bottom = roi.getBottom(); y <= bottom; y ++) {
            points.add(new Point(roi.getLeft(), y));
            points.add(new Point(roi.getRight(), y));
        }
        addPoints(color, points);
    }
}
