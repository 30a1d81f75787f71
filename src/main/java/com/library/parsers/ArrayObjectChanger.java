/*
 * Gson deserializer that turns a JSON array, or a lone JSON object, into a list of BusinessObject,
 * deserializing each element through the context; JSON primitives, JSON null and a Java null all
 * give null instead of a list.
 */
package com.library.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.library.basemodels.BusinessObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArrayObjectChanger implements JsonDeserializer<List<BusinessObject>>
{

	@Override
	public List<BusinessObject> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		List<BusinessObject> list = new ArrayList<BusinessObject>();
		if (json != null)
		{
			if (json.isJsonArray())
			{
				JsonArray jArray = json.getAsJsonArray();
				for (JsonElement jElem : jArray)
				{
					list.add((BusinessObject) context.deserialize(jElem, BusinessObject.class));
				}
			}
			else if (json.isJsonObject())
			{
				// A single object is wrapped in a one-element list, so callers get a list whether
				// the field held one item or many.
				list.add((BusinessObject) context.deserialize(json, BusinessObject.class));
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
		return list;

	}
}
