/*
 * Records one traced palm line (life, head or heart, on a given hand) as an ordered,
 * duplicate-free list of screen points and derives measurements from it. addPoint appends points
 * and widens a bounding box, and getLength sums segment lengths through the nested Geometry
 * helper. isLongEnough and compareWith build on that length. isAbove, isCurved and rejectsAngle
 * judge positions and directions, the last two using the counterclockwise degrees of
 * PhotoUtils.angleBetween. copy and copyFrom duplicate the state into a new or an existing trace.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import android.graphics.Point;

import com.mivelor.zodiac.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"unused"})
public final class PalmTrace {
    // Shared stateless distance helper; the marker argument only selects the public constructor
    // and is passed as null.
    public static final Geometry geometry = new Geometry(null);
    // Bounding box of the added points, kept by addPoint and carried over by copy and copyFrom;
    // every side starts at 0, so maxX and maxY never drop below 0.
    private int maxX;
    private int minX;
    private int maxY;
    private int minY;
    private PalmLineType type;
    private final HandType palm;
    // Points in insertion order, no two sharing both coordinates; getLength and isCurved depend on
    // this order.
    private final List<Point> points;

    public final PalmLineType getType() {
        return this.type;
    }


    public final HandType getPalm() {
        return this.palm;
    }

    // A point equal in x and y to one already stored is ignored, so repeats change neither bounds
    // nor length; the check is a linear scan, so n additions take O(n²) comparisons.
    public final void addPoint(final Point point) {
        Intrinsics.checkNotNullParameter(point, "point");
        for (Point it : points) {
            if (it.x == point.x && it.y == point.y) {
                return;
            }
        }

        points.add(point);
        this.maxX = Math.max(this.maxX, point.x);
        // minX and minY treat 0 or less as unset and take the new coordinate directly, e.g. minX 0
        // then x=40 gives 40, then x=25 gives 25.
        this.minX = this.minX > 0 ? Math.min(this.minX, point.x) : point.x;
        this.maxY = Math.max(this.maxY, point.y);
        this.minY = this.minY > 0 ? Math.min(this.minY, point.y) : point.y;
    }

    // Sums the straight segments between consecutive points in insertion order, e.g.
    // (0,0),(3,4),(6,8) gives 5 + 5 = 10; fewer than two points give 0.
    public final float getLength() {
        if (points.size() < 2) {
            return 0.0F;
        } else {
            float total = 0.0F;
            int count = ((Collection) points).size();

            // The loop visits every index, but only indices below size-1 add a segment, so n
            // points yield n-1 segments.
            for (int i = 0; i < count; ++i) {
                if (i < points.size() - 1) {
                    int x = points.get(i).x;
                    int y = points.get(i).y;
                    int next = i + 1;
                    total += PalmTrace.geometry.distance(x, y, points.get(next).x, points.get(next).y);
                }
            }

            return total;
        }
    }

    public final boolean isLongEnough() {
        // Both must hold: more than 100 pixels of path and at least five points.
        return this.getLength() > 100.0 && points.size() > 4;
    }

    public final List<Point> getPoints() {
        return points;
    }

    // Whether the point lies above the trace, allowing the given tolerance.
    public final boolean isAbove(final Point point, final int threshold) {
        // topMinY and bottomMinY hold the x distances to the nearest stored point on the right and
        // on the left, and topY1 and topY2 hold those points' y values; only these two neighbours
        // matter, not the rest of the curve.
        Intrinsics.checkNotNullParameter(point, "point");
        // With no points nothing can be below the point, so the result is false.
        if (points.isEmpty()) {
            return false;
        } else {
            int topMinY = Integer.MAX_VALUE;
            int topY1 = 0;
            int bottomMinY = Integer.MAX_VALUE;
            int topY2 = 0;

            for (Point it : points) {
                if (it.x > point.x) {
                    if (it.x - point.x < topMinY) {
                        topMinY = it.x - point.x;
                        topY1 = it.y;
                    }
                } else if (it.x < point.x) {
                    if (point.x - it.x < bottomMinY) {
                        bottomMinY = point.x - it.x;
                        topY2 = it.y;
                    }
                } else {
                    // A stored point with exactly the same x decides at once, the first one in
                    // list order winning: true when point.y < it.y + threshold, so the point is
                    // higher on screen or at most threshold-1 pixels lower.
                    return it.y > point.y - threshold;
                }
            }

            // Needs a neighbour on each side and compares against their y average with integer
            // division, e.g. y 100 and 121 give 110, so with threshold 5 point.y 114 counts as
            // above and 115 does not; a point beyond either end of the trace gives false.
            if (topMinY != Integer.MAX_VALUE && bottomMinY != Integer.MAX_VALUE) {
                return point.y < (topY1 + topY2) / 2 + threshold;
            } else {
                return false;
            }
        }
    }

    // Overwrites type, bounds and points with other's; palm is final and keeps its value.
    // Afterwards both lists hold the same Point objects, so changing one Point's fields shows in
    // both traces.
    public final void copyFrom(final PalmTrace other) {
        Intrinsics.checkNotNullParameter(other, "other");
        this.type = other.type;
        this.maxX = other.maxX;
        this.minX = other.minX;
        this.maxY = other.maxY;
        this.minY = other.minY;
        points.clear();
        points.addAll((Collection) other.points);
    }

    // Builds a trace with the same type and palm and copies bounds and the point list; as in
    // copyFrom, the Point objects are shared, not duplicated.
    public final PalmTrace copy() {
        PalmTrace mCopy = new PalmTrace(this.type, this.palm);
        mCopy.maxX = this.maxX;
        mCopy.minX = this.minX;
        mCopy.maxY = this.maxY;
        mCopy.minY = this.minY;
        mCopy.points.addAll((Collection) this.points);
        return mCopy;
    }

    // Mean deviation of the inner points from the start-to-end direction, in degrees.
    public final boolean isCurved() {
        // Requires at least one point: first and last throw NoSuchElementException on an empty
        // list.
        Point start = (Point) CollectionsKt.first(points);
        Point end = (Point) CollectionsKt.last(points);
        double startEndAngle = PhotoUtils.angleBetween(start.x, start.y, end.x, end.y);
        int norm = 0;
        double value = 0.0;

        for (Point p : points) {
            // Points are excluded by equal coordinates; because addPoint rejects duplicates, only
            // the first and last points are skipped, and traces of one or two points give norm 0
            // and therefore false.
            if (!Intrinsics.areEqual(p, start) && !Intrinsics.areEqual(p, end)) {
                ++norm;
                value += Math.abs(PhotoUtils.angleBetween(start.x, start.y, p.x, p.y) - startEndAngle);
            }
        }

        value = norm > 0 ? value / (double) norm : 0.0;
        // The threshold is 90/12 = 7.5 degrees, e.g. inner points deviating by 5, 8 and 12 degrees
        // average 8.33 and count as curved; differences are taken on raw [0,360) values without
        // wrapping.
        double median = (double) 90 / (double) 12;
        return value > median;
    }

    // True when a point at this angle from the line's start lies off the line's course; each
    // range below is the course, for example 210 to 330 degrees (downward) for the life line.
    public final boolean rejectsAngle(int angle) {
        // Angles come from PhotoUtils.angleBetween, in [0,360) counterclockwise, with 0 pointing
        // right and 90 up the screen; the life line's range is the same on either hand.
        switch (type) {
            case LIFE:
                if (angle >= 210 && angle <= 330) {
                    return false;
                }

                return true;
            case HEAD:
                // Head line: on the dominant hand 180 to 240 inclusive is accepted; on the other
                // hand, angles below 0 or above 300.
                if (palm == HandType.DOMINANT ? angle >= 180 && angle <= 240 : angle < 0 || 300 < angle) {
                    return false;
                }

                return true;
            case HEART:
                // Heart line: on the dominant hand, angles below 45 or above 360 are accepted; on
                // the other hand, 135 to 180 inclusive.
                if (palm == HandType.DOMINANT ? 45 > angle || 360 < angle : angle >= 135 && angle <= 180) {
                    return false;
                }

                return true;
            default:
                // Reached for any PalmLineType other than LIFE, HEAD and HEART; getColor does the
                // same. type cannot be null here because the constructor checks it and copyFrom
                // copies a checked value.
                throw new NoWhenBranchMatchedException();
        }
    }

    // Life, head and heart map to the red, green and blue palm colours, resolved through AppUtils
    // on each call.
    public final int getColor() {
        switch (this.type) {
            case LIFE:
                return AppUtils.INSTANCE.getColor(R.color.palm_red);
            case HEAD:
                return AppUtils.INSTANCE.getColor(R.color.palm_green);
            case HEART:
                return AppUtils.INSTANCE.getColor(R.color.palm_blue);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final int compareWith(final PalmTrace other) {
        Intrinsics.checkNotNullParameter(other, "other");
        float ml = this.getLength();
        float ol = other.getLength();
        // Orders by path length and, only when the float lengths are exactly equal, by point
        // count, e.g. two 120-pixel traces with 6 and 9 points compare as less.
        return ml == ol ? Intrinsics.compare(points.size(), other.points.size()) : Float.compare(ml, ol);
    }


    // Both arguments must be non-null or Intrinsics throws; the trace starts with an empty point
    // list and zero bounds.
    public PalmTrace(final PalmLineType type, final HandType palm) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(palm, "palm");
        this.type = type;
        this.palm = palm;
        this.points = (List) (new ArrayList());
    }


    // Holds the plain distance math, reached through the static PalmTrace.geometry field.
    public static final class Geometry {
        private Geometry() {
            super();
        }

        /**
         * Euclidean distance in float, taken as the 0.5 power of the summed squared differences,
         * e.g. (0,0) to (3,4) is 5.
         */
        private float euclidean(float x1, float y1, float x2, float y2) {
            return (float) Math.pow((float) Math.pow(Math.abs(x1 - x2), (double) 2.0F) + (float) Math.pow(Math.abs(y1 - y2), (double) 2.0F), (double) 0.5F);
        }

        public final float distance(int x1, int y1, int x2, int y2) {
            return this.euclidean((float) x1, (float) y1, (float) x2, (float) y2);
        }

        public final float distance(final Point p1, final Point p2) {
            Intrinsics.checkNotNullParameter(p1, "p1");
            Intrinsics.checkNotNullParameter(p2, "p2");
            return this.distance(p1.x, p1.y, p2.x, p2.y);
        }

        /**
         * Public entry to the private constructor; the marker is ignored.
         */
        public Geometry(final DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
