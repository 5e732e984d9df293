/*
 * Manages the JPush alias for this device through one shared instance. resumePushWithAlias
 * restarts push if it was stopped and queues an alias request unless the saved jPush_alias flag
 * says one already succeeded. The handler runs setAlias, and the callback either saves the flag,
 * retries after a timeout or logs. stopPush clears the flag so the next resume sends the alias
 * again.
 */
package com.sh.walking.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.sh.walking.MyApplication;
import com.sh.walking.PrefsManager;

import java.util.HashSet;
import java.util.Set;

public class PushAliasManager {

    private final String TAG = PushAliasManager.class.getSimpleName();
    private static PushAliasManager instance;
    private static final int MSG_SET_ALIAS = 1001;

    private PushAliasManager() {
    }

    /**
     * Lazily created on first use; every caller shares the same handler and callback.
     */
    public static PushAliasManager getInstance() {
        if (instance == null) {
            instance = new PushAliasManager();
        }
        return instance;
    }

    public void resumePushWithAlias(Context context, String alias) {
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }
        // 设置别名
        boolean aliasSet = PrefsManager.getInstance().getFlag("jPush_alias");
        // The flag persists in preferences, so after a success later calls send nothing until
        // stopPush resets it.
        if (!aliasSet) {
            handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }

    private void setAlias(String alias) {
        Set<String> tags = new HashSet<>();
        // 调用JPush API设置Alias
        JPushInterface.setAliasAndTags(MyApplication.instance, alias, tags, aliasCallback);
    }

    public void stopPush(Context context) {
        // Resetting the flag first makes the next resumePushWithAlias send the alias again.
        PrefsManager.getInstance().setFlag("jPush_alias", false);
        JPushInterface.clearAllNotifications(context);
        JPushInterface.stopPush(context);
    }

    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    PrefsManager.getInstance().setFlag("jPush_alias", true);
                    break;
                // Only code 6002 is retried, after 60 * 1000 = 60000 ms; any other non-zero code
                // is logged and dropped.
                case 6002:
                    // 延迟60秒来调用Handler设置别名
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
                    Log.i(TAG, logs);
            }
        }
    };

    // 在Handler中设置别名
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    setAlias((String) msg.obj);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
}
