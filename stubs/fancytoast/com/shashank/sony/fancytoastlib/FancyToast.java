/*
 * Stand-in for the FancyToast library, which no registry reachable here serves. It has only the
 * members the app calls, and shows the message as a plain Android toast; the type only picks a
 * prefix so a success, an error and an info can be told apart.
 */
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

public class FancyToast {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int SUCCESS = 1;
    public static final int ERROR = 3;
    public static final int INFO = 4;

    public static Toast makeText(Context context, String message, int duration, int type, boolean androidIcon) {
        String prefix = type == SUCCESS ? "\u2714 " : type == ERROR ? "\u2716 " : "\u2139 ";
        return Toast.makeText(context, prefix + message, duration);
    }
}
