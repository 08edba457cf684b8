/*
 * Contract for building a User from a JSON reply plus a caller-supplied name.
 */
package com.seldelix.answer.dao;

import com.seldelix.answer.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public interface UserDao {
    User getUserFromJson(JSONObject jsobj, String u_Name) throws JSONException;
}
