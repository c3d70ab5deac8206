/*
 * Holds one question read from a plist dictionary through PlistObject's helpers. The answers keep
 * their plist order, and correctAnswer is the index into that order.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;

/**
 * One self-test question (self-test plist entry): id, question, answers (texts) and the index of
 * the correct answer.
 */
public class CMESelfTest extends PlistObject {

    private int id;
    private String question;
    private ArrayList<String> answers;
    private int correctAnswer;

    public CMESelfTest(NSDictionary dic) {
        id = getIntegerFromDic("id", dic);
        question = getStringFromDic("question", dic);
        answers = new ArrayList<String>();
        // Each answer entry is kept as its toString text, whatever its plist type, in the array's
        // order.
        for (NSObject o : getArrayFromDic("answers", dic))
            answers.add(o.toString());
        // Unlike the counts in the other CME entries, this index is taken as read, with no
        // clamping.
        correctAnswer = getIntegerFromDic("correctAnswer", dic);
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }
}
