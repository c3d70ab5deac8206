package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.NameObject;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

/**
 * A presenter of CME sessions (cme_presenters.plist entry): a person with the keys of NameObject
 * plus the ids of the sessions presented ("sessions").
 */
public class CMEPresenter extends NameObject {

    private static final long serialVersionUID = 1L;

    private int[] sessionIds;

    public CMEPresenter(NSDictionary dic) {
        super(dic);
        NSObject[] sessions = getArrayFromDic("sessions", dic);
        sessionIds = new int[sessions.length];
        for (int i = 0; i < sessions.length; i++) {
            sessionIds[i] = sessions[i] instanceof NSNumber ? ((NSNumber) sessions[i]).intValue() : -1;
        }
    }

    public int[] getSessionIds() {
        return sessionIds;
    }
}
