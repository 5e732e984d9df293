/*
 * Shows a centered confirmation dialog with an optional title, a message and one or two buttons,
 * all texts passed as fragment arguments through newInstance. onCreate copies the arguments into
 * fields. onViewCreated then binds the views and sets visibility and alignment from those texts,
 * and onStart widens the window. Either button dismisses the dialog and then notifies the optional
 * listener.
 */
package com.sh.walking.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sh.walking.R;

public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    private String title;
    private String ok;
    private String cancel;
    private String content;
    private ConfirmListener listener;

    private TextView okView;
    private TextView cancelView;
    private TextView titleView;
    private TextView contentView;
    private View divider;
    private View titleLayout;

    /**
     * The texts travel in the arguments bundle, so they come back with the fragment after
     * recreation. Null or empty values are allowed and handled in bindViews.
     */
    public static ConfirmDialog newInstance(String title, String content, String ok, String cancel) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("ok", ok);
        bundle.putString("cancel", cancel);
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so instances must come from newInstance or
        // have arguments set before onCreate.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        content = bundle.getString("content");
        ok = bundle.getString("ok");
        cancel = bundle.getString("cancel");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_choose, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog window exists. The window is centered and widened to match its
        // parent, and its background is made transparent so only the inflated layout shows.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips the transaction when the fragment is already added, visible or being removed, so
        // repeated show calls do nothing. commitAllowingStateLoss lets the dialog be shown even
        // after the host has saved its state, but that saved state then does not record it.
        if (!isAdded() && !isVisible() && !isRemoving()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // Always dismisses with state loss allowed, so dismissing after the host has saved its
        // state does not throw.
        dismissAllowingStateLoss();
    }

    private void bindViews(View view) {
        titleLayout = view.findViewById(R.id.dTitleLayout);
        titleView = view.findViewById(R.id.dTitle);
        contentView = view.findViewById(R.id.dContent);
        okView = view.findViewById(R.id.dOk);
        cancelView = view.findViewById(R.id.dCancel);
        divider = view.findViewById(R.id.line);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // Content that contains a carriage return or a line feed is start-aligned so it reads as a
        // paragraph. Single-line or empty content is centered.
        if (!TextUtils.isEmpty(content) && (content.contains("\r") || content.contains("\n"))) {
            contentView.setGravity(Gravity.START);
        } else {
            contentView.setGravity(Gravity.CENTER);
        }
        if (!TextUtils.isEmpty(content)) contentView.setText(content);
        // An empty ok text keeps the label the layout already has. An empty cancel text hides both
        // the cancel button and its divider, which leaves a single button.
        if (!TextUtils.isEmpty(ok)) okView.setText(ok);
        if (TextUtils.isEmpty(cancel)) {
            divider.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dCancel:
                // The dialog is dismissed before the listener runs, and no callback fires when no
                // listener has been set.
                dismiss();
                if (listener != null) listener.onCancel();
                break;
            case R.id.dOk:
                dismiss();
                if (listener != null) listener.onConfirm();
                break;
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {

        void onCancel();

        void onConfirm();
    }
}
