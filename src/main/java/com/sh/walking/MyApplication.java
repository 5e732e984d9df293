/*
 * Sets up process-wide state when the application starts. It publishes itself through a static
 * instance, then initializes push, crash reporting, the Mob SDK, the Fragmentation library, the
 * default pull-to-refresh header and footer styles, and the Baidu map SDK.
 */
package com.sh.walking;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.common.module.util.AppContextHolder;
import com.mob.MobSDK;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.ui.shapeutils.ApplicationHolder;

public class MyApplication extends Application {

    /**
     * Set in onCreate. PrefsManager reaches the application through getInstance, which returns
     * null before onCreate has run.
     */
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK setup, so code reached during the initialization below can
        // already use getInstance.
        instance = this;

        initJPush();
        AppContextHolder.init(this);
        ApplicationHolder.setApplication(this);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        MobSDK.init(this);

        initFragmentation();

        // These creators set the default for every SmartRefreshLayout created afterwards. Both the
        // header and the footer use the classic style with the Scale spinner.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater() {
            @Override
            public com.scwang.smartrefresh.layout.api.RefreshHeader createRefreshHeader(Context context, com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                ClassicsHeader header = new ClassicsHeader(context);
                header.setSpinnerStyle(com.scwang.smartrefresh.layout.constant.SpinnerStyle.Scale);
                return header;
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreater(new com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater() {
            @Override
            public com.scwang.smartrefresh.layout.api.RefreshFooter createRefreshFooter(Context context, com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                ClassicsFooter footer = new ClassicsFooter(context);
                return footer.setSpinnerStyle(com.scwang.smartrefresh.layout.constant.SpinnerStyle.Scale);
            }
        });


        SDKInitializer.initialize(this);
        // After the SDK is initialized, map coordinates are handled as BD09LL, the Baidu latitude
        // and longitude system.
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    private void initFragmentation() {
        me.yokeyword.fragmentation.Fragmentation.builder().stackViewMode(me.yokeyword.fragmentation.Fragmentation.NONE)
                .debug(false)
                .install();
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

}
