/*
 * Hosts the app's main screen. On creation it records that the app has been opened before, puts a
 * fresh MainFragment into the container in place of any existing one, and starts an update check.
 */
package com.sh.walking;

import android.content.Intent;
import android.os.Bundle;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BaseActivity;
import com.sh.walking.util.AppUpdater;

public class MainActivity extends BaseActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefsUtil.markNotFirstIn(this);

        // A MainFragment may already be attached when the activity is recreated. It is removed so
        // that only the new instance loaded below remains.
        MainFragment mainFragment = findFragment(MainFragment.class);

        if (mainFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mainFragment).commit();
        }

        loadRootFragment(R.id.fl_container, MainFragment.newInstance());

        new AppUpdater(this, new AppUpdater.UpdateListener() {
            @Override
            public void onProceed() { }
        }).start();

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragment_layout);
    }
}
