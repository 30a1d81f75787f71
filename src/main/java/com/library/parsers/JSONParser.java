package com.library.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.library.basemodels.BusinessObject;

import java.util.List;

/**
 * Parses a feed's JSON into the given model class with Gson.
 */
public class JSONParser {

	private static final Gson mGson = new GsonBuilder()
			.registerTypeAdapter(new TypeToken<List<BusinessObject>>() {
			}.getType(), new ArrayObjectChanger()).create();

	/**
	 * Returns null for empty or unparsable input.
	 */
	public static BusinessObject getBusinessObject(String json, Class<?> modelClass) {
		try {
			return (BusinessObject) mGson.fromJson(json, modelClass);
		} catch (Exception e) {
			return null;
		}
	}

}
