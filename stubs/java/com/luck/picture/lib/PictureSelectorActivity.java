/*
 * Stand-in for PictureSelector's picker screen (com.luck.picture.lib): lists the image files in the device's
 * pictures folder (newest first) to be checked, up to the maximum, and returns the checked ones as LocalMedia for
 * PictureSelector.obtainMultipleResult. With EXTRA_PREVIEW it only shows that one file.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PictureSelectorActivity extends Activity {

    static final String EXTRA_PREVIEW = "preview";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_SELECTION_MODE = "selectionMode";
    static final String EXTRA_MAX = "maxSelectNum";
    static final String EXTRA_MIN = "minSelectNum";
    static final String EXTRA_SELECTED = "selected";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_MIN_COMPRESS_KB = "minimumCompressSize";
    static final String EXTRA_GIF = "isGif";

    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private Button confirm;
    private int maxSelectNum;
    private int minSelectNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        String preview = getIntent().getStringExtra(EXTRA_PREVIEW);
        if (preview != null) {
            ImageView imageView = new ImageView(this);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            setContentView(imageView);
            Glide.with(this).load(preview).into(imageView);
            return;
        }
        boolean single = getIntent().getIntExtra(EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE) == PictureConfig.SINGLE;
        maxSelectNum = single ? 1 : getIntent().getIntExtra(EXTRA_MAX, 9);
        minSelectNum = getIntent().getIntExtra(EXTRA_MIN, 0);
        // Only the public Pictures folder and its subfolders are scanned, and files are chosen by
        // their extension. PictureSelector instead queries the MediaStore for images across
        // storage and groups them by album.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getIntent().getBooleanExtra(EXTRA_GIF, true));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        @SuppressWarnings("unchecked")
        List<LocalMedia> selected = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_SELECTED);
        for (int i = 0; selected != null && i < files.size(); i++) {
            for (LocalMedia media : selected) {
                if (files.get(i).getPath().equals(media.getPath())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > maxSelectNum) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PictureSelectorActivity.this,
                            String.format(Locale.getDefault(), "你最多可以选择%d张图片", maxSelectNum), Toast.LENGTH_SHORT).show();
                }
                updateConfirm();
            }
        });
        confirm = new Button(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateConfirm();
    }

    private void findImages(File dir, boolean gif) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.US);
            if (child.isDirectory()) {
                findImages(child, gif);
            } else if (name.matches(".*\\.(jpe?g|png|webp|bmp)") || (gif && name.endsWith(".gif"))) {
                files.add(child);
            }
        }
    }

    private void updateConfirm() {
        int count = listView.getCheckedItemCount();
        confirm.setText(String.format(Locale.getDefault(), "确定(%d/%d)", count, maxSelectNum));
        confirm.setEnabled(count > 0 && count >= minSelectNum);
    }

    private void finishWithResult() {
        boolean compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
        long minCompressBytes = getIntent().getIntExtra(EXTRA_MIN_COMPRESS_KB, 0) * 1024L;
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (!listView.isItemChecked(i)) {
                continue;
            }
            File file = files.get(i);
            String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.US);
            LocalMedia media = new LocalMedia(file.getPath(), 0, PictureMimeType.ofImage(),
                    "image/" + (ext.equals("jpg") ? "jpeg" : ext));
            if (compress) {
                // Files over the size limit become a plain quality-80 JPEG re-encode of the
                // full-size bitmap, so PNG, WebP and GIF picks also come back as .jpg.
                // PictureSelector compresses with its own Luban-based step instead.
                media.setCompressPath(file.length() > minCompressBytes ? compressed(file) : file.getPath());
                media.setCompressed(true);
            }
            result.add(media);
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        finish();
    }

    /** A JPEG copy at quality 80 in the cache folder; the file itself if it can't be decoded or written. */
    private String compressed(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return file.getPath();
        }
        File dir = new File(getCacheDir(), "picture_compress");
        File out = new File(dir, file.getName().replaceFirst("\\.[^.]*$", "") + ".jpg");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            bitmap.recycle();
            return file.getPath();
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getPath();
        } catch (IOException e) {
            return file.getPath();
        } finally {
            bitmap.recycle();
        }
    }
}
