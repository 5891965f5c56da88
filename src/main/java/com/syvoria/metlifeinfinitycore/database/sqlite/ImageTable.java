/*
 * Keeps a SQLite cache of image blobs keyed by item id, item type, active state and size type. The
 * static onCreate and onUpgrade methods build the schema and are called by the open helper. The
 * instance methods go through the shared open helper for each operation. Every add or update
 * stamps a last touched time in milliseconds. The shrink method uses that time to delete the
 * oldest rows one at a time until the database file is no larger than a target size.
 */
package com.syvoria.metlifeinfinitycore.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Pair;

import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.database.IImageTable;

import java.io.File;
import java.util.Calendar;

public class ImageTable implements IImageTable {

	private static final String TABLE_NAME = "Image";
	
	/**
	 * Set to the current time in milliseconds on both add and update. Shrinking removes the row
	 * with the smallest value first.
	 */
	private static final String LAST_TOUCHED = "LastTouched";
	private static final String ITEM_ID = "ItemId";
	private static final String ITEM_TYPE = "ItemType";
	private static final String ITEM_ACTIVE_STATE = "ItemActiveState";
	private static final String ITEM_SIZE_TYPE = "ItemSizeType";
	private static final String ADDRESS = "Address";
	private static final String IMAGE = "Image";

	public static void onCreate(final SQLiteDatabase db)  throws Exception {
		String sql = null;
		try{
			sql = "create table " + TABLE_NAME + "( " 
			+ BaseColumns._ID + " INTEGER not null primary key autoincrement "
			+  ", " + ITEM_ID + " INTEGER not null "
			+  ", " + ITEM_TYPE + " INTEGER not null "
			+  ", " + ITEM_ACTIVE_STATE + " INTEGER not null "
			+  ", " + ITEM_SIZE_TYPE + " INTEGER not null "
			+  ", " + LAST_TOUCHED + " BIGINT not null "
			+  ", " + ADDRESS + " TEXT "
			+  ", " + IMAGE + " BLOB not null "
			+");";
			db.execSQL(sql);
			
			// The unique index allows at most one row per four-part key, which is why a row count
			// for a key can only be 0 or 1.
			sql = "create unique index if not exists IDX_IMAGE_ITEM_ID on " + TABLE_NAME + " (" + ITEM_ID + ", " + ITEM_TYPE + ", " + ITEM_ACTIVE_STATE + ", " + ITEM_SIZE_TYPE + ")"; 
			db.execSQL(sql);			
		}
		catch(SQLException ex){
			// The logged SQL is the statement last assigned, so it shows which of the two
			// statements failed.
			AutoTagLogger.e(String.format("Sql exception for table: %s, SQL: %s", TABLE_NAME, sql));
			throw ex;
		}
	}
	
	public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)  throws Exception {
		// Any difference in version, up or down, drops the table and rebuilds it empty, which
		// discards all cached images.
		if(oldVersion != newVersion){
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	private MetLifeOpenHelper mDbHelper;

	public ImageTable(MetLifeOpenHelper dbHelper) {
		mDbHelper = dbHelper;
	}
	
	@Override
	public void truncateImages() throws Exception {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}
	
	@Override
	public void addImage(long itemId, int itemType, int itemActiveState, int itemSizeType, String address, byte[] data) 
	throws Exception {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ITEM_ID, itemId);
		values.put(ITEM_TYPE, itemType);
		values.put(ITEM_ACTIVE_STATE, itemActiveState);
		values.put(ITEM_SIZE_TYPE, itemSizeType);
		values.put(ADDRESS, address);
		values.put(IMAGE, data);
		values.put(LAST_TOUCHED, Calendar.getInstance().getTimeInMillis());
		
		// Because of the unique index, a second add for an existing key throws instead of
		// replacing the row. Existing entries go through updateImage.
		db.insertOrThrow(TABLE_NAME, null, values);
	}

	@Override
	public void updateImage(long itemId, int itemType, int itemActiveState, int itemSizeType, String address, byte[] data) 
	throws Exception {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(IMAGE, data);
		values.put(ADDRESS, address);
		values.put(LAST_TOUCHED, Calendar.getInstance().getTimeInMillis());

		String whereClause = ITEM_ID + " = ? and " + ITEM_TYPE + " = ? and " + ITEM_ACTIVE_STATE + " = ? and " + ITEM_SIZE_TYPE + " = ?";
        String[] whereArgs = {String.valueOf(itemId), String.valueOf(itemType), String.valueOf(itemActiveState), String.valueOf(itemSizeType)};
		
		// If no row matches the key, nothing is updated and no row is inserted.
		db.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	@Override
	public void deleteImage(long itemId, int itemType, int itemActiveState, int itemSizeType) throws Exception {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		String whereClause = ITEM_ID + " = ? and " + ITEM_TYPE + " = ? and " + ITEM_ACTIVE_STATE + " = ? and " + ITEM_SIZE_TYPE + " = ?";
        String[] whereArgs = {String.valueOf(itemId), String.valueOf(itemType), String.valueOf(itemActiveState), String.valueOf(itemSizeType)};
		
		db.delete(TABLE_NAME, whereClause, whereArgs);
	}

	@Override
	public Pair<byte[], String> getImage(long itemId, int itemType, int itemActiveState, int itemSizeType) throws Exception {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_NAME, new String[]{IMAGE, ADDRESS} ,
				ITEM_ID + " = ? and " + ITEM_TYPE + " = ? and " + ITEM_ACTIVE_STATE + " = ? and " + ITEM_SIZE_TYPE + "=?", 
				new String[]{String.valueOf(itemId), String.valueOf(itemType), String.valueOf(itemActiveState), String.valueOf(itemSizeType)},
				null, null, null, null);
		
		if(cursor == null)
			return null;

		try {
			// Columns come back in the order requested, so index 0 is the blob and index 1 is the
			// address.
			if (cursor.moveToFirst()) {
				byte[] image = cursor.getBlob(0);
				String address = cursor.getString(1);
										
				return Pair.create(image, address);
			}
			
			return null;
		} finally {
			cursor.close();
		}
	}
	
	@Override
	public long calculateDatabaseSize()  throws Exception {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// Measures the length of the whole database file on disk, not just the rows of this table.
		File f = new File(db.getPath());
		
        return f.length();		
	}
	
	@Override
	public void shrinkDatabase(long targetSize) throws Exception{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		// The size is measured again after each delete. With a target of 1000 bytes and a file of
		// 1500 bytes, the oldest row is deleted and the file checked again until it is at or under
		// 1000 bytes or the table has no rows left.
		while(calculateDatabaseSize() > targetSize){
			int imageToDelete = getMinimumLastTouchedImageId(db);
			if(imageToDelete != -1){
				db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String []
						{String.valueOf(imageToDelete)});
			} else {
				// nothing left to delete; the file may not shrink further
				break;
			}
		}
	}
	private int getMinimumLastTouchedImageId(final SQLiteDatabase db) throws Exception {
		// Stays -1 if the query returns no row or the table is empty (null _id).
		int result = -1;
		 // SQLite fills a bare column alongside min() from the row that holds the minimum, so _id
		 // is the id of the least recently touched row.
		 Cursor c = db.rawQuery("SELECT _id, min(" + LAST_TOUCHED + ") FROM " + TABLE_NAME, null);         
        if (c.moveToFirst() && !c.isNull(0)) 
        	result = c.getInt(0);   
        c.close();    
        
        return result;
	}
	
	@Override
	public int numberOfCachedImages(long itemId, int itemType, int itemActiveState, int itemSizeType) throws Exception {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_NAME, new String[]{IMAGE, ADDRESS} ,
				ITEM_ID + " = ? and " + ITEM_TYPE + " = ? and " + ITEM_ACTIVE_STATE + " = ? and " + ITEM_SIZE_TYPE + "=?", 
				new String[]{String.valueOf(itemId), String.valueOf(itemType), String.valueOf(itemActiveState), String.valueOf(itemSizeType)},
				null, null, null, null);

		if(cursor == null)
			return 0;

		try {
			// Because of the unique index, this count is 0 or 1.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
