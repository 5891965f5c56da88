/*
 * SQLite open helper for the application's database file. It creates and upgrades the image table
 * and then the upload job table, in that order. Any exception from either table is logged and
 * rethrown as an unchecked exception.
 */
package com.syvoria.metlifeinfinitycore.database.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;

public class MetLifeOpenHelper extends SQLiteOpenHelper  {
	@Inject
    public MetLifeOpenHelper() {
        // Uses the application instance as the context, so the helper can be injected without one.
        super(MetlifeApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
    	// Errors are logged and rethrown so the caller sees them.
    	try{
		    ImageTable.onCreate(db);
		    UploadJobTable.onCreate(db);
    	}catch(final Exception ex){
    		AutoTagLogger.w("Problem opening database", ex);
    		// The wrapping is needed because these overrides cannot declare checked exceptions.
    		throw new RuntimeException(ex);
    	}
    }

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    	try{
    		ImageTable.onUpgrade(db, oldVersion, newVersion);
    		UploadJobTable.onUpgrade(db, oldVersion, newVersion);
        }catch(final Exception ex){
        	AutoTagLogger.w("Problem upgrading database", ex);
        	throw new RuntimeException(ex);
        }
    }

    private static final String DATABASE_NAME = "metlifeinfinityv112.db";
    /**
     * Raising this number on an installed app triggers onUpgrade, and the image table's upgrade
     * drops and rebuilds it empty.
     */
    private static final int DATABASE_VERSION = 20;
}
