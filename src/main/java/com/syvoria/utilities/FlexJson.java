/*
 * Converts between JSON and objects with two libraries. Flexjson handles untyped deserialize and
 * deep serialize, while a Jackson ObjectMapper deserializes into a TypeReference.
 */
package com.syvoria.utilities;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syvoria.metlifeinfinitycore.common.interfaces.IJsonConversion;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

public class FlexJson implements IJsonConversion {

    ObjectMapper mObjectMapper;

    public FlexJson(){
        mObjectMapper = new ObjectMapper();

        // Unknown fields are skipped instead of failing, so {"id":1,"extra":2} still reads into a
        // type that has only id.
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public <T> T deserialize(String jsonData) {

        JSONDeserializer<T> json = new JSONDeserializer<T>();
        return json.deserialize(jsonData);
    }

    @Override
    public <T> String serialize(T input) {

        JSONSerializer json = new JSONSerializer();
        // Deep mode also writes nested collections and objects.
        return json.deepSerialize(input);
    }

    @Override
    public <T> T deserialize(String jsonData, TypeReference<T> typeReference) throws Exception {
        return mObjectMapper.readValue(jsonData, typeReference);
    }
}
