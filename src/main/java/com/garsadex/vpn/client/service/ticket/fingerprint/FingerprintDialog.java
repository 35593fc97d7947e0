package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Asks for a fingerprint while it is shown. DialogAuthCallback updates its status, hint and
 * buttons from the authentication events; the outcome and the button clicks go to the
 * FingerprintDialogListener, which is the target fragment or else the host activity. Built by
 * FingerprintDialogBuilder, which passes DialogParams under "Key.Dialog.Params".
 */
public class FingerprintDialog extends DialogFragment {

    TextView statusView;

    TextView hintView;

    Button positiveButton;

    Button negativeButton;

    /**
     * The host activity's "EasyApp.Lock.AuthType": 1 while a gesture is being recorded after
     * login, which offers only a dismiss button after a failure.
     */
    int verifyMode;

    boolean dismissOnly = true;

    final TicketAuthManager ticketAuth = TicketAuthManager.getInstance();

    private DialogParams params;

    private final FingerprintAuthenticator fingerprintManager = FingerprintAuthenticator.getInstance();

    public FingerprintDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getArguments() != null
                ? (DialogParams) getArguments().getParcelable("Key.Dialog.Params") : null;
        if (params == null) {
            params = new DialogParams();
        }
        dismissOnly = params.dismissOnly;
        setCancelable(params.cancelable);
        setStyle(params.style, params.theme);
        if (getActivity() != null) {
            verifyMode = getActivity().getIntent().getIntExtra("EasyApp.Lock.AuthType", 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(params.cancelable);
        if (params.animation > 0 && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(params.animation);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        statusView = (TextView) root.findViewById(R.id.fingerprint_dialog_status);
        hintView = (TextView) root.findViewById(R.id.fingerprint_dialog_hint);
        positiveButton = (Button) root.findViewById(R.id.fingerprint_dialog_positive);
        negativeButton = (Button) root.findViewById(R.id.fingerprint_dialog_negative);
        if (params.textSize > 0) {
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSize);
        }
        FingerprintButtonListener buttonListener = new FingerprintButtonListener(this);
        positiveButton.setOnClickListener(buttonListener);
        negativeButton.setOnClickListener(buttonListener);

        hintView.setText(!dismissOnly && ticketAuth.isGestureConfigured()
                ? R.string.verify_your_fingerprint_or_gestures : R.string.verify_your_fingerprint);
        setupDismissButton();
        positiveButton.setText(R.string.cancel_fingerprint_authenticate);
        positiveButton.setTag(PositiveTag.TAG_POSITIVE_DISMISS);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening runs only while the dialog is in front.
        fingerprintManager.authenticate(null, new DialogAuthCallback(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintManager.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FingerprintDialogListener listener = getListener();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Shows the positive button alone.
     */
    void setupDismissButton() {
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows both buttons: the negative one cancels, the positive one logs off.
     */
    void setupLogoutButtons() {
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the target fragment if it listens, else the host activity if it listens, else null.
     */
    public FingerprintDialogListener getListener() {
        Fragment target = getTargetFragment();
        if (target instanceof FingerprintDialogListener) {
            return (FingerprintDialogListener) target;
        }
        if (getActivity() instanceof FingerprintDialogListener) {
            return (FingerprintDialogListener) getActivity();
        }
        Log.logWarn("FingerprintDialog", "no FingerprintDialogListener");
        return null;
    }
}
