/*
 * Stand-in for PhotoView (not served): holds the tap listener type that PhotoView reports to.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /** x and y are where the tap fell, as fractions of the view's width and height. */
        void onPhotoTap(View view, float x, float y);
    }
}
