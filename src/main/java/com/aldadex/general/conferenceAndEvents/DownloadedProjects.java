package com.aldadex.general.conferenceAndEvents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.splashScreen.SplashScreen;

import java.util.ArrayList;

/**
 * Lists the projects downloaded under the root project. A tap opens that project as the inner
 * project: the splash loads its data and opens the home screen (extras, e.g. a push opened from
 * a notification, are passed on); back from there returns to this list.
 */
public class DownloadedProjects extends AppCompatActivity {

    private static final String TAG = "DownloadedProjects";

    private Global appState;
    private ListView listView;
    private ArrayList<Project> projects = new ArrayList<Project>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloaded_projects);

        appState = (Global) getApplicationContext();
        getSupportActionBar().setTitle(R.string.downloaded_projects_title);

        listView = (ListView) findViewById(R.id.downloaded_projects_list);
        listView.setEmptyView(findViewById(R.id.downloaded_projects_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openProject(projects.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        projects = new ArrayList<Project>(appState.getDownloadedProjectsList(appState.getRootProjectName()));
        ArrayList<String> names = new ArrayList<String>();
        for (Project project : projects) {
            names.add(project.getName());
        }
        LogHelper.debug(TAG, "onResume, projects: " + names);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void openProject(Project project) {
        LogHelper.debug(TAG, "openProject: " + project.getName());
        appState.resetAllFields();
        appState.setInnerProject(project);

        Intent intent = new Intent(this, SplashScreen.class);
        intent.putExtras(getIntent());
        // a push opened from a notification is passed on once
        getIntent().replaceExtras(new Bundle());
        intent.putExtra(SplashScreen.EXTRA_PROJECT_NAME, project.getName());
        startActivity(intent);
    }
}
