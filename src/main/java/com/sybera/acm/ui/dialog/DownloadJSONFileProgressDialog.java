package com.sybera.acm.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sybera.acm.R;

/**
 * Un DialogFragment para mostrar la progressBar mientras se descarga o actualizan los datos del json.
 */
public class DownloadJSONFileProgressDialog extends DialogFragment
{

    /**
     * Progress runs from 0 to 100, so setProgress expects a percentage.
     */
    private static final int PROGRESS_MAX = 100;

    private ProgressDialog progressDialog;

    public static final String TAG = DownloadJSONFileProgressDialog.class.getName();

    /**
     * Creacion del progressDialog
     *
     * @return una instancia del AlertDialog con el ProgressDialog para ver cuando se descarga
     * y actualiza la base de datos.
     */
    public static DownloadJSONFileProgressDialog newInstance()
    {
        return new DownloadJSONFileProgressDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // 0. Inicializamos la progressBAr
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.downloading_progress_dialog_descr));
        // Determinate horizontal bar, so values passed to setProgress are actually drawn.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(PROGRESS_MAX);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Creamos un ProgressDialog para descargar el JSON
        return progressDialog;
    }

    /**
     * Only usable after onCreateDialog has built progressDialog; before that the field is null.
     */
    public void setProgress(Integer integer)
    {
        progressDialog.setProgress(integer);
    }
}
