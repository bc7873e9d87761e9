/*
 * A DialogFragment that builds an AlertDialog with a title, a message saying the data has been
 * downloaded, and a single neutral accept button. newInstance returns a fresh fragment with no
 * arguments. DataDownloadTest finds the shown dialog through findFragmentByTag with TAG.
 */
package com.sybera.acm.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sybera.acm.R;

/**
 * Informational dialog with one button that says the data has been downloaded.
 */
public class FileDownloadedDialog extends DialogFragment
{

    /**
     * The fully qualified class name is unique to this class, so a lookup by this tag finds only
     * this dialog.
     */
    public static final String TAG = FileDownloadedDialog.class.getName();

    public static FileDownloadedDialog newInstance()
    {
        return new FileDownloadedDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The builder takes the hosting activity as its context, so it works only while the
        // fragment is attached; the fragment manager calls onCreateDialog only then.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.file_downloaded_dialog_message)
                .setTitle(R.string.file_downloaded_dialog_title)
                .setNeutralButton(getString(R.string.descarrega_aceptar), new DialogInterface.OnClickListener()
                {
                    // An AlertDialog button dismisses its dialog by itself after the click, so the
                    // empty body is enough to close it.
                    public void onClick(DialogInterface dialog, int id)
                    {
                        //Cerramos el dialog
                    }
                });
        return builder.create();
    }
}
