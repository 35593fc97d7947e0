/*
 * Shows a platform AlertDialog whose title, message, buttons and cancelability come from an
 * arguments Bundle filled by AlertDialogFragmentBuilder. Button clicks, cancel and dismiss are
 * reported to an AlertDialogListener. That listener is the host activity captured in onAttach when
 * it implements the interface. Otherwise findCallback looks it up at call time, first on the
 * target fragment and then on the activity. PositiveClickListener and NegativeClickListener read
 * the package-private listener field and getCallback directly.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Set only in onAttach, and only when the host activity implements the interface; while it is
     * set, the target fragment is never consulted.
     */
    AlertDialogListener listener;



    /**
     * change the message text. The title has not change
     * @param message is the message.
     */
    public void setMessage(CharSequence message) {
        // getDialog is null until onCreateDialog has run, so an earlier call does nothing; the new
        // text is not stored in the arguments.
        AlertDialog dialog = ((AlertDialog) getDialog());
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof AlertDialogListener) {
            listener = (AlertDialogListener) activity;
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing int key reads as 0, which the checks below treat as leaving that part out; for
        // example, no negative_id means no negative button.
        Bundle arguments = getArguments();
        
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder =
                    new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            // older releases use the device default dark alert theme
            builder = new AlertDialog.Builder(getActivity(), 4);
        }
        
        int titleId = arguments.getInt("title_id");
        int messageId = arguments.getInt("message_id");
        String messageText = arguments.getString("message_text");
        int positiveId = arguments.getInt("positive_id");
        int negativeId = arguments.getInt("negative_id");
        boolean cancelable = arguments.getBoolean("cancelable", true);

        setCancelable(cancelable);

        if (titleId != 0) {
            builder.setTitle(titleId);
        }

        // A message resource id wins over message text when both are set.
        if (messageId != 0) {
            builder.setMessage(messageId);
        } else if (messageText != null) {
            builder.setMessage(messageText);
        }

        if (positiveId != 0) {
            builder.setPositiveButton(positiveId, new PositiveClickListener(this));
        }

        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, new NegativeClickListener(this));
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A user cancel is followed by a dismiss, so a listener gets onCancelled and then
        // onDismissed.
        super.onCancel(dialog);

        // With no attached listener, the target fragment or the activity is told if it implements
        // AlertDialogListener; getCallback returns null otherwise.
        if (listener == null) {
            AlertDialogListener callback = getCallback();
            if (callback != null) {
                callback.onCancelled(this);
            }
        } else {
            listener.onCancelled(this);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener == null) {
            AlertDialogListener callback = getCallback();
            if (callback != null) {
                callback.onDismissed(this);
            }
        } else {
            listener.onDismissed(this);
        }

    }

    final AlertDialogListener getCallback() {
        return findCallback(AlertDialogListener.class);
    }

    /**
     * Returns null when neither object is an instance of cls; a matching target fragment is chosen
     * even when the activity also matches.
     */
    protected <T> T findCallback(Class<T> cls) {
        T target = null;
        Object obj;
        
        obj = getTargetFragment();
        if (obj != null && cls.isAssignableFrom(obj.getClass())) {
            target = cls.cast(obj);
        } else if (getActivity() != null && cls.isAssignableFrom(getActivity().getClass())) {
            target = cls.cast(getActivity());
        }
        
        return target;
    }
}
