package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's graph object (see com.facebook.Request). */
public interface GraphObject {
	JSONObject getInnerJSONObject();
}
