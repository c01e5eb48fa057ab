/*
 * Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: only the one field
 * that the plug-in classes read. The program that loads the plug-in (or the example) sets it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Nothing sets this in the stub; Unity's player assigns it itself.
     */
    public static Activity currentActivity;
}
