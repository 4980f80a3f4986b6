// Stand-in for ivonhoe's BezierInterpolator (real behaviour): a cubic-bezier timing curve from (0,0) to (1,1).
package com.ivonhoe.interpolator;

import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    /** (x1, y1) and (x2, y2) are the two control points, as in CSS cubic-bezier(). */
    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        return curve(y1, y2, solveT(input));
    }

    /** one coordinate of the curve at parameter t */
    private static float curve(float p1, float p2, float t) {
        float u = 1f - t;
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }

    private static float slope(float p1, float p2, float t) {
        float u = 1f - t;
        return 3f * u * u * p1 + 6f * u * t * (p2 - p1) + 3f * t * t * (1f - p2);
    }

    /** the parameter t whose x is the given time (Newton steps, bisection when they fail) */
    private float solveT(float x) {
        float t = x;
        for (int i = 0; i < 8; i++) {
            float error = curve(x1, x2, t) - x;
            if (Math.abs(error) < 1e-6f) {
                return t;
            }
            float d = slope(x1, x2, t);
            if (Math.abs(d) < 1e-6f) {
                break;
            }
            t -= error / d;
        }
        float lo = 0f;
        float hi = 1f;
        t = x;
        for (int i = 0; i < 40; i++) {
            float value = curve(x1, x2, t);
            if (Math.abs(value - x) < 1e-6f) {
                break;
            }
            if (value < x) {
                lo = t;
            } else {
                hi = t;
            }
            t = (lo + hi) / 2f;
        }
        return t;
    }
}
