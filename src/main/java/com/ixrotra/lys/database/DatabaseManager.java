package com.ixrotra.lys.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>DatabaseManager is a singleton class to manage database request</p>
 * @see DatabaseHelper
 **/
public class DatabaseManager {
	
	/**
	 * One instance per process. setContext must be called before any query, because _dbHelper
	 * starts out null.
	 */
	private static DatabaseManager instance = null;
	private DatabaseHelper _dbHelper = null;
	
	private DatabaseManager()
	{
		
	}
	
	/**
	 * Return the singleton
	 * @return DatabaseManager
	 **/
	public static synchronized DatabaseManager getInstance()
	{
		if(instance == null)
			instance = new DatabaseManager();
				
		return instance;
	}
	
	/**
	 * Set the context of DatabaseHelper
	 * @param context A context of your activity
	 **/
	public void setContext(Context context)
	{
		// Each call builds a new helper, replacing the previous one.
		_dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Raw SQL select request
	 * @param sql The sql query
	 * @param args Array of arguments of query
	 * @param _table table name
	 * @return JSONObject contains request result
	 **/
	public synchronized JSONObject rawSelect(String sql, String[] args, String _table)
	{
		// Every public query method is synchronized on the instance and opens and closes its own
		// handle. Calls therefore run one at a time and never share an open database.
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		
		Cursor c = db.rawQuery(sql, args);
		// Stays null if the conversion throws, so callers must handle a null result.
		JSONObject rows = null;
		
		try {
			rows = hashCursor(c,_table);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		c.close();
		
		// The cursor has already been copied into JSON, so the returned object does not need the
		// database to stay open.
		db.close();
		
		return rows;
	}
	
	/**
	 * Select request
	 * @param table the name of target table
	 * @param columns array of columns name
	 * @param selection the value used in "WHERE"
	 * @param selectionArgs array of selection arguments
	 * @param orderBy "order by"
	 * @param limit "limit"
	 * @return JSONObject contains request result
	 **/
	public synchronized JSONObject select(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit)
	{
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		
		Cursor c = db.query(table , columns, selection, selectionArgs, null, null, orderBy, limit);
		JSONObject rows = null;
		
		try {
			rows = hashCursor(c,table);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		c.close();
		db.close();
		return rows;
	}
	
	/**
	 * Count entries of a table
	 * @param table the name of target table
	 * @param selection the value used in "WHERE"
	 * @param selectionArgs array of selection arguments
	 * @return int Number of entries
	 **/
	public synchronized int count(String table, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		
		Cursor c = db.query(table, null, selection, selectionArgs, null, null, null);
		// getCount on a full-row query walks every matching row to count them.
		int count = c.getCount();
		c.close();
		
		db.close();
		return count;
	}
	
	/**
	 * Insert an entry to a table
	 * @param table the name of target table
	 * @param values a map with key as column name and value as desired content
	 * @return long the ID of entry created in table
	 **/
	public synchronized long insert(String table, ContentValues values)
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();	
		
		// SQLiteDatabase.insert returns -1 when the row could not be inserted.
		long row = db.insert( table, null, values);
		
		db.close();
		return row;
	}
	
	/**
	 * Update entries from table
	 * @param table the name of target table
	 * @param values a map with key as column name and value as desired content
	 * @param whereClause the value used in "WHERE"
	 * @param whereArgs array of arguments of where clause
	 * @return int Number of entries updated
	 **/
	public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();	
		
		int nb = db.update(table, values, whereClause, whereArgs);
		db.close();
		return nb;
	}
	
	/**
	 * Delete entries from table
	 * @param table the name of target table
	 * @param whereClause the value used in "WHERE"
	 * @param whereArgs array of arguments of where clause
	 * @return int Number of entries deleted
	 **/
	public synchronized int delete(String table, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();	
		
		int nb = db.delete(table, whereClause, whereArgs);
		db.close();
		return nb;
	}
	
	/**
	 * Keys each row by its cursor position as a string. For example, two rows give
	 * {"0":{...},"1":{...}}, and no rows give {}. Putting a null value removes the key, so NULL
	 * columns are absent from their row.
	 */
	private JSONObject hashCursor(Cursor c, String tableName) throws JSONException
	{
		JSONObject rows = new JSONObject();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			JSONObject row = new JSONObject();
			int pos = c.getPosition();
			for(int i=0; i < c.getColumnCount(); i++)
			{		
				switch (c.getType(i)){
		        case Cursor.FIELD_TYPE_NULL:
		        	row.put(c.getColumnName(i), null);
		        	break;
		        case Cursor.FIELD_TYPE_INTEGER:
		        	// SQLite integers are read as Java int and reals as float. Values beyond those
		        	// ranges or precisions do not come back unchanged.
		        	row.put(c.getColumnName(i), c.getInt(i) );
		        	break;
		        case Cursor.FIELD_TYPE_FLOAT:
		        	row.put(c.getColumnName(i), c.getFloat(i) );
		        	break;
		        case Cursor.FIELD_TYPE_STRING:
		        	row.put(c.getColumnName(i), c.getString(i) );
		        	break;
		        case Cursor.FIELD_TYPE_BLOB:
		        	row.put(c.getColumnName(i), c.getBlob(i) );
		        	break;
				}				
			}
			rows.put(String.valueOf(pos),row);
			c.moveToNext();
		}
		return rows;
	}
    
}
