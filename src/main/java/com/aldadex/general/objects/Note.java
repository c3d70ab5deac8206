package com.aldadex.general.objects;

import java.io.Serializable;

/**
 * A user's note on a person (type PERSON, id = NameObject id) or a session (type ABSTRACT, id =
 * PdfObject id), kept by Global in notes.txt.
 */
public class Note implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String PERSON = "person";
    public static final String ABSTRACT = "abstract";

    private int id;
    private String type;
    private String title;
    private String text;

    /**
     * title is what a notes list shows for the note (the person's or session's name).
     */
    public Note(int id, String type, String title, String text) {
        this.id = id;
        this.type = type;
        this.title = title == null ? "" : title;
        this.text = text == null ? "" : text;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public boolean isFor(int id, String type) {
        return this.id == id && this.type.equals(type);
    }
}
