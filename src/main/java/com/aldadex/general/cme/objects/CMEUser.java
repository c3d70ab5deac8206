package com.aldadex.general.cme.objects;

import java.util.Date;

/**
 * A signed-in CME (continuing medical education) user, filled by Gson from the login answer
 * (dates "yyyy-MM-dd").
 */
public class CMEUser {

    private int id;
    private String username;
    private String firstName;
    private String lastName;
    private String email;
    private Date registered;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public Date getRegistered() {
        return registered;
    }
}
