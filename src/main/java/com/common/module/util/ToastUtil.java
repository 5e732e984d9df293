/*
 * Shows text in one shared toast with a custom layout, placed at the bottom. The toast and its
 * views are built once, on the first call and from that call's Context; each later call reuses
 * them, resetting text, duration, view and position before showing.
 */
package com.common.module.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blackboard.common_module.R;

/**
 * Toast提示信息
 */
public class ToastUtil extends Toast {

    private static Toast toast;
    private static View toastView;
    private static TextView textView;
    private static ImageView imageView;

    public ToastUtil(Context context) {
        super(context);
    }

    public static void show(CharSequence text) {
        show(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {

        if (null == toast) {
            toast = new ToastUtil(context);
            toastView = LayoutInflater.from(context).inflate(R.layout.toast_content, null);
            textView = toastView.findViewById(R.id.tContent);
            imageView = toastView.findViewById(R.id.tImage);
        }
      //防止保留的imageView影响之后的显示
        imageView.setVisibility(View.GONE);
        // A null text is shown as empty instead of being passed to setText.
        textView.setText(text == null ? "" : text);
        toast.setDuration(duration);
        toast.setView(toastView);
        // The y offset is 80dp in pixels, e.g. density 2 gives (int) 160.5 = 160.
        toast.setGravity(Gravity.BOTTOM, 0, (int) DensityUtil.dp2px(AppContextHolder.getContext(), 80));
        toast.show();
    }
}
