/*
 * Stand-in for the Unity engine's player view, which is not rebuilt here: a plain, empty view with
 * only the members that UnityPlayerNativeActivity calls. It runs no game.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Empty here, whereas Unity's player pauses its game.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }
}
