/*
 * Shows a warning dialog that offers an app update and reports the user's choice to the update
 * callback registered on OtakuGames. Confirming while a network is available asks the hosting
 * UpdateAPKActivity to start the download and reports code "3". Cancelling reports code "4" and
 * finishes the host activity.
 */
package com.sina.game.sdk.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.ui.activity.UpdateAPKActivity;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.NetworkUtil;
import com.sina.game.sdk.util.ResManager;

public class UpdateAPKFragment  extends DialogFragment{

    public static final String CID="cid";

    public static final String APPID="appId";

    public static final String PACKAGENAME="packageName";

    public static final String VERSIONCODE="versionCode";

    private OtakuGames.UpdateCallback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fetched each time the dialog is created; both buttons call it, so it has to be
        // registered on OtakuGames before this fragment is shown.
        callback = OtakuGames.getInstence().getUpdateCallback();

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);

        dialog.setTitleText(ResManager.getString("qlxc_update_title"))
                .setContentText(ResManager.getString("qlxc_update_message"))
                .setConfirmText(ResManager.getString("qlxc_update_yes"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if (isNetwork()) {
                            // The cast needs the fragment to be hosted by UpdateAPKActivity, whose
                            // onDownload starts the download.
                            UpdateAPKActivity act = (UpdateAPKActivity) getActivity();
                            act.onDownload();
                            callback.onError("3",ResManager.getString("qlxc_update_error_info1"));
                        }
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        callback.onError("4",ResManager.getString("qlxc_update_error_info2"));
                        getActivity().finish();
                    }
                });

        return dialog;
    }

    /**
     * Shows a toast and returns false when no network is available, which stops the confirm button
     * from starting a download offline.
     */
    public boolean isNetwork() {
        boolean isConnected = NetworkUtil.isNetAvailable(getActivity());
        if (!isConnected) {
            Toast.makeText(getActivity(),
                    ResManager.getString("qlxc_network_connect"), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
