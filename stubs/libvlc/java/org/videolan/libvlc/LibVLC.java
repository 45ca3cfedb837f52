// Stand-in for libvlc-android 2.x LibVLC: holds no native instance, so the options are not used.
package org.videolan.libvlc;

import java.util.ArrayList;

/** The library instance that players and media are created from. */
public class LibVLC {

    public LibVLC(ArrayList<String> options) {
    }

    /** Nothing native is held, so there is nothing to free. */
    public void release() {
    }
}
