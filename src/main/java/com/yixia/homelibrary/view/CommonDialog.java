/*
 * Shows a modal dialog with a title, a message and two buttons, all filled in from the
 * constructor's four strings. The constructor fills the views at once, so later changes to these
 * fields are never shown. Listeners are optional and can be set any time before a click. Each
 * button calls its listener, if one is set, and then dismisses the dialog.
 */
package com.yixia.homelibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.yixia.homelibrary.R;

public class CommonDialog extends Dialog {
    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ConfirmListener confirmListener = null;
    private CancelListener cancelListener = null;

    public CommonDialog(Context context, String title, String content, String confirmText, String cancelText) {
        super(context, R.style.dialog);
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        // initView reads the four fields, so they must be assigned before this call.
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_common);
        cancelButton = (TextView) findViewById(R.id.cancle);
        confirmButton = (TextView) findViewById(R.id.sure);
        titleView = (TextView) findViewById(R.id.dilog_title);
        contentView = (TextView) findViewById(R.id.dialog_content);
        // The title must not be null, since isEmpty is called on it. An empty title hides the
        // title row instead of showing a blank line.
        if (title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(String.valueOf(title));
        }
        // String.valueOf turns a null message or button text into the literal text "null" rather
        // than throwing.
        contentView.setText(String.valueOf(content));
        cancelButton.setText(String.valueOf(cancelText));
        confirmButton.setText(String.valueOf(confirmText));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                // The dialog closes after the listener returns, and also when no listener was set.
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops the callback.
     */
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }
}
