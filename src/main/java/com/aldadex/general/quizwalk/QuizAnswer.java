package com.aldadex.general.quizwalk;

import java.io.Serializable;

/**
 * A visitor's quiz-walk answer for one exhibitor: the exhibitor's id and title, and the answer.
 */
public class QuizAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";
    private String title = "";
    private String answer = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? "" : id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer == null ? "" : answer;
    }
}
