// Stand-in for Google Play services (cast.framework): the overlay that first points users at the
// Cast button.
package com.google.android.gms.cast.framework;

public interface IntroductoryOverlay {
    void show();

    void remove();
}
