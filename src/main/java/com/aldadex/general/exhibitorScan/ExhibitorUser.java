package com.aldadex.general.exhibitorScan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The exhibitor logged in to the scanner, made from the JSON answer of the login servlet and
 * stored as that JSON (toString) under ACTIVE_EXHIBITOR_USER.
 */
public class ExhibitorUser {

    private int id;
    private String username;
    private String company;

    /**
     * "username" is required; "id" (-1 when missing) and "company" ("" when missing) are optional.
     */
    public ExhibitorUser(JSONObject json) throws JSONException {
        this.username = json.getString("username");
        this.id = json.optInt("id", -1);
        this.company = json.optString("company", "");
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getCompany() {
        return company;
    }

    /**
     * The same keys the constructor reads.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("username", username);
            json.put("company", company);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The JSON text, as it is stored.
     */
    @Override
    public String toString() {
        return toJSON().toString();
    }
}
