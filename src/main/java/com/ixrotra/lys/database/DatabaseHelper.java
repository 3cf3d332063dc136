/*
 * Defines the schema of the local SQLite database applimobile through SQLiteOpenHelper, which
 * DatabaseManager builds around. The name and column constants are used to write the CREATE
 * statements for seven tables. onCreate creates them and seeds the category table with twelve
 * fixed rows. onUpgrade drops all seven tables and calls onCreate again, so any change to
 * dbVersion rebuilds the database from scratch and discards its rows.
 */
package com.ixrotra.lys.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	// Database constants
	public static final String dbName = "applimobile";
	/**
	 * SQLiteOpenHelper calls onCreate when no database file exists, and onUpgrade when the stored
	 * version is lower than this value. Raising it therefore wipes and recreates every table.
	 */
	public static final Integer dbVersion = 1;
	
	// Tables constants
	public static final String TABLE_STORE = "magasin";
	/**
	 * Each table name is written between backticks in the DDL. Changing a name here changes the
	 * table that onCreate creates and onUpgrade drops.
	 */
	public static final String TABLE_PROFILE = "profiles";
	public static final String TABLE_STORE_PROFILES = "magasin_profiles";
	public static final String TABLE_TIP = "bons_plans";
	public static final String TABLE_COMMENT = "commentaires";
	public static final String TABLE_CATEGORY = "categorie";
	public static final String TABLE_PICTURE = "picto";
	
	/**
	 * Several columns in different tables share the same SQL name, for example id, id_magasin, nom
	 * and date_creation. Each constant is still separate, so editing one renames only that table's
	 * column.
	 */
	public static final String COLUMN_STORE_ID = "id";
	public static final String COLUMN_STORE_CATEGORY_ID = "id_categorie";
	public static final String COLUMN_STORE_CATEGORY_DESCRIPTION = "description_categorie";
	public static final String COLUMN_STORE_NAME = "nom";
	public static final String COLUMN_STORE_DESCRIPTION = "description";
	public static final String COLUMN_STORE_ADDRESS = "adresse";
	/**
	 * Latitude and longitude are stored as VARCHAR text with default '0', not as numbers.
	 */
	public static final String COLUMN_STORE_LATITUDE = "latitude";
	public static final String COLUMN_STORE_LONGITUDE = "longitude";
	public static final String COLUMN_STORE_SCHEDULE = "horaire";
	public static final String COLUMN_STORE_CREDIT_CARD = "cb";
	public static final String COLUMN_STORE_PAYMENT_DESCRIPTION = "description_paiement";
	public static final String COLUMN_STORE_BOSS_NAME = "nom_du_patron";
	public static final String COLUMN_STORE_BOSS_PICTURE = "photo_du_patron";
	public static final String COLUMN_STORE_BOSS_WORD = "mot_du_patron";
	public static final String COLUMN_STORE_BANNER = "image_bandeau";
	public static final String COLUMN_STORE_QUALITY_DETAILS = "norme_label";
	public static final String COLUMN_STORE_PHONE = "telephone";
	public static final String COLUMN_STORE_KEYWORDS = "mots_cles";
	public static final String COLUMN_STORE_WIFI = "wifi";
	public static final String COLUMN_STORE_WIFI_DESCRIPTION = "description_wifi";
	public static final String COLUMN_STORE_PARCEL = "relais_colis";
	public static final String COLUMN_STORE_PARCEL_DESCRIPTION = "description_relais";
	public static final String COLUMN_STORE_LOYALTY = "fidelite";
	public static final String COLUMN_STORE_DATE = "date_creation";
		
	public static final String COLUMN_PROFILE_ID = "id";
	public static final String COLUMN_PROFILE_NAME = "name";
	
	/**
	 * magasin_profiles links store ids to profile ids. It has no primary key or unique constraint,
	 * so the same pair can be stored more than once.
	 */
	public static final String COLUMN_STORE_PROFILES_PROFILE_ID = "id_profiles";
	public static final String COLUMN_STORE_PROFILES_STORE_ID = "id_magasin";
	
	public static final String COLUMN_TIP_ID = "id";
	public static final String COLUMN_TIP_PICTURE_ID = "id_picto";
	public static final String COLUMN_TIP_STORE_ID = "id_magasin";
	public static final String COLUMN_TIP_TITLE = "title";
	public static final String COLUMN_TIP_DESCRIPTION = "description";
    public static final String COLUMN_TIP_START = "start";
    /**
     * end is an SQL keyword; the backtick quoting in onCreate is what lets it be created as a
     * column name.
     */
    public static final String COLUMN_TIP_END = "end";
    /**
     * Every date_creation column defaults to CURRENT_TIMESTAMP when an insert leaves it out.
     */
    public static final String COLUMN_TIP_DATE = "date_creation";
    
    public static final String COLUMN_COMMENT_ID = "id";
    public static final String COLUMN_COMMENT_STORE_ID = "id_magasin";
    public static final String COLUMN_COMMENT_USER_ID = "id_users";
    public static final String COLUMN_COMMENT_STARS = "vote";
    public static final String COLUMN_COMMENT_MESSAGE = "message";
	public static final String COLUMN_COMMENT_AUTHOR = "author";
	public static final String COLUMN_COMMENT_DATE = "date_creation";
     
	public static final String COLUMN_CATEGORY_ID = "id";
	public static final String COLUMN_CATEGORY_NAME = "nom";
	
	public static final String COLUMN_PICTURE_ID = "id";
	public static final String COLUMN_PICTURE_NAME = "nom";
	
	public DatabaseHelper(Context context) {
		// dbVersion is an Integer and is unboxed into the int version parameter; the null argument
		// selects the default cursor factory.
		super(context, dbName, null, dbVersion);
	}

	/**
	 * Tables are created in sequence and then the category rows are inserted. No foreign keys are
	 * declared, so the creation order carries no constraint.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creating CATEGORY table
		db.execSQL("CREATE TABLE `" + TABLE_CATEGORY + "` (" + 
				"`" + COLUMN_CATEGORY_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"`" + COLUMN_CATEGORY_NAME + "` varchar(50) NOT NULL)");
		
		// Creating STORE table
		db.execSQL("CREATE TABLE `" + TABLE_STORE + "` (" +
			"`" + COLUMN_STORE_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
			"`" + COLUMN_STORE_CATEGORY_ID + "` INTEGER NOT NULL," +
			"`" + COLUMN_STORE_CATEGORY_DESCRIPTION + "` VARCHAR NOT NULL," + // category name
			"`" + COLUMN_STORE_NAME + "` VARCHAR NOT NULL," +
			"`" + COLUMN_STORE_LATITUDE + "` VARCHAR NOT NULL DEFAULT '0'," +
			"`" + COLUMN_STORE_LONGITUDE + "` VARCHAR NOT NULL DEFAULT '0'," +
			"`" + COLUMN_STORE_ADDRESS + "` text NOT NULL," +
			"`" + COLUMN_STORE_SCHEDULE + "` text NOT NULL," +
			"`" + COLUMN_STORE_CREDIT_CARD + "` INTEGER NOT NULL DEFAULT '2'," + 
			"`" + COLUMN_STORE_PAYMENT_DESCRIPTION + "` VARCHAR NOT NULL," +
			"`" + COLUMN_STORE_WIFI + "` INTEGER NOT NULL DEFAULT '2'," + 
			"`" + COLUMN_STORE_WIFI_DESCRIPTION + "` VARCHAR NOT NULL," + 
			"`" + COLUMN_STORE_PARCEL + "` INTEGER NOT NULL DEFAULT '2'," + 
			"`" + COLUMN_STORE_PARCEL_DESCRIPTION + "` VARCHAR NOT NULL," + 
			"`" + COLUMN_STORE_DESCRIPTION + "` text NOT NULL," +
			"`" + COLUMN_STORE_PHONE + "` varchar(15) NOT NULL," +
			"`" + COLUMN_STORE_LOYALTY + "` VARCHAR NOT NULL DEFAULT '0'," + 
			"`" + COLUMN_STORE_QUALITY_DETAILS + "` VARCHAR NOT NULL," + 
			"`" + COLUMN_STORE_BOSS_NAME + "` varchar(100) NOT NULL," + 
			"`" + COLUMN_STORE_BOSS_PICTURE + "` VARCHAR NOT NULL," +
			"`" + COLUMN_STORE_BOSS_WORD + "` text NOT NULL," + 
			"`" + COLUMN_STORE_BANNER + "` VARCHAR NOT NULL," + 
			"`" + COLUMN_STORE_KEYWORDS + "` text NOT NULL," + 
			"`" + COLUMN_STORE_DATE + "` timestamp NOT NULL DEFAULT (CURRENT_TIMESTAMP))" 
		);
		
	    // Creating PROFILE table
		db.execSQL("CREATE TABLE `" + TABLE_PROFILE + "` (" +
		"`" + COLUMN_PROFILE_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
		"`" + COLUMN_PROFILE_NAME + "` VARCHAR NOT NULL)" 
		);
		
	    // Creating STORE_PROFILES table
		db.execSQL("CREATE TABLE `" + TABLE_STORE_PROFILES + "` (" +
		"`" + COLUMN_STORE_PROFILES_STORE_ID + "` INTEGER NOT NULL," +
		"`" + COLUMN_STORE_PROFILES_PROFILE_ID + "` INTEGER NOT NULL)"
		);
		
		// Creating TIPS table
		db.execSQL("CREATE TABLE `" + TABLE_TIP + "` (" +
				"`" + COLUMN_TIP_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"`" + COLUMN_TIP_PICTURE_ID + "` INTEGER NOT NULL," +
				"`" + COLUMN_TIP_STORE_ID + "` INTEGER NOT NULL," +
				"`" + COLUMN_TIP_TITLE + "` VARCHAR NOT NULL," +
				"`" + COLUMN_TIP_DESCRIPTION + "` text NOT NULL," +
				"`" + COLUMN_TIP_START + "` date NOT NULL," +
				"`" + COLUMN_TIP_END + "` date NOT NULL," +
				"`" + COLUMN_TIP_DATE + "` timestamp NOT NULL DEFAULT (CURRENT_TIMESTAMP))" 
				);
		
		// Creating COMMENTS table
		db.execSQL("CREATE TABLE `" + TABLE_COMMENT + "` (" +
				"`" + COLUMN_COMMENT_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"`" + COLUMN_COMMENT_STORE_ID + "` INTEGER NOT NULL," +
				"`" + COLUMN_COMMENT_USER_ID + "` INTEGER NOT NULL," +
				"`" + COLUMN_COMMENT_STARS + "` INTEGER NOT NULL," +
				"`" + COLUMN_COMMENT_MESSAGE + "` text NOT NULL," +
				"`" + COLUMN_COMMENT_AUTHOR + "` VARCHAR NOT NULL," +
				"`" + COLUMN_COMMENT_DATE + "` timestamp NOT NULL DEFAULT (CURRENT_TIMESTAMP))" 
				);	
		
		// Creating PICTURES table
		db.execSQL("CREATE TABLE `" + TABLE_PICTURE + "` (" + 
				"`" + COLUMN_PICTURE_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"`" + COLUMN_PICTURE_NAME + "` VARCHAR NOT NULL)"
				);
		
		/* ----------------------------------*/
		// CATEGORY Table
		/* ----------------------------------*/
		
		// Inserting init category
		String category[] = {
			"Administration",
			"Alimentation",
			"Am\u221a\u00a9nagement",
			"Auto-moto",
			"Salon de beaut\u221a\u00a9",
			"Jardinage",
			"Loisirs / sports",
			"Restaurant",
			"Medical",
			"Services",
			"V\u221a\u2122tement",
			"Divers"
		};
		// Categories get explicit ids i+1, so the first array entry is id 1 and the twelfth is id
		// 12. The positional VALUES list relies on the category table having exactly the id and
		// name columns, in that order.
		for(int i=0; i < category.length; i++)
		{
			// Each name is placed inside single quotes in the SQL text, so the array entries must
			// not contain a single quote themselves.
			db.execSQL("INSERT INTO "+ TABLE_CATEGORY +" VALUES("+(i+1)+",'"+category[i]+"')");
		}
	}

	/**
	 * Ignores oldVersion and newVersion: every upgrade drops all seven tables, with IF EXISTS so
	 * absent ones are skipped, then reruns onCreate. Stored stores, tips, comments and profiles
	 * are lost, and the twelve categories are re-seeded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// drop the older tables
		db.execSQL("DROP TABLE IF EXISTS `" + TABLE_CATEGORY + "`;");
		db.execSQL("DROP TABLE IF EXISTS `" + TABLE_STORE + "`;");
		db.execSQL("DROP TABLE IF EXISTS `" + TABLE_TIP + "`;");
		db.execSQL("DROP TABLE IF EXISTS `" + TABLE_PROFILE + "`;");
		db.execSQL("DROP TABLE IF EXISTS `" + TABLE_STORE_PROFILES + "`;");
		db.execSQL("DROP TABLE IF EXISTS `" + TABLE_COMMENT + "`;");
		db.execSQL("DROP TABLE IF EXISTS `" + TABLE_PICTURE + "`;");
		// create new tables
		onCreate(db);
	}

}
