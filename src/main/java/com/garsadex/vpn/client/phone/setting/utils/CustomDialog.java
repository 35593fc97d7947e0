package com.garsadex.vpn.client.phone.setting.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

/**
 * The app's own alert dialog: an optional title, a message or a content view, and up to two
 * buttons. It is put together by {@link Builder}. A button hands the click to its
 * DialogInterface.OnClickListener, which dismisses the dialog itself; a button without a listener
 * just dismisses it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects the parts of a CustomDialog; each setter returns the builder so calls can be chained.
     */
    public static class Builder {

        private final Context context;

        private CharSequence title;

        private CharSequence message;

        private View contentView;

        private CharSequence positiveText;

        private DialogInterface.OnClickListener positiveListener;

        private CharSequence negativeText;

        private DialogInterface.OnClickListener negativeListener;

        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Puts a view of the caller's in the body of the dialog, below the message.
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * The same as {@link #setContentView(View)}.
         */
        public Builder setView(View view) {
            return setContentView(view);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog from the parts set so far. The dialog is not shown yet.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            // The title is part of the layout, so the window's own title bar is not wanted.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);

            TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                dialog.setTitle(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
            if (message != null) {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }

            FrameLayout contentLayout = (FrameLayout) layout.findViewById(R.id.dialog_content);
            if (contentView != null) {
                // A view reused from an earlier dialog must leave its old parent first.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                contentLayout.addView(contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }

            setupButton(dialog, (Button) layout.findViewById(R.id.dialog_btn_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            setupButton(dialog, (Button) layout.findViewById(R.id.dialog_btn_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        private void setupButton(CustomDialog dialog, Button button, CharSequence text,
                DialogInterface.OnClickListener listener, int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new DialogButtonClickListener(dialog, listener, which));
        }
    }
}
