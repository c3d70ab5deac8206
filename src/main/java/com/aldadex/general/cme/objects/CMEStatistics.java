/*
 * Holds the answer counts of one self test read from a plist dictionary through PlistObject's
 * helpers; all values are set in the constructor.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * Answer statistics of one CME self test (cme_statistics.plist entry): selfTestId, participants
 * and correctAnswers.
 */
public class CMEStatistics extends PlistObject {

    private int selfTestId;
    private int participants;
    private int correctAnswers;

    public CMEStatistics(NSDictionary dic) {
        selfTestId = getIntegerFromDic("selfTestId", dic);
        // Negative counts are clamped to 0, so -1 becomes 0.
        participants = Math.max(0, getIntegerFromDic("participants", dic));
        // Each count is clamped on its own, so the correct answers are not bounded by the
        // participants.
        correctAnswers = Math.max(0, getIntegerFromDic("correctAnswers", dic));
    }

    public int getSelfTestId() {
        return selfTestId;
    }

    public int getParticipants() {
        return participants;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }
}
