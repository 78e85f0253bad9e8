/*
 * Abstract base for per-axis layout measurement; the factory maps orientation 0 or 1 to an
 * AxisOrientationHelper and rejects any other value.
 */
package app.layout;

import android.graphics.Rect;
import android.view.View;

import java.util.LinkedHashMap;

import recycler.AxisOrientationHelper;
import recycler.LayoutManager;

public abstract class OrientationHelper {
    /**
     * Holds either a fresh LinkedHashMap or the layout manager, depending on which constructor
     * ran, so its runtime type must be checked before casting.
     */
    public final Object a;

    abstract public int b(View child);
    abstract public int c(View child);
    abstract public int d();
    abstract public int e();
    abstract public int f();

    public static OrientationHelper createOrientationHelper(LayoutManager layoutmanager, int orientation) {
        switch (orientation) {
            case 0:
                return new AxisOrientationHelper(layoutmanager, 0);
            case 1:
                return new AxisOrientationHelper(layoutmanager, 1);
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    public OrientationHelper() {
        this.a = new LinkedHashMap<>();
    }

    public OrientationHelper(LayoutManager layoutManager) {
        new Rect();
        this.a = layoutManager;
    }
}
