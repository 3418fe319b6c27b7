package com.lanbelor.json;

/**
 * A JSON object parsed from text.
 */
public class JSONObject extends org.json.JSONObject
{
	public JSONObject(String source)
	{
		super(source);
	}

	/**
	 * The value of the key; an absent key gives null, or an org.json.JSONException if it is
	 * mandatory.
	 */
	public Object get(String key, boolean mandatory)
	{
		if (mandatory)
		{
			return get(key);
		}
		return opt(key);
	}
}
