package com.syvoria.metlifeinfinitycore.common.interfaces;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The object can serialize and deserialize objects to JSON string.
 * The JSON string may contain multiple levels of objects nested.
 */
public interface IJsonConversion {

    /**
     * Serialize generic object into JSON string.
     * The complex objects are serialized recursively.
     *
     * @param item instance of object to be serialized
     * @param <T>  generic type of object;
     * @return     JSON string representing the object
     */
    <T> String serialize(T item);

    /**
     * Deserialize JSON string to generic object.
     * The nested objects are deserialized recursively.
     *
     * @param jsonString  JSON string to be deserialized
     * @param reference   TypeReference of the instance of object
     * @param <T>         generic type of object;
     * @return            the deserialized object
     */
    <T> T deserialize(String jsonString, TypeReference<T> reference) throws Exception;

    /**
     * Deserialize JSON string to generic object.
     * The nested objects are deserialized recursively.
     *
     * @param jsonString  JSON string to be deserialized
     * @param <T>         generic type of object;
     * @return            the deserialized object
     */
    <T> T deserialize(String jsonString);
}
