/*
 * Stores serialized ThemeManager objects in one SQLite table. Each row is tagged with a type
 * (image or plain image), a state (temp or saved) and a creation time in milliseconds. Callers
 * call open() first, then insert, list, count or delete rows for a type and state pair; listing
 * and position-based deletion both use newest-first order. Each successful insert trims older rows
 * from its group once the group passes 25 temp or 50 saved rows. Objects go in and out as Java
 * serialization byte blobs.
 */
package com.wellatro.textonphoto.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class ThemeSQLiteHelper extends SQLiteOpenHelper {
    
	public static final String TAG = "ThemeSQLiteHelper";
    
    // Database version
    private static final int DATABASE_VERSION = 1;
    
    // Database Name
    public static final String DATABASE_NAME = "phonto_theme";
    
    // Table Name
    public static final String TABLENAME_THEMES = "themes";
    
    // Themes Table Columns Name
    private static final String KEY_ID = "_id";
    private static final String KEY_MANAGER = "theme_manager"; // NOT NULL
    private static final String KEY_TYPE = "type";        // INTEGER DEFAULT 1   0 -> image, 1 -> plain image
    private static final String KEY_STATE = "state";      // INTEGER DEFAULT 0   0 -> temp, 1 -> saved
    private static final String KEY_CREATED_AT = "createdAt";
    
    public static final int THEME_TYPE_IMAGE = 0;
    public static final int THEME_TYPE_PLAIN_IMAGE = 1;
    
    public static final int THEME_STATE_TEMP = 0; // default
    public static final int THEME_STATE_SAVED = 1;
    
    public static final int THEME_IMAGE_TEMP_LIMIT  = 25;
    public static final int THEME_IMAGE_SAVED_LIMIT = 50; 
    
    /**
     * Null until open() runs. Every insert, query and delete method uses it without a check, so
     * open() must be called first.
     */
    SQLiteDatabase db;
    
    public ThemeSQLiteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase aDb) {
        // createdAt has no default, so every insert must supply it; insertTheme stores
        // milliseconds since the epoch.
        String CREATE_THEMES_TABLE = 
        		"CREATE TABLE " + TABLENAME_THEMES + "("
        	    + "   " + KEY_ID + " integer primary key autoincrement,"
        		+ "   " + KEY_MANAGER + " blob not null,"
                + "   " + KEY_TYPE + " integer DEFAULT 1,"
        		+ "   " + KEY_STATE + " integer DEFAULT 0,"
                + "   " + KEY_CREATED_AT + " integer not null"
                + ");";
        
        Log.d("SQL", "onCreate !!");
        aDb.execSQL(CREATE_THEMES_TABLE);
        
        // Create index
        String CREATE_INDEX = "CREATE INDEX " + KEY_TYPE + "_" + KEY_STATE + "_index on " + TABLENAME_THEMES
        					 + "(" + KEY_TYPE + ", " + KEY_STATE + ");";
        
        // Indexes on (type, state) and (type, state, createdAt) match the WHERE and ORDER BY
        // clauses used by the queries below.
        aDb.execSQL(CREATE_INDEX);
        
        CREATE_INDEX = "CREATE INDEX " + KEY_TYPE + "_" + KEY_STATE + "_" + KEY_CREATED_AT + "_index on " + TABLENAME_THEMES
				 + "(" + KEY_TYPE + ", " + KEY_STATE + ", " + KEY_CREATED_AT + ");";

		aDb.execSQL(CREATE_INDEX);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
 
    public void open() 
    {
		// Reopens the handle when it was closed, so open() can be called again after close().
		if (db == null || !db.isOpen())
			db = getWritableDatabase();
	}
    
    @Override
    public void close()
    {
    	if (db != null && db.isOpen())
    	{
    		db.close();
    	}
    }
    
    // Adding new Theme Manager
    public long insertSavedPlainImageTheme(ThemeManager themeManager)
    {
    	// The four insert wrappers differ only in the type and state pair they pass on.
    	return insertTheme(themeManager, THEME_TYPE_PLAIN_IMAGE, THEME_STATE_SAVED);
    }
    
    public long insertTempPlainImageTheme(ThemeManager themeManager)
    {
    	return insertTheme(themeManager, THEME_TYPE_PLAIN_IMAGE, THEME_STATE_TEMP);
    }
    
    public long insertSavedImageTheme(ThemeManager themeManager)
    {
    	return insertTheme(themeManager, THEME_TYPE_IMAGE, THEME_STATE_SAVED);
    }
    
    public long insertTempImageTheme(ThemeManager themeManager)
    {
    	return insertTheme(themeManager, THEME_TYPE_IMAGE, THEME_STATE_TEMP);
    }
    
    /**
     * Returns the new row id, or -1 when serialization fails. A negative result from the SQLite
     * insert is returned without trimming.
     */
    public long insertTheme(ThemeManager themeManager, int type, int state)
    {
    	byte[] themeManagerBytes;
    	
    	// ThemeManager data
    	try 
    	{
	    	// A ThemeManager that is not Serializable fails here with an IOException subtype and
	    	// takes the -1 path.
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    	ObjectOutputStream oos = new ObjectOutputStream(bos);      
	    	oos.writeObject(themeManager);
	    	themeManagerBytes = bos.toByteArray();
	    	oos.close();
	    	bos.close();
	    }
	    catch (IOException e) 
	    {
	    	Log.e("ThemeManager", "Failed to write object: " + e.getMessage());
	        e.printStackTrace();
	        return -1;
	    }
    	
    	ContentValues values = new ContentValues();
    	values.put(KEY_MANAGER, themeManagerBytes);
    	values.put(KEY_TYPE, type);
    	values.put(KEY_STATE, state);
    	values.put(KEY_CREATED_AT, new Date().getTime());
    	
    	// Inserting Row
        long id = db.insert(TABLENAME_THEMES, null, values);
        
        if (id < 0)
        {
        	Log.d(TAG, "failed to insert id = " + id);
        	
        	return id;
        }
        
        // Keep only the newest rows up to the limit
        int num = countThemes(type, state);
        int limit = state == THEME_STATE_SAVED ? THEME_IMAGE_SAVED_LIMIT : THEME_IMAGE_TEMP_LIMIT;
        if (num > limit)
        {
        	// Example for saved rows: after the 51st insert, this returns the createdAt of the
        	// 50th newest row. Every row strictly older is deleted, leaving 50; rows that share
        	// that exact timestamp all stay.
        	long createdAt = findOldestCreatedAt(type, state);
        	int numOfDeletedRow = db.delete(TABLENAME_THEMES, 
									 	    KEY_TYPE + " = ? AND " + KEY_STATE + " = ? AND " + KEY_CREATED_AT + " < ?",
									 	    new String[] { String.valueOf(type), String.valueOf(state), String.valueOf(createdAt) });
        	
        	Log.d("SQL", String.valueOf(numOfDeletedRow) + " rows deleted!");
        }
        
        return id;
    }
    
    // Deleting a Theme
    public int deleteTheme(int themeId) 
    {         
    	return db.delete(TABLENAME_THEMES, 
    					 KEY_ID + " = ?",
    					 new String[] { String.valueOf(themeId) });
    }
    
    /**
     * position is zero-based in newest-first order; LIMIT "position, 1" skips that many rows and
     * reads one id. Returns the number of rows deleted, or 0 when no row exists at that position.
     */
    public int deleteThemeAtPosition(int position, int type, int state)
    {
    	int id = -1;		
		Cursor c = db.query(TABLENAME_THEMES, new String[] {KEY_ID}, KEY_TYPE + " = ? AND " + KEY_STATE + " = ?",
								new String[] { String.valueOf(type), String.valueOf(state) }, null, null, KEY_CREATED_AT + " DESC",
								String.valueOf(position) + ", 1");
    	
    	if (c.moveToFirst())
    	{
    		id = c.getInt(0);
    	}
    	c.close();
    	
    	// Autoincrement ids start at 1, so id stays -1 here only when the cursor was empty.
    	if (id > 0)
    	{
    		return deleteTheme(id);
    	}
    	
    	return 0;
    }
    
    // To delete all themes with a specific type and state
    public int deleteAll(int type, int state)
    {
    	// Removes the whole type and state group and returns the number of rows deleted.
    	return db.delete(TABLENAME_THEMES, 
				 		KEY_TYPE + " = ? AND " + KEY_STATE + " = ?",
				 		new String[] { String.valueOf(type), String.valueOf(state) });
    }
    
    // To get all plain image theme entries with a specific state
    public ArrayList<ThemeManager> findAllPlainImageThemeManagers(int state)
    {
    	return findAllThemeManagers(THEME_TYPE_PLAIN_IMAGE, state);
    }
    
    public ArrayList<ThemeManager> findAllImageThemeManagers(int state)
    {
    	return findAllThemeManagers(THEME_TYPE_IMAGE, state);
    }
    
    /**
     * Returns at most the 100 newest matching managers, newest first. A row whose blob cannot be
     * deserialized is logged and skipped, so the list can be shorter than the row count.
     */
    public ArrayList<ThemeManager> findAllThemeManagers(int type, int state)
    {
    	ArrayList<ThemeManager> entries = new ArrayList<ThemeManager>();
    	
    	Cursor c = db.query(TABLENAME_THEMES, new String[] {KEY_MANAGER}, KEY_TYPE + " = ? AND " + KEY_STATE + " = ?",
										   new String[] { String.valueOf(type), String.valueOf(state) }, null, null, 
										   KEY_CREATED_AT + " DESC", "0, 100");
    	
    	for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext())
    	{
    		try
    		{
    			ThemeManager themeManager = null;
    			ByteArrayInputStream bais = new ByteArrayInputStream(c.getBlob(0));
    			ObjectInputStream ois = new ObjectInputStream(bais);
    			themeManager = (ThemeManager)ois.readObject();
    			ois.close();
    			bais.close();
    			entries.add(themeManager);
    		}
    		catch (ClassNotFoundException e) 
    		{
    			Log.e(TAG, "ClassNotFoundException " + e.getMessage());
    		} 
    		catch (IOException e) 
    		{
    			Log.e(TAG, "IOException " + e.getMessage());
    		}
    	}
    	
    	c.close();
    	
    	return entries;
    }
    
    /**
     * Returns the createdAt of the row at zero-based offset limit-1 in newest-first order, which
     * is the oldest row the limit allows to keep. Returns 0 when the group has fewer rows than the
     * limit.
     */
    public long findOldestCreatedAt(int type, int state)
    {
    	int limit = state == THEME_STATE_SAVED ? THEME_IMAGE_SAVED_LIMIT : THEME_IMAGE_TEMP_LIMIT;
    	long createdAt = 0;
    	Cursor c = db.query(TABLENAME_THEMES, new String[] {KEY_CREATED_AT}, KEY_TYPE + " = ? AND " + KEY_STATE + " = ?",
				   new String[] { String.valueOf(type), String.valueOf(state) }, null, null, 
				   KEY_CREATED_AT + " DESC", String.valueOf(limit-1) + ", 1");
    	
    	if (c.moveToFirst())
    		createdAt = c.getLong(0);
    	
    	c.close();
    	
    	return createdAt;
    }
    
    // To count the plain image theme entries with a specific state
    public int countPlainImageThemeManagers(int state)
    {
    	return countThemes(THEME_TYPE_PLAIN_IMAGE, state);
    }
    
    public int countImageThemeManagers(int state)
    {
    	return countThemes(THEME_TYPE_IMAGE, state);
    }
    
    /**
     * COUNT(*) yields a single row, so the "0, 1" limit changes nothing; the method returns 0 if
     * the cursor is empty.
     */
    public int countThemes(int type, int state)
    {
    	int count = 0;
    	Cursor c = db.query(TABLENAME_THEMES, new String[] {"COUNT(*)"}, KEY_TYPE + " = ? AND " + KEY_STATE + " = ?",
    			   new String[] { String.valueOf(type), String.valueOf(state) }, null, null, null, "0, 1");
    	
    	if (c.moveToFirst())
    		count = c.getInt(0);
    	
    	c.close(); 
    	
    	return count;
    }
}
