/*
 * Stores upload jobs in one SQLite table and maps each row to and from an UploadJob, so background
 * upload code can queue, track, update and delete jobs. Each row holds a user login, asset type
 * and id, file path, bytes sent, total bytes, a status and an optional error message. Asset types
 * and statuses are stored as integers through toInt and fromInt, and every query compares against
 * those same integers. The static onCreate and onUpgrade take the database as an argument, so they
 * can run before any instance exists. The instance methods share only the helper, and each one
 * asks it for a database on every call.
 */
package com.syvoria.metlifeinfinitycore.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.database.IUploadJobTable;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.util.ArrayList;

/**
 * Holds no cached rows: each read builds fresh UploadJob objects from a cursor, and each write
 * goes straight to the database, so two instances over the same helper see the same data.
 */
public class UploadJobTable implements IUploadJobTable {
	// Table info
	private static final String TABLE_NAME = "UploadJob";
	
	// Column information
	private static final String COLUMN_NAME_ID = "_id";
	private static final String COLUMN_NAME_USER_LOGIN = "UserLogin";
	/**
	 * Holds AssetType.toInt of the job's type, and reads turn it back with AssetType.fromInt, so
	 * that mapping must stay stable for stored rows to keep their meaning.
	 */
	private static final String COLUMN_NAME_ASSET_TYPE = "AssetType";
	private static final String COLUMN_NAME_ASSET_ID = "AssetId";
	private static final String COLUMN_NAME_ASSET_PATH = "AssetPath";
	private static final String COLUMN_NAME_BYTES_SENT = "BytesSent";
	private static final String COLUMN_NAME_TOTAL_BYTES = "TotalBytes";
	/**
	 * Holds EUploadJobStatus.toInt values; the active filter (not DONE and not REMOVED) and the
	 * error filter (ERROR_FILE or ERROR_CONNECTION) compare against these integers, so changing
	 * the enum's numbering changes which stored rows those queries match.
	 */
	private static final String COLUMN_NAME_STATUS = "Status";
	/**
	 * The only column without a not null rule, so a job may be stored with a null error message.
	 */
	private static final String COLUMN_NAME_ERROR_MESSAGE = "ErrorMessage";
	
	// Database helper
	private MetLifeOpenHelper mDbHelper;
	
	// Creates the table
	public static void onCreate(SQLiteDatabase db) throws Exception {
		// _id is an autoincrement primary key and supplies the job id that every by-id method
		// filters on; every column except ErrorMessage is not null, so inserting a job with a null
		// login or path fails.
		String sql = "create table " + 
					   TABLE_NAME + " (" +
                       COLUMN_NAME_ID + " INTEGER not null primary key autoincrement , " +
                       COLUMN_NAME_USER_LOGIN + " TEXT not null , " + 
                       COLUMN_NAME_ASSET_TYPE + " INTEGER not null , " + 
                       COLUMN_NAME_ASSET_ID + " INTEGER not null, " + 
                       COLUMN_NAME_ASSET_PATH + " TEXT not null, " + 
                       COLUMN_NAME_BYTES_SENT + " INTEGER not null, " + 
                       COLUMN_NAME_TOTAL_BYTES + " INTEGER not null , " + 
                       COLUMN_NAME_STATUS + " INTEGER not null, " + 
                       COLUMN_NAME_ERROR_MESSAGE + " TEXT);";
		
		// The index on AssetId serves the two lookups that filter by asset id. Both statements run
		// inside one try block, so a failure in either one is logged and rethrown.
		try {
			db.execSQL(sql);
			
			// Create indices
			sql = "create index if not exists IDX_UPLOAD_JOB_ASSET_ID on " + TABLE_NAME + " (" + COLUMN_NAME_ASSET_ID + ")";
			db.execSQL(sql);
		} catch (SQLException ex) {
			// sql is reassigned before the index statement runs, so the log shows whichever
			// statement actually failed; the exception is rethrown so the caller still sees the
			// failure.
			AutoTagLogger.e(String.format("Sql exception for table: %s, SQL: %s", TABLE_NAME, sql));
			throw ex;
		}
	}
	
	// Drops the table and calls create
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws Exception {
		// Any change of version, up or down, drops the table with all its queued jobs and then
		// rebuilds it empty; equal versions leave the table untouched.
		if( newVersion != oldVersion ) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
	
	// Constructor
	public UploadJobTable(MetLifeOpenHelper dbHelper)
	{
		mDbHelper = dbHelper;
	}
	
	// Adds a new upload job
	@Override
	public UploadJob addNewJob(UploadJob job) throws Exception {
		// The caller's status and bytes sent are ignored: every new row starts as WAITING with
		// BytesSent 0, and the id comes from the insert rather than from the job passed in.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_USER_LOGIN, job.getUserLogin());
		values.put(COLUMN_NAME_ASSET_TYPE, AssetType.toInt(job.getAssetType()));
		values.put(COLUMN_NAME_ASSET_ID, job.getAssetId());
		values.put(COLUMN_NAME_ASSET_PATH, job.getFilePath());
		values.put(COLUMN_NAME_BYTES_SENT, 0);
		values.put(COLUMN_NAME_TOTAL_BYTES, job.getTotalBytes());
		values.put(COLUMN_NAME_STATUS, EUploadJobStatus.toInt(EUploadJobStatus.WAITING));
		values.put(COLUMN_NAME_ERROR_MESSAGE, job.getErrorMessage());

		// insertOrThrow raises an SQLException instead of returning -1, so a not null violation
		// reaches the caller as an exception rather than as a bad id.
		long newId = db.insertOrThrow(TABLE_NAME, null, values);
		
		// Returns a new object carrying the generated id and the forced WAITING and 0 values; the
		// job passed in is not changed, so callers must use the return value to learn the id.
		return new UploadJob(job.getUserLogin(), job.getAssetType(), job.getAssetId(), job.getFilePath(),
				EUploadJobStatus.WAITING, job.getErrorMessage(), 0, job.getTotalBytes(), newId);
	}
	
	// Returns the upload job found by id
	@Override
	public UploadJob getJob(long id) throws Exception {
		// Returns null when no row has this id, and never throws for a missing row; compare
		// getJobStatus, which does throw.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// Query the columns
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				COLUMN_NAME_USER_LOGIN, 
				COLUMN_NAME_ASSET_TYPE, 
				COLUMN_NAME_ASSET_ID, 
				COLUMN_NAME_ASSET_PATH,
				COLUMN_NAME_BYTES_SENT, 
				COLUMN_NAME_TOTAL_BYTES, 
				COLUMN_NAME_STATUS, 
				COLUMN_NAME_ERROR_MESSAGE }, 
			COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(id) },
			null, null, null, null);
		
		UploadJob foundJob = null;
		
		// If the cursor is valid
		if( cursor != null ) {
			try {
				// If the cursor is not empty
				if (cursor.moveToFirst()) {
					// Extract asset information
					String userLogin = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_LOGIN));
					int assetType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ASSET_TYPE));
					long assetId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ASSET_ID));
					String assetPath = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ASSET_PATH));
					int statusInt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
					String errorMessage = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ERROR_MESSAGE));
					long bytesSent = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_BYTES_SENT));
					long totalBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TOTAL_BYTES));

					// The id is taken from the argument because _id is not among the selected
					// columns; it equals the matched row's id by the where clause.
					foundJob = new UploadJob(userLogin, AssetType.fromInt(assetType), assetId, assetPath, 
											  EUploadJobStatus.fromInt(statusInt), errorMessage, bytesSent, totalBytes, id);
				}
			} finally {
				cursor.close();
			}
		}
		
		return foundJob;
	}
	
	// Returns the active upload jobs found by asset id
	@Override
	public ArrayList<UploadJob> getActiveJobsByAssetId(long assetId) throws Exception {
		// Active means any status other than DONE or REMOVED, so waiting, error and in-progress
		// jobs all count; an asset with no such job gives an empty list, never null.
		ArrayList<UploadJob> activeJobs = new ArrayList<UploadJob>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// Query the columns
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				COLUMN_NAME_ID,
				COLUMN_NAME_USER_LOGIN, 
				COLUMN_NAME_ASSET_TYPE, 
				COLUMN_NAME_ASSET_PATH,
				COLUMN_NAME_BYTES_SENT, 
				COLUMN_NAME_TOTAL_BYTES, 
				COLUMN_NAME_STATUS, 
				COLUMN_NAME_ERROR_MESSAGE }, 
			COLUMN_NAME_ASSET_ID + " = ? AND (" + COLUMN_NAME_STATUS + " <> ? AND " + COLUMN_NAME_STATUS + " <> ?)",
			new String[] { String.valueOf(assetId), String.valueOf(EUploadJobStatus.toInt(EUploadJobStatus.DONE)), 
						   String.valueOf(EUploadJobStatus.toInt(EUploadJobStatus.REMOVED)) },
			null, null, null, null);
		
		// If the cursor is valid
		if (cursor != null) {
			try {
				// If the cursor is not empty
				if (cursor.moveToFirst()) {
					do {
						// Extract asset information
						String userLogin = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_LOGIN));
						int assetType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ASSET_TYPE));
						String assetPath = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ASSET_PATH));
						int statusInt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
						String errorMessage = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ERROR_MESSAGE));
						long bytesSent = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_BYTES_SENT));
						long totalBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TOTAL_BYTES));
						long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
						
						// assetId comes from the argument, since the where clause fixes it and the
						// column is not selected.
						activeJobs.add(new UploadJob(userLogin, AssetType.fromInt(assetType), assetId, assetPath, 
								  EUploadJobStatus.fromInt(statusInt), errorMessage, bytesSent, totalBytes, id));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		
		return activeJobs;
	}
	
	// Returns the last upload job found by asset id
	@Override
	public UploadJob getLastJobByAssetId(long assetId) throws Exception {
		// Reads every row for this asset, in any status including DONE and REMOVED, and keeps
		// overwriting lastJob, so the result is the final row in SQLite's return order; no ORDER
		// BY is given. Returns null when the asset has no rows.
		UploadJob lastJob = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// Query the columns
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				COLUMN_NAME_ID,
				COLUMN_NAME_USER_LOGIN, 
				COLUMN_NAME_ASSET_TYPE, 
				COLUMN_NAME_ASSET_PATH,
				COLUMN_NAME_BYTES_SENT, 
				COLUMN_NAME_TOTAL_BYTES, 
				COLUMN_NAME_STATUS, 
				COLUMN_NAME_ERROR_MESSAGE }, 
			COLUMN_NAME_ASSET_ID + " = ?", new String[] { String.valueOf(assetId) },
			null, null, null, null);
		
		// If the cursor is valid
		if (cursor != null) {
			try {
				// If the cursor is not empty
				if (cursor.moveToFirst()) {
					do {
						// Extract asset information
						String userLogin = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_LOGIN));
						int assetType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ASSET_TYPE));
						String assetPath = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ASSET_PATH));
						int statusInt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
						String errorMessage = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ERROR_MESSAGE));
						long bytesSent = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_BYTES_SENT));
						long totalBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TOTAL_BYTES));
						long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
						
						lastJob = new UploadJob(userLogin, AssetType.fromInt(assetType), assetId, assetPath, 
								  EUploadJobStatus.fromInt(statusInt), errorMessage, bytesSent, totalBytes, id);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		
		return lastJob;
	}
	
	// Returns the status of the upload job found by id
	@Override
	public EUploadJobStatus getJobStatus(long id) throws Exception {
		// Unlike the other lookups, a missing job is treated as a failure: a null cursor or an
		// empty result both throw instead of returning a value.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// Query the columns
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				COLUMN_NAME_STATUS }, 
			COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(id) },
			null, null, null, null);
		
		// If the cursor is invalid
		if( cursor == null ) {
			throw new Exception("Cannot read job status.");
		}
		
		try {
			// If the cursor is empty
			if( cursor.moveToFirst() == false ) {
				// The cursor is still closed here, because this throw happens inside the try whose
				// finally closes it.
				throw new Exception("Cannot read job status.");
			}
			
			// Read the status
			int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
			
			// Return the status
			return EUploadJobStatus.fromInt(status);
		} finally {
			cursor.close();
		}
	}
	
	// Returns the first job that has waiting status
	@Override
	public UploadJob getUserWaitingJob(String userLogin) throws Exception {
		// Only the first matching row is read, even when the user has several waiting jobs, and no
		// ORDER BY decides which one that is; returns null when the user has none.
		UploadJob waitingJob = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// Query the columns
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				COLUMN_NAME_ID,
				COLUMN_NAME_ASSET_TYPE, 
				COLUMN_NAME_ASSET_ID, 
				COLUMN_NAME_ASSET_PATH,
				COLUMN_NAME_BYTES_SENT, 
				COLUMN_NAME_TOTAL_BYTES, 
				COLUMN_NAME_ERROR_MESSAGE }, 
			COLUMN_NAME_STATUS + " = ? and " + COLUMN_NAME_USER_LOGIN + " = ?",
			new String[] { String.valueOf(EUploadJobStatus.toInt(EUploadJobStatus.WAITING)), userLogin },
			null, null, null, null);
		
		// If the cursor is valid
		if (cursor != null) {
			try {
				// If the cursor is not empty
				if (cursor.moveToFirst()) {
					// Extract information
					int assetType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ASSET_TYPE));
					long assetId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ASSET_ID));
					String assetPath = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ASSET_PATH));
					String errorMessage = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ERROR_MESSAGE));
					long bytesSent = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_BYTES_SENT));
					long totalBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TOTAL_BYTES));
					long jobId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
					
					// Status is not selected because the where clause already limits rows to
					// WAITING, so it is set directly; userLogin likewise comes from the argument.
					waitingJob = new UploadJob(userLogin, AssetType.fromInt(assetType), assetId, assetPath, 
											  EUploadJobStatus.WAITING, errorMessage, bytesSent, totalBytes, jobId);
				}
			} finally {
				cursor.close();
			}
		}
		
		return waitingJob;
	}
	
	// Returns the number of active jobs of the user
	@Override
	public int getActiveJobCount(String userLogin) throws Exception {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// queryNumEntries counts the rows matching the selection without building a cursor here.
		// Example: a user with one WAITING, one DONE and one ERROR_FILE job gets 2, since only
		// DONE and REMOVED are excluded.
		long jobCount = DatabaseUtils.queryNumEntries(db, TABLE_NAME, COLUMN_NAME_USER_LOGIN + " = ? AND (" + COLUMN_NAME_STATUS + " <> ? AND " + COLUMN_NAME_STATUS + " <> ?)",
				new String[] { userLogin, String.valueOf(EUploadJobStatus.toInt(EUploadJobStatus.DONE)), String.valueOf(EUploadJobStatus.toInt(EUploadJobStatus.REMOVED)) });
		
		// The long count is cast to int; a count above Integer.MAX_VALUE would wrap.
		return (int)jobCount;
	}
	
	// Returns the number of error jobs of the user
	@Override
	public int getErrorJobCount(String userLogin) throws Exception {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// Counts only the two error statuses. Example: a user with one ERROR_FILE, one
		// ERROR_CONNECTION and one WAITING job gets 2.
		long jobCount = DatabaseUtils.queryNumEntries(db, TABLE_NAME, COLUMN_NAME_USER_LOGIN + " = ? AND " +
				"(" + COLUMN_NAME_STATUS + " = ? OR " + COLUMN_NAME_STATUS + " = ?)",
				new String[] { userLogin, String.valueOf(EUploadJobStatus.toInt(EUploadJobStatus.ERROR_FILE)), String.valueOf(EUploadJobStatus.toInt(EUploadJobStatus.ERROR_CONNECTION)) });
		
		return (int)jobCount;
	}
	
	// Returns all active jobs
	@Override
	public ArrayList<UploadJob> getAllActiveJobs(String userLogin) throws Exception {
		// Uses the same active filter as getActiveJobCount, so the list size matches that count
		// when nothing changes the table in between; returns an empty list, never null, when
		// nothing matches.
		ArrayList<UploadJob> allJobs = new ArrayList<UploadJob>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// Query the columns
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				COLUMN_NAME_ID,
				COLUMN_NAME_ASSET_TYPE, 
				COLUMN_NAME_ASSET_ID, 
				COLUMN_NAME_ASSET_PATH,
				COLUMN_NAME_BYTES_SENT, 
				COLUMN_NAME_TOTAL_BYTES, 
				COLUMN_NAME_STATUS, 
				COLUMN_NAME_ERROR_MESSAGE }, 
			COLUMN_NAME_USER_LOGIN + " = ? AND (" + COLUMN_NAME_STATUS + " <> ? AND " + COLUMN_NAME_STATUS + " <> ?)",
			new String[] { userLogin, String.valueOf(EUploadJobStatus.toInt(EUploadJobStatus.DONE)), String.valueOf(EUploadJobStatus.toInt(EUploadJobStatus.REMOVED)) },
			null, null, null, null);
		
		// If the cursor is valid
		if (cursor != null) {
			try {
				// If the cursor is not empty
				if (cursor.moveToFirst()) {
					do {
						// Extract asset information
						int assetType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ASSET_TYPE));
						long assetId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ASSET_ID));
						String assetPath = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ASSET_PATH));
						int statusInt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
						String errorMessage = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ERROR_MESSAGE));
						long bytesSent = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_BYTES_SENT));
						long totalBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TOTAL_BYTES));
						long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
						
						allJobs.add(new UploadJob(userLogin, AssetType.fromInt(assetType), assetId, assetPath, 
								  EUploadJobStatus.fromInt(statusInt), errorMessage, bytesSent, totalBytes, id));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		
		return allJobs;
	}
	
	// Updates an existing job based on the job id
	@Override
	public void updateJob(UploadJob job) throws Exception {
		// Writes every column except UserLogin and _id from the job; the login can only be changed
		// through updateJobUserLogin.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Create a container for the data
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ASSET_TYPE, AssetType.toInt(job.getAssetType()));
		values.put(COLUMN_NAME_ASSET_ID, job.getAssetId());
		values.put(COLUMN_NAME_ASSET_PATH, job.getFilePath());
		values.put(COLUMN_NAME_BYTES_SENT, job.getBytesSent());
		values.put(COLUMN_NAME_TOTAL_BYTES, job.getTotalBytes());
		values.put(COLUMN_NAME_STATUS, EUploadJobStatus.toInt(job.getStatus()));
		values.put(COLUMN_NAME_ERROR_MESSAGE, job.getErrorMessage());
		
		String whereClauses = COLUMN_NAME_ID + "= ?";

		// An id that matches no row changes nothing and raises no error, because the returned row
		// count is discarded.
		db.update(
			TABLE_NAME, 
			values, 
			whereClauses, 
			new String[] { String.valueOf(job.getId()) } );
	}
	
	// Updates the job bytes sent with the given job id
	@Override
	public void updateJobProgress(long jobId, long bytesSent) throws Exception {
		// Touches only BytesSent, so it can be called often during an upload without overwriting
		// the status or the error message; an unknown id is silently ignored.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Create a container for the data
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_BYTES_SENT, bytesSent);
		
		String whereClause = COLUMN_NAME_ID + "= ?";
		
		db.update(
			TABLE_NAME, 
			values, 
			whereClause, 
			new String[] { String.valueOf(jobId) } );
	}
	
	// Updates the job user login with the given job id
	@Override
	public void updateJobUserLogin(long jobId, String userLogin) throws Exception {
		// Changes only the owner of one job; the user-scoped queries will then count and list the
		// job under the new login.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Create a container for the data
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_USER_LOGIN, userLogin);
		
		String whereClause = COLUMN_NAME_ID + "= ?";
		
		db.update(
			TABLE_NAME, 
			values, 
			whereClause, 
			new String[] { String.valueOf(jobId) } );
	}
	
	// Updates the job status with the given job id
	@Override
	public void updateJobStatus(long jobId, EUploadJobStatus status, String errorMessage) throws Exception {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Create a container for the data
		ContentValues values = new ContentValues();
		// Status and error message are always written together, so passing a null message clears
		// any earlier error text for that job.
		values.put(COLUMN_NAME_STATUS, EUploadJobStatus.toInt(status));
		values.put(COLUMN_NAME_ERROR_MESSAGE, errorMessage);
		
		String whereClause = COLUMN_NAME_ID + "= ?";
		
		db.update(
			TABLE_NAME, 
			values, 
			whereClause, 
			new String[] { String.valueOf(jobId) } );
	}
	
	// Updates the job status for all jobs with the given old status
	@Override
	public void updateJobsWithStatus(EUploadJobStatus oldStatus, EUploadJobStatus newStatus) throws Exception {
		// Applies to every row with oldStatus across all users, not to one job; when oldStatus
		// equals newStatus the rows keep their status.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Create a container for the data
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_STATUS, EUploadJobStatus.toInt(newStatus));
		
		String whereClause = COLUMN_NAME_STATUS + "= ?";
		
		db.update(
			TABLE_NAME, 
			values, 
			whereClause, 
			new String[] { String.valueOf(EUploadJobStatus.toInt(oldStatus)) } );
	}
	
	// Removes the row from table with the given id
	@Override
	public void removeJob(long jobId) throws Exception {
		// Deletes the row outright rather than marking it REMOVED; a later getJob for this id
		// returns null, and getJobStatus throws.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String whereClause = COLUMN_NAME_ID + "= ?";

		db.delete(TABLE_NAME, whereClause, new String[] { String.valueOf(jobId) });
	}
	
	// Removes all jobs with the given status
	@Override
	public void removeJobsWithStatus(EUploadJobStatus status) throws Exception {
		// Deletes every job with this status for all users at once; a status that no row has
		// leaves the table unchanged.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String whereClause = COLUMN_NAME_STATUS + "= ?";

		db.delete(TABLE_NAME, whereClause, new String[] { String.valueOf(EUploadJobStatus.toInt(status)) });
	}
}
