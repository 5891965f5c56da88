/*
 * Guice singleton that hands out one upload job table and one image table. Both tables are built
 * once from the same injected open helper, so they share one database file and one connection
 * helper.
 */
package com.syvoria.metlifeinfinitycore.database.sqlite;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvoria.metlifeinfinitycore.database.IDatabaseHandler;
import com.syvoria.metlifeinfinitycore.database.IImageTable;
import com.syvoria.metlifeinfinitycore.database.IUploadJobTable;

@Singleton
public class MetLifeDatabase implements IDatabaseHandler {
	private UploadJobTable mUploadJobTable;
	private ImageTable mImageTable;
	
	@Inject
	public MetLifeDatabase(final MetLifeOpenHelper metLifeOpenHelper){
		mUploadJobTable = new UploadJobTable(metLifeOpenHelper);
		mImageTable = new ImageTable(metLifeOpenHelper);
	}
	
	@Override
	public IUploadJobTable getUploadJobTable() {
		return mUploadJobTable;
	}

	@Override
	public IImageTable getImageTable() {
		return mImageTable;
	}
}
