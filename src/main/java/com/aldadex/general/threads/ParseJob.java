/*
 * Job-queue task that parses one plist file for a given project by passing it, with the Global
 * instance, to PlistHelper.parseFile when the queue runs it; it reports no result to the caller.
 */
package com.aldadex.general.threads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.plist.PlistHelper;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class ParseJob extends Job {

	private static final String TAG = "ParseJob";
	
	private String filename;
	private String projectname;
	private Global appState;
	
	public ParseJob(String filename, String projectName, Global application) {
        // Priority 20, above the 10 of download jobs, and no network requirement; the project tag
        // groups it with that project's other jobs.
        super(new Params(20).addTags(projectName));

        this.filename = filename;
        this.projectname = projectName;
        this.appState = application;
	}

	protected ParseJob(Params params) {
		super(params);
		
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		LogHelper.debug(TAG, "Parse job run: " + filename);

        PlistHelper.parseFile(filename, filename, projectname, appState);
        LogHelper.debug(TAG, "Parse job run completed: " + filename);
	}

	@Override
	protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
		
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
		return null;
	}

}
