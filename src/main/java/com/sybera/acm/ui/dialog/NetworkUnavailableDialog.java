package com.sybera.acm.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sybera.acm.R;

/**
 * Informational dialog with one button that reports nothing back. It keeps the AlertDialog default
 * of being cancelable, so Back or an outside tap also closes it.
 */
public class NetworkUnavailableDialog extends DialogFragment
{

    public static final String TAG = NetworkUnavailableDialog.class.getName();

    /**
     * Dialog para avisar de que no hay conexión a la red.
     *
     * @return una instancia del NetworkUnavailableDialog
     */
    public static NetworkUnavailableDialog newInstance()
    {
        return new NetworkUnavailableDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 0. Inicialización del mensaje con los botones
        builder.setMessage(R.string.network_unavailable_dialog_message)
                .setTitle(R.string.network_unavailable_dialog_title)
                .setNeutralButton(getString(R.string.descarrega_aceptar), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        //Cerramos el dialog
                    }
                });
        // Creamos el AlertDialog
        return builder.create();
    }
}
