/*
 * Shows a titleless message dialog whose single confirm view notifies an optional listener and
 * then closes the dialog. Showing and dismissing both allow state loss. show does nothing while
 * the fragment is already added, visible or being removed.
 */
package com.sh.walking.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sh.walking.R;

/**
 * @des Token无效时候的提示弹窗
 */

public class TokenInvalidateDialog extends DialogFragment {
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with the platform's Material light min-width dialog theme gives a
        // standard dialog frame without a title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_MinWidth);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.layout_token_invalidate, container, false);
        TextView tvConfirm = dialogView.findViewById(com.modu.app.R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss here, the opposite order from ConfirmDialog.
                // With no listener, a tap only closes the dialog.
                if (listener != null) listener.onConfirm();
                dismiss();
            }
        });
        return dialogView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded() && !isVisible() && !isRemoving()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * The listener is held only in this field, so it must be set on each instance before the user
     * taps confirm.
     */
    private TokenListener listener;

    public void setListener(TokenListener listener) {
        this.listener = listener;
    }

    public interface TokenListener {
        void onConfirm();
    }
}
