/*
 * Stand-in for MobSDK (com.mob), a plain stand-in: no Mob service to register with.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
