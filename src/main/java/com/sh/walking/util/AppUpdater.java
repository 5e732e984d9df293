/*
 * Checks the server for a new Android build, asks the user to update, downloads the APK to
 * external storage and launches the installer. The flow runs start, checkVersion, handleVersion,
 * showUpdateDialog, showDownloadDialog, startDownload, then downloadRunnable on a worker thread.
 * The worker reports back through handler with what 1 for progress, 0 for done and 2 for failure.
 * Shared byte counters let a failed download resume after the user confirms again. Whenever no
 * update is pursued, UpdateListener.onProceed lets the caller continue.
 */
package com.sh.walking.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.common.module.util.AppContextHolder;
import com.common.module.util.AppVersionUtil;
import com.common.module.util.ToastUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.response.VersionResponse;
import com.sh.walking.ui.dialog.ConfirmDialog;
import com.sh.walking.ui.dialog.UpdateProgressDialog;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Subscriber;

/**
 * The context must be an AppCompatActivity, because the dialogs are shown through its support
 * fragment manager and installApk finishes it as an Activity.
 */
public class AppUpdater {

    private UpdateListener listener;
    private Context context;
    private VersionResponse versionInfo;
    private ConfirmDialog updateDialog;
    private UpdateProgressDialog downloadDialog;
    /**
     * Full APK length, set only on a fresh download, so resumed attempts still measure progress
     * against the whole file.
     */
    int totalBytes = 0;
    int downloadedBytes = 0;
    /**
     * Bytes already written to apkPath; above zero, the next attempt keeps the file and asks the
     * server only for the rest.
     */
    private int resumeOffset = 0;
    private boolean cancelled = false;
    private int progress = 0;
    private String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
    private String apkPath = downloadDir + "walking.apk";

    public AppUpdater(Context context, UpdateListener listener) {
        this.listener = listener;
        this.context = context;

    }

    public void start() {
        checkVersion();
    }

    /**
     * 检测版本信息
     */
    private void checkVersion() {
        // Any network or server error calls onProceed, so a failed check never blocks the app.
        HttpUtils.getInstance().getApiService().checkVersion().compose(BasePresenter.getTransformer()).subscribe(new Subscriber<VersionResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onProceed();
                }
            }

            @Override
            public void onNext(VersionResponse data) {
                handleResponse(data);
            }

            // An empty download URL means there is nothing to install, so the caller proceeds.
            public void handleResponse(VersionResponse data) {
                versionInfo = data;
                if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getAndroid())) {
                    handleVersion(versionInfo);
                } else if (listener != null) {
                    listener.onProceed();
                }
            }
        });
    }

    /**
     * 处理版本信息
     */
    private void handleVersion(VersionResponse data) {
        String currentVersion = AppVersionUtil.getVersionName(context);
        // Any mismatch of version names, older or newer, offers the update; only an exact match
        // skips it.
        if (!currentVersion.equals(data.getAndroidVersion())) {
            showUpdateDialog(false, "发现新版本是否升级?");
        } else if (listener != null) {
            listener.onProceed();
        }
    }

    /**
     * 显示确认更新弹窗
     */
    private void showUpdateDialog(boolean forceUpdate, String msg) {
        // The dialog and its listener are built once and reused, so after a failed download the
        // same instance asks again.
        if (updateDialog == null) {
            updateDialog = ConfirmDialog.newInstance("版本更新", msg, "确定", forceUpdate ? "" : "取消");
            updateDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onProceed();
                    }
                }

                @Override
                public void onConfirm() {
                    showDownloadDialog();
                }
            });
            // Not cancelable, so the user must pick a button and one of the two callbacks always
            // runs.
            updateDialog.setCancelable(false);
        }
        updateDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "fragment_update_dialog");
    }

    /**
     * 显示下载弹窗
     */
    private void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = UpdateProgressDialog.newInstance();
        }
        downloadDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "fragment_download_dialog");
        startDownload();
    }

    /**
     * 下载文件
     */
    private void startDownload() {
        // A fresh download clears any earlier APK, because the file is opened in append mode and
        // old bytes would corrupt it.
        if (resumeOffset <= 0) {
            deleteOldFiles();
        }
        PermissionRequester.request(context, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(@NonNull String[] grantedPermissions) {
                // The download runs off the main thread; it talks back only through handler.
                new Thread(downloadRunnable).start();
            }

            @Override
            public void onPermissionsDenied(@NonNull String[] deniedPermissions) {
                // Without storage the download fails: the progress dialog, which can't be closed, goes.
                handler.sendEmptyMessage(2);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);


    }

    /**
     * Runs on a worker thread and must not touch views; dialogs and progress go through handler.
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) { // 没有SD卡

                // 弹窗需在主线程创建
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setMessage("当前设备无SD卡，数据无法下载");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
                return;
            }
            if (versionInfo == null) {
                return;
            }
            try {
                URL url = new URL(versionInfo.getAndroid());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Example: if 307200 bytes were saved before a failure, the retry sends the header
                // value bytes=307200- and appends the reply to the same file.
                if (resumeOffset > 0) {
                    // 启用断点续传
                    connection.setRequestProperty("Range", "bytes=" + resumeOffset + '-');
                    connection.connect();
                } else {
                    connection.connect();
                    totalBytes = connection.getContentLength();
                }
                InputStream in = connection.getInputStream();
                File dir = new File(downloadDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(apkPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append mode is what lets a resumed response continue the partial file.
                FileOutputStream out = new FileOutputStream(file, true);
                byte[] buffer = new byte[1024];
                while (true) {
                    int readBytes = in.read(buffer);
                    downloadedBytes += readBytes;
                    // Example: 500000 of 2000000 bytes gives (500000 / 2000000) * 100 = 25, shown
                    // as 25%.
                    progress = (int) (((float) downloadedBytes / totalBytes) * 100);
                    handler.sendEmptyMessage(1);
                    if (readBytes <= 0) {
                        break; // 下载完成
                    }
                    out.write(buffer, 0, readBytes);
                    // Counting only the bytes actually written keeps the resume offset equal to
                    // the file length on disk.
                    resumeOffset += readBytes;
                    if (cancelled) {
                        // 下载暂停
                        return;
                    }
                }

                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds AppUpdater, so it must
     * be built on the main thread for the dialog updates to be legal.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 下载失败：关闭进度弹窗并再次询问，由用户决定重试或取消
                    downloadDialog.dismiss();
                    ToastUtil.show("下载失败");
                    // resumeOffset is kept, so confirming again resumes rather than restarts.
                    showUpdateDialog(false, "发现新版本是否升级?");
                    break;
                case 0:
                    // 下载完毕
                    downloadDialog.dismiss();
                    installApk();
                    break;
                case 1:
                    // 更新ProgressBar
                    downloadDialog.progressBar.setProgress(progress);
                    downloadDialog.messageView.setText("下载中..." + progress + "%");
                    break;
            }
        }
    };

    /**
     * 删除旧文件
     */
    private void deleteOldFiles() {
        // Clears the earlier download before a fresh one starts; it is only called when nothing
        // has been saved yet.
        File dir = new File(downloadDir);
        File apkFile = new File(apkPath);
        if (dir.exists() || apkFile.exists()) {
            dir.delete();
            apkFile.delete();
        }
    }

    /**
     * 安装
     */
    private void installApk() {
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 a file URI cannot be shared with another app, so a FileProvider content URI
        // with a read grant is used instead.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(AppContextHolder.getContext(), "com.modu.app.provider", apkFile)
                    , "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Posting the finish lets startActivity go out before the activity closes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).finish();
            }
        });
    }

    public interface UpdateListener {
        void onProceed();
    }
}
