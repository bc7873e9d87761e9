package com.sybera.acm.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sybera.acm.R;

/**
 * Muestra un alert dialog con un mensaje de OK o KO.
 * Depende de un parámetro.
 */
public class SentFormConfirmDialog extends DialogFragment
{

    public static final String TAG = SentFormConfirmDialog.class.getName();
    private static final String ERROR_PARAM = "error";

    /**
     * The flag is stored in the arguments bundle rather than a field so that it survives
     * recreation of the fragment.
     */
    public static SentFormConfirmDialog newInstance(boolean error)
    {

        // 1. Instancia del dialog
        SentFormConfirmDialog dialog = new SentFormConfirmDialog();

        // 2. Los argumentos que nos han pasado al crear la instancia
        Bundle args = new Bundle();
        args.putBoolean(ERROR_PARAM, error);

        // 3. Meterlos a la instancia que tenemos creada
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Starts with the success texts and switches both title and body when error is true. Arguments
     * only exist when the dialog is created through newInstance.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        // 1. Obtener los argumentos
        boolean error = getArguments().getBoolean(ERROR_PARAM);

        // 2. Content View del dialogo
        int body = R.string.registro_ok_body;
        int title = R.string.registro_ok_title;
        if (error)
        { // Ha ido mal :(
            body = R.string.registro_ko_body;
            title = R.string.registro_ko_title;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 0. Inicialización del mensaje con los botones
        builder.setMessage(body)
                .setTitle(title)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.descarrega_aceptar), new DialogInterface.OnClickListener()
                {
                    // Empty on purpose: the neutral button only closes the dialog, which is
                    // otherwise not cancelable.
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
