package org.rj.stars.ui.risenum;

/**
 * Setters return RiseNumberTextView so calls can be chained before start().
 */
public interface RiseNumberBase {

    /** Expect float number */
    RiseNumberTextView withNumber(float number);

    /** Expect int number */
    RiseNumberTextView withNumber(int number);

    RiseNumberTextView setDuration(long duration);

    /** Set the end listener */
    void setOnEnd(RiseNumberTextView.EndListener callback);

    void start();
}
