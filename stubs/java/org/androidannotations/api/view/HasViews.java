// Copy of AndroidAnnotations' HasViews with the generic findViewById of API 26+, so generated classes compile on android-all 35.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);
}
