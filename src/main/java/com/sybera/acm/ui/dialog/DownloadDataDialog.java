package com.sybera.acm.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sybera.acm.R;

/**
 * Un DialogFragment para preguntar si se quieren descargar los datos del json.
 */
public class DownloadDataDialog extends DialogFragment
{

    public static final String TAG = DownloadDataDialog.class.getName();
    /**
     * Static, so it is shared by every instance and kept for the life of the process. The last
     * newInstance call decides which listener runs.
     */
    public static OnStartDownloadListener onStartDownloadListener;
    /**
     * Creacion del dialog con un listener para saber cuando se acepta la descarga
     *
     * @return una instancia del DownloadDataDialog
     */
    public static DownloadDataDialog newInstance(OnStartDownloadListener onStartDataDownloadListener)
    {
        DownloadDataDialog downloadDataDialog = new DownloadDataDialog();
        //3. Pasamos el listener
        onStartDownloadListener = onStartDataDownloadListener;

        return downloadDataDialog;
    }

    /**
     * Not cancelable, so only the two buttons close it. Cancel just dismisses. OK calls the static
     * listener, which must have been set through newInstance first.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The DialogFragment's own flag decides whether Back closes the dialog
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 0. Inicialización del mensaje con los botones
        builder.setMessage(getString(R.string.download_data_dialog_descr))
                .setTitle(getString(R.string.download_data_dialog_title))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.download_data_dialog_cancel_btt), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        //Cerramos el dialog
                    }
                });

        builder.setPositiveButton(getString(R.string.download_data_dialog_ok_btt), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                onStartDownloadListener.startDownload();
            }
        });
        // Creamos el AlertDialog
        return builder.create();
    }

    // Interfaz para el listener
    public interface OnStartDownloadListener
    {
        /**
         * Iniciar la descarga de los datos
         */
        void startDownload();
    }
}
