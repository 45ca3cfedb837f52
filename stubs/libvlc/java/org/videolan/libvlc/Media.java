// Stand-in for libvlc-android 2.x Media: only keeps the address it is given.
package org.videolan.libvlc;

import android.net.Uri;

/** A media address to hand to a MediaPlayer. */
public class Media {
    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    /** The address handed over (not in the real API; lets tests see what was played). */
    public Uri getUri() {
        return mUri;
    }
}
