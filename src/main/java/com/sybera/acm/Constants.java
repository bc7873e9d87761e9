/*
 * Holds shared constants: the data file name, server endpoints built on BuildConfig.ACM_HOST, type
 * codes, newsletter parameter names and preference names.
 */
package com.sybera.acm;

public class Constants {
    public static final int THREE_SECONDS_AND_A_HALF_TO_HIDE_KEYBOARD = 3500;
    public static final String EXTERNAL_STORAGE_DIRECTORY = "/sdcard/";
    /**
     * Names the file that ACMApplication looks for under the external storage root before it falls
     * back to the bundled asset.
     */
    public static final String FILE_NAME = "dadesACM.json";
    public static final int FILE_SIZE = 1000000;
    /**
     * The paths are appended straight to ACM_HOST without a separator, so the host value must end
     * with a slash.
     */
    public static final String JSON_DOWNLOAD_URL = BuildConfig.ACM_HOST+"appmobil/api/index2.php";
    public static final int CONNECTION_TIMEOUT = 4500;

    public static final int ADMIN_ENTITY_TYPE_AL = 0;
    public static final int ADMIN_ENTITY_TYPE_GC = 1;
    public static final int ADMIN_ENTITY_TYPE_AE = 2;
    public static final int ADMIN_ENTITY_TYPE_MC = 3;
    public static final int ADMIN_ENTITY_TYPE_DG = 4;

    /**
     * Subentity values repeat across entity types (two of them are 0), so a value tells
     * subentities apart only when read together with its entity type.
     */
    public static final int ADMIN_SUBENTITY_TYPE_GC_GENERALITAT_CATALUNYA = 0;
    public static final int ADMIN_SUBENTITY_TYPE_AE_FORCES_SEGURETAT = 2;
    public static final int ADMIN_SUBENTITY_TYPE_MC_PREMSA = 0;

    public static final String SEND_NEWSLETTER_URL = BuildConfig.ACM_HOST+"appmobil/api/newsletter.php";
    /**
     * These are the parameter names sent to SEND_NEWSLETTER_URL. Renaming one changes the request
     * field name the server receives.
     */
    public static final String SEND_NEWSLETTER_PARAM_GENDER = "tractament";
    public static final String SEND_NEWSLETTER_PARAM_NAME = "nom";
    public static final String SEND_NEWSLETTER_PARAM_SURNAME = "cognoms";
    public static final String SEND_NEWSLETTER_PARAM_EMAIL = "email";
    public static final String SEND_NEWSLETTER_PARAM_ENTITY = "entitat";
    public static final String SEND_NEWSLETTER_PARAM_TOWN = "municipi";
    public static final String SEND_NEWSLETTER_PARAM_JOB = "carrec";

    public static final String PREFERENCE_NAME = "DirectoriACM";
    public static final String PREFERENCE_KEY_USER_FIRST_TIME = "FIRST_LAUNCH_TIME";
    public static final String PREFERENCE_APP_DATA_NEEDED_TO_UPDATE = "PREFERENCE_APP_DATA_NEEDED_TO_UPDATE";
    public static final String PREFERENCE_APP_DATA_NEEDED_TO_UPDATE_POLITICS_INCORPORATION= "PREFERENCE_APP_DATA_NEEDED_TO_UPDATE_POLITICS_INCORPORATION";


}
