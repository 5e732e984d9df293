/*
 * Contract whose boolean result StatusBarCompat hands back to its caller.
 */
package com.mitabex.statusbarlib;

import android.app.Activity;

interface StatusBarStrategy {
    boolean applyStyle(Activity activity , boolean darkText);
}
