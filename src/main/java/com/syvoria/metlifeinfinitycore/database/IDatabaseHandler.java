/*
 * Gives access to the upload job table and the image table.
 */
package com.syvoria.metlifeinfinitycore.database;

public interface IDatabaseHandler  {
	public IUploadJobTable getUploadJobTable();
	public IImageTable getImageTable();
}
