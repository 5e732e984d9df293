/*
 * Shows one image, from a URL or a local path, in a zoomable tiled view, and can save it to shared
 * storage. onCreateView wires the views and calls loadImage, which has Glide download the image to
 * a file and hand it to downloadTarget. That target sizes the view to the screen, gets the
 * starting zoom from the image width through computeScale, and shows the file. The save button
 * asks for storage permission, then saveImage downloads the URL again with OkHttpUtils into the
 * image folder and registers the file. imageUrl, scale and savedPath are shared between these
 * callbacks.
 */
package com.sh.walking.ui.image;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.module.util.ScreenUtil;
import com.common.module.util.ToastUtil;
import com.common.module.util.StorageUtil;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.base.BaseFragment;
import com.sh.walking.util.MediaScanUtils;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionRequester;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 图片查看器Fragment
 */
public class ImageFragment extends BaseFragment {

    private String imageUrl;// 图片路径
    private ProgressBar progressBar;
    private SubsamplingScaleImageView imageView;
    /**
     * Read from the arguments; when false the save button is hidden.
     */
    private boolean download = true;// 是否可以下载(保存)
    /**
     * Shown instead of the image when a Glide load fails.
     */
    private int defaultResource = R.mipmap.default_img_map;
    private float scale = 1f; //初始缩放比例
    /**
     * Absolute path of the last saved file; it is cleared before each save and set only when a
     * download succeeds.
     */
    private String savedPath;


    /**
     * The values go into a Bundle so they come back in onCreate when the fragment is recreated.
     */
    public static ImageFragment newInstance(String imageUrl, boolean download) {
        final ImageFragment f = new ImageFragment();
        final Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        args.putBoolean("download", download);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        final Bundle args = getArguments();
        if (args != null) {
            imageUrl = args.getString("imageUrl");
            download = args.getBoolean("download");
            // newInstance puts no defaultResource key, so unless the arguments carry one the
            // mipmap default stays.
            defaultResource = args.getInt("defaultResource", R.mipmap.default_img_map);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment,
                container, false);


        ImageView download = v.findViewById(R.id.iv_download);
        // The button is hidden, but its click handler is still attached below.
        if (!this.download) {
            download.setVisibility(View.GONE);
        }
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionRequester.request(getActivity(), new PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(@NonNull String[] permissionsGranted) {
                        savedPath = null;
                        // Saving needs a non-empty URL and at least 1 MB free on external storage,
                        // as getFreeSpaceMb reports it; otherwise nothing happens and no message
                        // is shown.
                        if (!TextUtils.isEmpty(imageUrl) && getFreeSpaceMb() >= 1) {
                            saveImage();
                        }
                    }

                    @Override
                    public void onPermissionsDenied(@NonNull String[] permissionsDenied) {
                        ToastUtil.show("请打开存储权限");
                    }
                }, "android.permission.WRITE_EXTERNAL_STORAGE");

            }
        });


        imageView = v.findViewById(com.modu.app.R.id.image);
        // A minimum scale of 0.1 and a maximum of 1 hold until display raises the maximum to the
        // computed scale plus 2.
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        imageView.setMinScale(0.1f);
        imageView.setMaxScale(1f);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the image closes the whole host activity, not just this page.
                _mActivity.finish();
            }
        });
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onImageLoaded() {
                // Image is fully loaded and displayed at this point.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPreviewLoadError(Exception e) {
                // The spinner is also hidden on preview or full load errors, so it does not stay
                // up after a failed decode.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onImageLoadError(Exception e) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });
        // This must be found before loadImage runs, because loadImage makes it visible at once.
        progressBar = v.findViewById(R.id.loading);
        // image exist in cache?
        if (ImageLoader.getInstance().getCacheFile(getContext(), imageUrl) != null) {
            // 加载图片
            loadImage();
        } else {
            loadImage();
        }
        return v;
    }


    //保存图片到本地
    public void saveImage() {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (imageUrl.startsWith("/")) { //本地图片不保存

        } else {
            // The file goes into StorageUtil's image folder under a time-stamped name;
            // FileCallBack gets both before the request starts.
            final String path = StorageUtil.getImageDirPath();
            final String filename = generateFileName();

            OkHttpUtils.get().url(imageUrl).build().execute(new FileCallBack(path, filename) {

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.show("保存失败");
                }

                @Override
                public void onResponse(File response, int id) {
                    // The path is rebuilt from the folder and the name, not read from the returned
                    // File. It is then passed to MediaScanUtils so the system registers the
                    // picture, and shown in the toast.
                    savedPath = new File(path, filename).getAbsolutePath();
                    MediaScanUtils.insertImage(context, savedPath);//更新
                    ToastUtil.show(context.getString(R.string.image_save_success, savedPath));
                }
            });
        }

    }


    private static String generateFileName() {
        // Millisecond timestamps keep names apart between saves, giving names of the form
        // walk_<millis>.jpg.
        String name = System.currentTimeMillis() + ".jpg";
        return "walk_" + name;
    }



    public long getFreeSpaceMb() {
        // Free space on primary external storage is the number of available blocks times the block
        // size, in whole megabytes. For example, 512 free blocks of 4096 bytes make 2097152 bytes,
        // which divides down to 2.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long freeBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        return freeBlocks * blockSize / 1024 / 1024;
    }


    private void loadImage() {
        progressBar.setVisibility(View.VISIBLE);
        // downloadOnly makes Glide fetch the source into its disk cache and return the file
        // instead of a decoded bitmap, so the tiled view can decode large images itself;
        // DiskCacheStrategy.ALL keeps the file for later loads.
        Glide.with(this)
                .load(imageUrl)
                .apply(new RequestOptions()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .downloadOnly(downloadTarget);
    }

    // Displays the file downloaded by Glide.
    SimpleTarget<File> downloadTarget = new SimpleTarget<File>() {
        @Override
        public void onResourceReady(File resource, Transition<? super File> glideAnimation) {
            display(resource, glideAnimation);
        }

        // Sizes the view to the full screen and shows the file, which the view decodes in tiles.
        // The maximum zoom is the initial scale plus 2, so a scale of 0.5 allows up to 2.5.
        public void display(File resource, Transition<? super File> glideAnimation) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = ScreenUtil.getScreenHeight(context);
            layoutParams.width = ScreenUtil.getScreenWidth(context);
            scale = computeScale(resource.getAbsolutePath());
            imageView.setLayoutParams(layoutParams);
            imageView.setMaxScale(scale + 2f);// 最大缩放比例为初始比例加2
            imageView.setImage(
                    ImageSource.uri(Uri.fromFile(resource)),
                    new ImageViewState(scale, new PointF(0, 0), 0)); // 初始缩放比例
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            // On failure the placeholder resource is shown in the same view.
            imageView.setImage(ImageSource.resource(defaultResource));
        }
    };


    // Displays the file downloaded by Glide.
    final SimpleTarget<File> loadTarget = new SimpleTarget<File>() {
        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            super.onLoadStarted(placeholder);
            // Unlike downloadTarget, this target shows the spinner itself when its request starts.
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        public void onResourceReady(File resource, Transition transition) {
            display(resource, transition);
        }

        // Shows the file with the maximum zoom equal to the computed scale, so it cannot zoom in
        // past the start. It then calls loadImage, which downloads into downloadTarget and shows
        // the image again with the larger limit.
        public void display(File resource, Transition<? super File> glideAnimation) {
            scale = computeScale(resource.getAbsolutePath());
            imageView.setMaxScale(scale);
            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(scale, new PointF(0, 0), 0));// 初始缩放比例
            loadImage();
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            imageView.setImage(ImageSource.resource(defaultResource));
        }
    };

    //计算缩放
    public float computeScale(String image) {
        // Only the bounds are decoded, so outWidth and outHeight are filled without allocating the
        // bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, options);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        float s = 1;
        // Every branch gives screen width over image width, so the image opens fitted to the
        // screen width. On a 1080 px wide, 1920 px tall screen, a 2160 px wide image takes the
        // first branch and gets 0.5, and a 540 px wide image gets 2.0. A width equal to the screen
        // height but below the screen width matches no branch and keeps 1.
        if (options.outWidth > screenWidth && options.outWidth > screenHeight) {
            s = screenWidth * 1.0f / options.outWidth;
        } else if (options.outWidth < screenWidth && options.outWidth < screenHeight) {
            s = screenWidth * 1.0f / options.outWidth;
        } else if (options.outWidth <= screenWidth && options.outWidth > screenHeight) {
            s = screenWidth * 1.0f / options.outWidth;
        } else if (options.outWidth > screenWidth && options.outWidth <= screenHeight) {
            s = screenWidth * 1.0f / options.outWidth;
        }
        return s;
    }



}
