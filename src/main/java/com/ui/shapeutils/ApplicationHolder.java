/*
 * Keeps one Application in a static field, set through setApplication; each call replaces the
 * previous value.
 */
package com.ui.shapeutils;

import android.annotation.SuppressLint;
import android.app.Application;

public class ApplicationHolder {
    
    @SuppressLint("StaticFieldLeak")
    private static Application application;
    
    public static void setApplication(Application application){
        ApplicationHolder.application = application;
    }
    
}
