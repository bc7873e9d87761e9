package com.sybera.acm.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.sybera.acm.ACMApplication;
import com.sybera.acm.Constants;
import com.sybera.acm.FavoritesManager;
import com.sybera.acm.R;
import com.sybera.acm.obj.PushNotification;
import com.sybera.acm.task.DownloadJSONFileTask;
import com.sybera.acm.utils.AppUpdateUtils;

/**
 * Entry screen that shows the splash, loads or refreshes the stored organisation data, then opens
 * MainActivity. A push carrying a URL opens the URL instead.
 */
public class SplashActivity extends FragmentActivity
{
    public static final String TAG = SplashActivity.class.getName();

    private static final int APP_VERSION_CODE_OF_APP_1_1 = 14;
    private static final int DURACION_SPLASH = (1 * 1000); // 1 seg.

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //0. Comprobamos si viene una push
        PushNotification push = PushNotification.fromBundle(getIntent().getExtras());
        if(push == null) { //No es una push

            //1. Mostramos la Splash screen
            setContentView(R.layout.splash);

            //2. Comprobamos si se necesitan actualizar los organismos desde el JSON
            if(appDataNeededToUpdate(this)) {
                // 3 a. Bajamos el json y actualizamos los datos
                downloadNewJSON();
            } else {
                // 3 b. NO SE TIENEN que actualizar datos. Seguimos
                //3.1. Recuperamos los organismos almacenados en BBDD

                ((ACMApplication)getApplicationContext()).carregaOrganismes(false);

                //3.2. Recuperamos las el listado de organismos seleccionados como favoritos
                FavoritesManager.getFavorites(getApplicationContext());

                goToFirstScreen();
            }
        } else {
            //Hay que procesar la push
            if(!push.getType().equals(PushNotification.PushType.NOTIFICATION_WITH_URL_ATTACHED) || TextUtils.isEmpty(push.getUrl())) {
                //1. Mostramos la Splash screen
                setContentView(R.layout.splash);

                //2. Comprobamos la llegada de la push
                //Si es una push que necesita actualizar los datos
                if(push.getType().equals(PushNotification.PushType.APP_UPDATE_REQUEST)) {
                    //Descargamos el json
                    downloadNewJSON();

                } else { //Resto de notificaciones
                    //3.1. Recuperamos los organismos almacenados en BBDD
                    ((ACMApplication)getApplicationContext()).carregaOrganismes(false);

                    //3.2. Recuperamos las el listado de organismos seleccionados como favoritos
                    FavoritesManager.getFavorites(getApplicationContext());

                    goToFirstScreen();
                }
            } else {
                //Abrimos la url de la notificacion
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(push.getUrl()));
                // The splash finishes right after, so MainActivity is never started on this path.
                startActivity(browserIntent);
                finish();
            }
        }
    }

    private boolean appDataNeededToUpdate(Context context)
    {
        return AppUpdateUtils.appDataNeedsToUpdate(context);
    }

    /**
     * Descargamos el json de organismos guardado en el servidor
     */
    private void downloadNewJSON()
    {
        // Offline falls back to the stored data. The app is not marked up to date here;
        // setAppAsUpToDate is only called after a successful download.
        if (isDeviceOnline())
        {
            startDownloadJSONTask();
        }
        else
        {
            //No estamos conectados.
            ((ACMApplication)getApplicationContext()).carregaOrganismes(false);
            //3. Recuperamos las el listado de organismos seleccionados como favoritos
            FavoritesManager.getFavorites(getApplicationContext());
            goToFirstScreen();
        }
    }

    /**
     * Inicia la descarga del JSON en un task (AsyncTask) y la carga de su contenido si lo hay en el SQLite.
     */
    private void startDownloadJSONTask()
    {
        DownloadJSONFileTask downloadFileTask = new DownloadJSONFileTask(this);

        // Escuchando cuando termina la descarga del json
        downloadFileTask.setOnFileDownloadedListener(new DownloadJSONFileTask.OnFileDownloadedListener() {
            // Marks the data as current before loading it. Both callbacks end in goToFirstScreen,
            // so the splash moves on whether the download succeeds or fails.
            @Override
            public void onFileDownloaded()
            {
                //1. Marcamos los datos de la app como actualizados
                AppUpdateUtils.setAppAsUpToDate(SplashActivity.this);

                ((ACMApplication)getApplicationContext()).carregaOrganismes(true);
                //3. Recuperamos las el listado de organismos seleccionados como favoritos
                FavoritesManager.getFavorites(getApplicationContext());

                goToFirstScreen();
            }

            // A failed download still loads the data and continues, but does not mark the app as
            // up to date.
            @Override
            public void onFileDownloadError()
            {
                ((ACMApplication)getApplicationContext()).carregaOrganismes(true);
                //3. Recuperamos las el listado de organismos seleccionados como favoritos
                FavoritesManager.getFavorites(getApplicationContext());

                goToFirstScreen();
            }
        });

        //Ponemos a descargar el fichero
        downloadFileTask.execute(Constants.JSON_DOWNLOAD_URL);
    }

    /**
     * Vamos a la primera pantalla de la app
     */
    private void goToFirstScreen()
    {
        // Every path waits DURACION_SPLASH (1000 ms) after loading before opening MainActivity.
        // new Handler() uses the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                startMainScreen();
                // Finishing removes the splash, so Back from MainActivity does not return here.
                finish();
            }
        }, DURACION_SPLASH);
    }

    private void startMainScreen()
    {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Comprobamos si el dispositivo esta conectado a la red
     */
    private boolean isDeviceOnline()
    {
        final ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both connected and connecting networks count as online. No active network counts as
        // offline.
        return connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
