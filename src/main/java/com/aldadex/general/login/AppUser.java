package com.aldadex.general.login;

import com.aldadex.general.projects.Project;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A signed-in user of the client app and the project the login gave (JSON keys username,
 * project, as the login answer and the stored ACTIVE_APP_USER carry them).
 */
public class AppUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private Project project;

    public AppUser(String username, Project project) {
        this.username = username == null ? "" : username;
        this.project = project;
    }

    public AppUser(JSONObject json) throws JSONException {
        this(json.getString("username"), json.optString("project").length() > 0 ? new Project(json.optString("project"), "") : null);
    }

    public String getUsername() {
        return username;
    }

    /**
     * null when the user has no project.
     */
    public Project getProject() {
        return project;
    }

    /**
     * The project's name, "" when none.
     */
    public String getProjectStr() {
        return project == null ? "" : project.getName();
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("project", getProjectStr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
