/*
 * Names the strings used in the web service's JSON: top-level result and type markers, the arrays
 * a response holds, and the field keys of each kind of record. UpdateManager reads records through
 * these keys and maps them to its own column names. Several keys share one string, such as "nom"
 * for profile, category and picture names, and "id_magasin" in store, link, tip and comment
 * records. A key's meaning therefore depends on the record being read.
 */
package com.ixrotra.lys.database;

public class WebService {

    ////////////////////////////////////////////////////////////////
    // General
    ////////////////////////////////////////////////////////////////

    // Entry (general)
    public static final String WS_RESULT = "RESULT";
    public static final String WS_RESULT_NO_ERROR = "NO_ERROR";
    public static final String WS_TYPE = "TYPE";

    // Types
    public static final String WS_TYPE_STORE_BY_RANDOM = "STORE_BY_RANDOM";
    /**
     * Each value must match the server's text exactly, spelling included, as in
     * "STORE_BY_CATEGORIE" under an English constant name.
     */
    public static final String WS_TYPE_STORE_BY_CATEGORY = "STORE_BY_CATEGORIE";
    public static final String WS_TYPE_STORE_BY_WORDS = "STORE_BY_WORDS";
    public static final String WS_TYPE_LAST_DATA = "LAST_DATA";

    // Arrays
    public static final String WS_ARRAY_STORES = "MAGASIN";
    /**
     * Names of the arrays a response carries, one per kind of record; each kind of record below
     * has its own set of keys.
     */
    public static final String WS_ARRAY_STORE_PROFILES = "MAGASIN_PROFILES";
    public static final String WS_ARRAY_PROFILES = "PROFILES";
    public static final String WS_ARRAY_TIPS = "BONS_PLANS";
    public static final String WS_ARRAY_COMMENTS = "COMMENTS";
    public static final String WS_ARRAY_PICTURES = "PICTO";

    ////////////////////////////////////////////////////////////////
    // Objects
    ////////////////////////////////////////////////////////////////

    // Store
    public static final String WS_STORE = "magasin";
    /**
     * Keys read by UpdateManager.updateStore, where several map to differently named columns; for
     * example, "magasin_nom" goes to the column "nom".
     */
    public static final String WS_STORE_CATEGORY_ID = "id_categorie";
    public static final String WS_STORE_CATEGORY_DESCRIPTION = "description_categorie";
    public static final String WS_STORE_CATEGORY_NAME = "categorie_nom";
    public static final String WS_STORE_NAME = "magasin_nom";
    /**
     * Read with getInt to choose between updating and inserting a magasin row.
     */
    public static final String WS_STORE_ID = "id_magasin";
    public static final String WS_STORE_WIFI = "wifi";
    public static final String WS_STORE_PARCEL = "relais_colis";
    public static final String WS_STORE_CREDIT_CARD = "cb";
    public static final String WS_STORE_SCHEDULE = "horaire";
    public static final String WS_STORE_ADDRESS = "adresse";
    public static final String WS_STORE_PHONE = "telephone";
    public static final String WS_STORE_LOYALTY = "fidelite";
    public static final String WS_STORE_BOSS_NAME = "nom_du_patron";
    public static final String WS_STORE_BOSS_PICTURE = "photo_du_patron";
    public static final String WS_STORE_BOSS_WORD = "mot_du_patron";
    public static final String WS_STORE_BANNER = "image_bandeau";
    public static final String WS_STORE_DESCRIPTION = "description";
    public static final String WS_STORE_QUALITY_DETAILS = "norme_label";
    public static final String WS_STORE_WIFI_DESCRIPTION = "description_wifi";
    public static final String WS_STORE_PARCEL_DESCRIPTION = "description_relais";
    public static final String WS_STORE_PAYMENT_DESCRIPTION = "description_paiement";
    /**
     * Passed through putDouble, which reads them as strings.
     */
    public static final String WS_STORE_LATITUDE = "latitude";
    public static final String WS_STORE_LONGITUDE = "longitude";
    public static final String WS_STORE_KEYWORDS = "mots_cles";

    // Magasin profile
    public static final String WS_STORE_PROFILES = "magasin_profiles";
    /**
     * Same text as WS_PROFILE_ID, so both a link record and a profile record carry the profile id
     * under "id_profiles".
     */
    public static final String WS_STORE_PROFILES_PROFILE_ID = "id_profiles";
    public static final String WS_STORE_PROFILES_STORE_ID = "id_magasin";

    // Profile
    public static final String WS_PROFILE = "profiles";
    /**
     * UpdateManager writes this value into the profiles column "id".
     */
    public static final String WS_PROFILE_ID = "id_profiles";
    public static final String WS_PROFILE_NAME = "nom";

    // Tips
    public static final String WS_TIP = "bons_plans";
    /**
     * Decides between update and insert for bons_plans rows.
     */
    public static final String WS_TIP_ID = "id_bon_plan";
    public static final String WS_TIP_STORE_ID = "id_magasin";
    public static final String WS_TIP_STORE_NAME = "magasin_nom";
    public static final String WS_TIP_PICTURE_ID = "id_picto";
    public static final String WS_TIP_PICTURE = "picto";
    public static final String WS_TIP_TITLE = "titre";
    /**
     * The short key "desc" fills the column "description"; likewise "titre", "debut" and "fin"
     * fill "title", "start" and "end".
     */
    public static final String WS_TIP_DESCRIPTION = "desc";
    public static final String WS_TIP_START = "debut";
    public static final String WS_TIP_END = "fin";

    // User
    public static final String WS_USER = "users";
    public static final String WS_USER_PROFILE_ID = "id_profile";
    public static final String WS_USER_PROFILE_NAME = "nom";
    public static final String WS_USER_FIRST_NAME = "prenom";
    public static final String WS_USER_LAST_NAME = "nom";
    public static final String WS_USER_ADDRESS = "adresse";
    public static final String WS_USER_ADDRESS_PRO = "adresse_pro";
    public static final String WS_USER_ZIPCODE = "cp";
    public static final String WS_USER_ZIPCODE_PRO = "cp_pro";
    public static final String WS_USER_CITY = "ville";
    public static final String WS_USER_CITY_PRO = "ville_pro";
    public static final String WS_USER_YEARS = "age";
    public static final String WS_USER_PHONE = "telephone";

    // Category
    public static final String WS_CATEGORY = "categorie";
    /**
     * Unlike the other records, a category uses the bare "id" as its id key.
     */
    public static final String WS_CATEGORY_ID = "id";
    public static final String WS_CATEGORY_NAME = "nom";

    // Comments
    public static final String WS_COMMENT = "commentaires";
    /**
     * Decides between update and insert for commentaires rows.
     */
    public static final String WS_COMMENT_ID = "id_comment";
    public static final String WS_COMMENT_STORE_ID = "id_magasin";
    public static final String WS_COMMENT_STORE_NAME = "magasin_nom";
    public static final String WS_COMMENT_USER_ID = "id_user";
    public static final String WS_COMMENT_STARS = "vote";
    public static final String WS_COMMENT_MESSAGE= "message";
    public static final String WS_COMMENT_AUTHOR = "author";
    public static final String WS_COMMENT_DATE = "date_creation";

    // Pictures
    public static final String WS_PICTURE = "picto";
    /**
     * Same text as WS_TIP_PICTURE_ID, so a tip's picture reference and a picture's own id use one
     * key.
     */
    public static final String WS_PICTURE_ID = "id_picto";
    public static final String WS_PICTURE_NAME = "nom";

}
