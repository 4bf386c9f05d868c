// Stand-in for libVLC (org.videolan.libvlc): the library instance a player and its media are made from. The
// stand-in player needs no options and holds nothing, so there is nothing to set up or free here.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
