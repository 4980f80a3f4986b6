/*
 * Turns two clicks under 300 ms apart into a double-click callback.
 */
package org.rj.stars.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class OnDoubleClickListener implements View.OnClickListener {

    private long lastTime = 0;

    @Override
    public void onClick(View view) {
        long curTime = SystemClock.elapsedRealtime();

        // A fast click keeps lastTime unchanged, so a third quick click also counts.
        if (curTime - lastTime < 300) {
            onDoubleClick(view);
        } else {
            lastTime = curTime;
        }
    }

    public abstract void onDoubleClick(View view);
}
