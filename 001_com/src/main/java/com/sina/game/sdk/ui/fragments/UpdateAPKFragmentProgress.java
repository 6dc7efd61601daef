/*
 * Downloads an APK from the URL passed in the fragment's arguments, shows its progress in a dialog
 * and then opens the system installer on the saved file. onCreateDialog starts the download on a
 * new thread. That thread writes the file and posts messages to a handler: what 0 once the length
 * is known, what 1 after each chunk with the bytes received so far, and what 2 with the file path
 * at the end. Failures are reported to the OtakuGames update callback with code "3", "4" or "5".
 */
package com.sina.game.sdk.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.ui.view.NumberProgressBar;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.ResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("InflateParams")
public class UpdateAPKFragmentProgress extends DialogFragment {

    private NumberProgressBar progress;
    private URLConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Content length reported by the connection; the handler uses it to set the bar's maximum and
     * to compute the logged percentage.
     */
    private long FileLength;
    /**
     * Running byte total, updated on the download thread and sent by value in each progress
     * message.
     */
    private long DownedFileLength=0;
    private OtakuGames.UpdateCallback callback;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        progress.setMax(FileLength);
                        Log.i("文件长度----------->", progress.getMax() + "");
                        break;
                    case 1:
                        long progressLeng = (Long) msg.obj;
                        // Only logged: 2048 bytes of 8192, for example, gives 25. The bar itself
                        // gets the raw byte count against the maximum set by message 0.
                        long percent = progressLeng * 100 / FileLength;
                        Log.i(">>>>>>>", "progressLeng=" + progressLeng + " x=" + percent + " FileLength=" + FileLength);
                        progress.setProgress(progressLeng);
                        break;
                    case 2:
                        String path = (String) msg.obj;
                        // Starts the installer first, then closes the dialog and finishes the host
                        // activity.
                        installAPK(path);
                        Toast.makeText(getActivity(), ResManager.string("qlxc_download_complete"),
                                Toast.LENGTH_LONG).show();
                        dismiss();
                        getActivity().finish();
                        break;
                }
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        callback = OtakuGames.getInstence().getUpdateCallback();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(ResManager.layout("qlxc_update_apk_dialog"), null);
        progress=(NumberProgressBar)view.findViewById(ResManager.id("qlxc_progressbar"));

        // The fragment must be created with arguments that hold the download address under "URL".
        String url = getArguments().getString("URL");

        // The progress view is found above, before the download starts, so the first messages
        // already have a bar to update.
        downloadAPK(url);

        SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(ResManager.getString("qlxc_update_loading"));
        dialog.setContentView(view);

        return dialog;
    }

    private void downloadAPK(String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownFile(url);
            }
        }).start();
    }

    private void DownFile(String urlString) {
        try {
            URL url = new URL(urlString);
            // A connection failure ends the download here with code "3", before any file is
            // created.
            connection = url.openConnection();
            if (connection.getReadTimeout() == 5) {
                Log.i("---------->", "当前网络有问题");
            }
            inputStream = connection.getInputStream();
        } catch (Exception ex) {
            callback.onError("3",ResManager.getString("qlxc_download_network_error"));
            ex.printStackTrace();
            return;
        }
        // The app's own Downloads folder, which the file provider hands to the installer.
        String savePAth = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/DownFile";
        File saveDir = new File(savePAth);

        // mkdir creates only the DownFile level inside the app's Downloads folder.
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        // Every download uses the same file name, so the FileOutputStream below overwrites any
        // earlier download.
        String savePathString = savePAth + "/otakugames.apk";
        File file = new File(savePathString);
        // A failure to create the file is reported with code "4", but the method still goes on to
        // open the output stream.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                callback.onError("4",ResManager.getString("qlxc_download_createfile_exc"));
                e.printStackTrace();
            }
        }

        Message lengthMessage = new Message();
        try {
            outputStream = new FileOutputStream(file);
            // Copies in 4 KiB chunks and posts one progress message per chunk.
            byte[] buffer = new byte[4 * 1024];
            FileLength = connection.getContentLength();
            lengthMessage.what = 0;
            handler.sendMessage(lengthMessage);
            while (true) {
                int len = inputStream.read(buffer);
                // read returns -1 at end of stream; only then is the path sent as message 2, which
                // starts the install.
                if (len == -1) {
                    Message doneMessage = new Message();
                    doneMessage.what=2;
                    doneMessage.obj=savePathString;
                    handler.sendMessage(doneMessage);
                    break;
                }
                outputStream.write(buffer, 0, len);
                DownedFileLength += len;
                Message progressMessage = new Message();
                progressMessage.what=1;
                progressMessage.obj=DownedFileLength;
                handler.sendMessage(progressMessage);

            }
        } catch (Exception ex) {
            // Any failure while copying reports code "5"; no completion message is sent, so the
            // installer is not started.
            callback.onError("5",ResManager.getString("qlxc_download_exception"));
            ex.printStackTrace();
        } finally {
            // The streams are closed on every path out of the copy.
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void installAPK(String path){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        // From Android N on, a file URI can't be handed to another app, so the file goes through a
        // FileProvider whose authority is the package name plus ".fileProvider", and the installer
        // is granted read permission; older versions use the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", new File(path)), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
