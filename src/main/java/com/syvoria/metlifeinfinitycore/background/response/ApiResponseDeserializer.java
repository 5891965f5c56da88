/*
 * Response base whose Data is typed by TEntity, which subclasses convert to TDeserializedEntity.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public abstract class ApiResponseDeserializer<TEntity, TDeserializedEntity> extends ApiResponseBase {
	public TEntity Data;
	
	public abstract TDeserializedEntity getDeserializedData();
}
