/*
 * Loads the directory data from JSON with Gson into a process-wide static cache, preferring the
 * downloaded file on external storage and falling back to the bundled descarga.json asset. Search
 * methods then filter the cached organismes and their persones, comparing strings after
 * lowercasing and StringUtils.removeAcent, so accents and spaces are ignored. Every public method
 * is synchronized on this instance, and the nested calls re-enter the same lock. Each lazy getter
 * calls carregaOrganismes(false), so the first query does the parse. Favorites are read through
 * FavoritesManager and wrapped in an ACMSearch.
 */
package com.sybera.acm;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.sybera.acm.obj.ACMData;
import com.sybera.acm.obj.ACMSearch;
import com.sybera.acm.obj.AdminEntity;
import com.sybera.acm.obj.ConselleriaGeneralitat;
import com.sybera.acm.obj.Persona;
import com.sybera.acm.obj.Searchable;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ACMApplication extends Application {


    public static final String TAG = ACMApplication.class.getName();




    /**
     * Null until the first load; replaced whenever carregaOrganismes runs with
     * isForUpdatingSearchable true.
     */
    private static ACMData appDataFromJSON;
    /**
     * Holds the consellerias' names in list order, derived from appDataFromJSON.
     */
    private static String[]nomConselleries;



    @Override
    public void onCreate() {
        super.onCreate();


        Log.d(TAG, "ONCREATE");


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "ONLOWMEMORY");

    }
    public synchronized ACMData carregaOrganismes(boolean isForUpdatingSearchable) {
        if(isForUpdatingSearchable || appDataFromJSON == null) {
            appDataFromJSON = new ACMData();

            // The downloaded file on external storage takes precedence over the bundled asset
            String json = loadJSONFromSDcard();
            if(json == null){
                json = loadJSONFromAsset();
            }
            try {
                appDataFromJSON = new Gson().fromJson(json,
                        ACMData.class);
            } catch (JsonParseException e) {
                // A truncated or corrupt downloaded file falls back to the bundled asset
                appDataFromJSON = new Gson().fromJson(loadJSONFromAsset(), ACMData.class);
            }
            // The name array is cleared so getNomConselleries rebuilds it from the newly parsed
            // list instead of returning the old names. appDataFromJSON is already set at this
            // point, so the nested getConselleries call does not parse again.
            nomConselleries = null;
            getNomConselleries();

        }
        return appDataFromJSON;
    }

    public synchronized List<ConselleriaGeneralitat> getConselleries(){
        if(appDataFromJSON == null){

            carregaOrganismes(false);

        }
        return appDataFromJSON.getConselleriesgeneralitat();
    }
    /**
     * Builds the array once per load and returns the same array object to every caller, so writing
     * into it changes what later callers see.
     */
    public synchronized String[] getNomConselleries(){

        if(nomConselleries == null){
            List<ConselleriaGeneralitat> list = getConselleries();
            nomConselleries = new String[list.size()];
            for(int i=0; i<nomConselleries.length; i++){
                nomConselleries[i] = list.get(i).getNomconselleria();
            }
        }

        return nomConselleries;
    }


    /**
     * Sizes the buffer with available(), decodes the bytes as UTF-8, and returns null on
     * IOException.
     */
    private String loadJSONFromAsset() {
        String json = null;

        try {
//get JSON file from assets
            InputStream is = getAssets().open("descarga.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Returns null when the file does not exist or any exception is thrown, which makes
     * carregaOrganismes use the asset instead. The file is memory-mapped read-only and decoded
     * with the platform default charset.
     */
    private String loadJSONFromSDcard() {


        String json = null;
        try {
            Log.d(TAG, "loadJSONFromSDcard start");

            File sdcard = Environment.getExternalStorageDirectory();
            // The path is the external storage root joined with Constants.FILE_NAME, not
            // Constants.EXTERNAL_STORAGE_DIRECTORY.
            final File file = new File(sdcard, Constants.FILE_NAME);
            Log.d(TAG, "loadJSONFromSDcard file opened");

                if (file.exists()){

                FileInputStream stream = new FileInputStream(file);
                try {
                    FileChannel fc = stream.getChannel();
                    Log.d(TAG, "loadJSONFromSDcard getChannel");

                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    json = Charset.defaultCharset().decode(bb).toString();
                } finally {
                    stream.close();
                }
                Log.d(TAG, "loadJSONFromSDcard getting JSON");

            }

            } catch(Exception e){
                e.printStackTrace();
                Log.d(TAG, "loadJSONFromSDcard error: "+e.getMessage());

            }

        return json;
    }
    /**
     * Returns only organismes, never persones, whose type equals motiuCerca after normalising. For
     * example, "Consell Comarcal" and "consellcomarcal" both become "consellcomarcal". A null or
     * empty motiuCerca gives an empty list rather than every item.
     */
    public synchronized List<Searchable> searchByOrganisme(String motiuCerca) {

        List<Searchable> list = new ArrayList<>();

        ACMData d = carregaOrganismes(false);
        for(AdminEntity item : d.getOrganismes()){
            if(!TextUtils.isEmpty(motiuCerca) &&StringUtils.removeAcent(item.getType().toLowerCase()).equals(StringUtils.removeAcent(motiuCerca.toLowerCase()))){
                list.add(item);

            }

        }
        return list;

    }
    /**
     * Both arguments are lowercased directly, so neither may be null. An organisme is added when
     * its name contains the text; each of its persones is checked separately.
     */
    public synchronized List<Searchable> searchByOrganismeAndText(String motiuCerca, String text) {

        List<Searchable> list = new ArrayList<>();

        // Partial matches on name or surname, used only if no full-name match is found
        ArrayList<Searchable> provisionalSearch = new ArrayList<>();
        boolean personaInEntity = false;

        ACMData d = carregaOrganismes(false);
        for(AdminEntity item : d.getOrganismes()){
            if(StringUtils.removeAcent(item.getType().toLowerCase()).equals(StringUtils.removeAcent(motiuCerca.toLowerCase()))){
                if(StringUtils.removeAcent(item.getNom_organisme().toLowerCase()).contains(StringUtils.removeAcent(text.toLowerCase()))){
                    list.add(item);
                }
                for(Persona itemPers : item.getPersones()){
                    // Spaces are stripped, so "Joan Puig" becomes "joanpuig" and matches the query
                    // "joan puig". The continue keeps a person who matched here out of the partial
                    // list.
                    if(StringUtils.removeAcent((itemPers.getNom()+" "+itemPers.getCognoms()).toLowerCase()).contains(StringUtils.removeAcent(text.toLowerCase()))){
                        // The parent link is set on the shared Persona object, so the result can
                        // reach the organisme it came from.
                        itemPers.setParent(item);
                        list.add(itemPers);

                        personaInEntity = true;
                        continue;
                    }
                    if(StringUtils.removeAcent(itemPers.getNom().toLowerCase()).contains(StringUtils.removeAcent(text.toLowerCase())) || StringUtils.removeAcent(itemPers.getCognoms().toLowerCase()).contains(StringUtils.removeAcent(text.toLowerCase()))){
                        itemPers.setParent(item);
                        provisionalSearch.add(itemPers);

                    }

                }


            }

        }
        // One full-name match anywhere in the loop sets personaInEntity, and that drops every
        // partial match from the result.
        if(!personaInEntity){
            list.addAll(provisionalSearch);
        }

        return list;
    }

    /**
     * Uses the same matching as searchByOrganismeAndText across all organismes of any type.
     * Persons are passed together with their organisme instead of through setParent. The two
     * provisional lists stay index-aligned: person i belongs to entity i.
     */
    public synchronized ACMSearch searchWholeAppByText(String text) {

        ACMSearch list = new ACMSearch();

        ArrayList<Persona> provisionalSearchP = new ArrayList<>();
        ArrayList<AdminEntity> provisionalSearchAE = new ArrayList<>();
        boolean personaInEntity = false;

        ACMData d = carregaOrganismes(false);
        for(AdminEntity item : d.getOrganismes()){

                if(StringUtils.removeAcent(item.getNom_organisme().toLowerCase()).contains(StringUtils.removeAcent(text.toLowerCase()))){
                    list.addAdminEntity(item);
                }
                for(Persona itemPers : item.getPersones()){
                    if(StringUtils.removeAcent((itemPers.getNom()+" "+itemPers.getCognoms()).toLowerCase()).contains(StringUtils.removeAcent(text.toLowerCase()))){
                        list.addPersona(itemPers,item);

                        personaInEntity = true;
                        continue;
                    }
                    if(StringUtils.removeAcent(itemPers.getNom().toLowerCase()).contains(StringUtils.removeAcent(text.toLowerCase())) || StringUtils.removeAcent(itemPers.getCognoms().toLowerCase()).contains(StringUtils.removeAcent(text.toLowerCase()))){
                        provisionalSearchP.add(itemPers);
                        provisionalSearchAE.add(item);

                    }

                }



        }
        if(!personaInEntity){
            list.addPersonesProvisionalSearch(provisionalSearchP,provisionalSearchAE);
        }

        return list;
    }
    /**
     * Reads favorites from storage on every call through FavoritesManager.getFavorites.
     */
    public synchronized ACMSearch getFavorites() {
        ACMSearch list = new ACMSearch();

        for(Searchable obj : FavoritesManager.getFavorites(this)){
            list.addEntityOrPerson(obj);
        }
        return list;
    }
}
