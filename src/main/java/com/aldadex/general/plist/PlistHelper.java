/*
 * Loads property-list data files for a project and passes the parsed results to the shared Global
 * object. Each entry point first looks for a stored file and otherwise falls back to a bundled raw
 * resource, then builds a PListHandler over that File or InputStream and calls one of its parse
 * methods. parseFile picks the parse method by the prefix of pathPrefix. It stores a result only
 * when projectName equals Global's current project name, though the CME branches store regardless.
 * For many kinds it queues a fresh download when parsing returns null. The four parse*List methods
 * return their parsed lists to the caller instead of storing them.
 */
package com.aldadex.general.plist;

import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds only static helpers and a constant log tag, so no state is kept between calls.
 */
public class PlistHelper {

	private static final String TAG	= "PlistHelper";	
	
	/**
	 * Resolves filename to a stored file or a raw resource id, parses it if the name contains
	 * ".plist", and routes the result to Global according to pathPrefix; nothing is returned, and
	 * every skip or failure ends silently apart from logging and the queued re-downloads below.
	 */
	public static void parseFile(String filename, String pathPrefix, String projectName, Global global)
	{
		LogHelper.debug(TAG, "parseFile, filename: " + filename + ", type: " + pathPrefix);
		// id stays 0 unless a raw resource is chosen and f stays null unless a stored file is
		// found; the parser below uses f when it exists and id otherwise.
		int id = 0;
		File f = null;
		// "_iOS_" files are never parsed. "_android_" files are parsed only when the name contains
		// "_v" plus the current version code and no further digit, e.g. with version 12
		// "menu_android_v12.plist" is parsed and "menu_android_v11.plist" and, with version 1,
		// "menu_android_v12.plist" are skipped.
		if (filename.contains("_iOS_")) {
			LogHelper.debug(TAG, "parseFile, filename - : " + filename + ", type: " + pathPrefix);
			LogHelper.debug(TAG, "parseFile, filename - Skipping file due to iOS specific");
			return;
		} else if (filename.contains("_android_") && !filename.matches(".*_v" + global.getVersionCode() + "(?!\\d).*")) {
			LogHelper.debug(TAG, "parseFile, filename - : " + filename + ", type: " + pathPrefix);
			LogHelper.debug(TAG, "parseFile, filename - Skipping file due to android specific but not correct version. Current version is: " + global.getVersionCode());
			return;
		}
		// Settings are looked up with getFile alone, without the app-version or language lookup
		// used for every other kind, and a missing raw resource ends the call.
		if (pathPrefix.startsWith("settings")) {
			f = global.getFile(filename,projectName);
			// Fall back to the bundled raw resource when no stored file is available
			if (f==null || !f.exists())	{
				id = global.getResourceIDFromRaw(filename);
				if (id==0) {
					return;
				}
			}
		}else{
			// Either a raw resource id (Integer) or a stored File
			Object o = global.getFileOrRawWithAppVersionAndOrLanguage(filename,projectName);
			if (o instanceof Integer) {
				id = (Integer) o;
			}else {
				f = (File) o;
				if (f == null || !f.exists()) {
					return;
				}
			}
		}
		
		
		if (f!=null)
			LogHelper.debug(TAG, "parseFile, path: " + f.getAbsolutePath() + ", type: " + pathPrefix);
		
		// Only support plists now
		
		if (filename.contains(".plist")) {
			// Asks the VM for a garbage collection before the parser is built; the VM may ignore
			// the request.
			System.gc();
			if (f!=null)
				LogHelper.debug(TAG, "parseFile, f.exists(): " + f.exists());
			PListHandler parser = null;
			// A stored file takes precedence over the raw resource id when both are available.
			if (f!=null && f.exists())
			{
				LogHelper.debug(TAG, "parseFile, file: ");
				parser = new PListHandler(f, global);
			} else if (id != 0) {
				InputStream is = global.getResources().openRawResource(id);
				parser = new PListHandler(is, global);
			}
			
			// Branches are tested by startsWith in this order and only the first match runs, so a
			// pathPrefix such as "config_extra" is handled as "config"; a prefix matching none
			// parses nothing.
			if (pathPrefix.startsWith("splash")) {
				parser.parseSplashConfigList(projectName);
			}
			
			else if (pathPrefix.startsWith("settings")) {
				LogHelper.debug(TAG, "appState.getProjectName(): " + global.getProjectName() + ", projectName: " + projectName);
				SettingsList settingsList = parser.parseSettings(projectName);
				LogHelper.debug(TAG, "settingsList: " + settingsList + ", appState.getProjectName(): " + global.getProjectName() + ", projectName: " + projectName);
				// Results for a project other than the current one are dropped here, as below. Unlike
				// most branches below, a failed parse queues no re-download.
				if (settingsList != null && global.getProjectName().equals(projectName))
					global.setSettingsList(settingsList);
			}
			
			else if (pathPrefix.startsWith("config")) {
				ConfigList configList = parser.parseConfig(projectName);
				if (configList != null && global.getProjectName().equals(projectName))
					global.setConfigList(configList);
			}
			
			else if (pathPrefix.startsWith("scheme")) {
				// The scheme result is not stored here; a non-null result for the current project
				// only triggers the schedule favourites check, and a null result queues no
				// download.
				if (parser.parseSchemeList(projectName) != null && global.getProjectName().equals(projectName)) {
					global.checkScheduleFavorites(projectName);
				}
			}
			
			else if (pathPrefix.startsWith("name_objects")) {
				HashMap<Integer, NameObject> nameObjectsMap = parser.parseNameObjectsList(projectName);
				if (nameObjectsMap != null && global.getProjectName().equals(projectName))
					global.setNameObjectsMap(nameObjectsMap);
			}
			
			else if (pathPrefix.startsWith("projects")) {
				ArrayList<Project> projectsList = parser.parseProjectList();
				// If parsing fails, the file is queued for download again; a result for another project
				// is dropped.
				if (projectsList != null && global.getProjectName().equals(projectName)) {
					global.setProjectsList(projectsList);
					// Entries in the root project's downloaded list that equal a newly parsed
					// project are replaced in place with the new object. For example, downloaded
					// [A, B] with parsed [B', C], where B' equals B, becomes [A, B']. New projects
					// are not added and others are left unchanged.
					ArrayList<Project> downloadedProjects = global.getDownloadedProjectsList(global.getRootProjectName());
					for (Project project : projectsList) {
						int index = downloadedProjects.indexOf(project);
						if (index >= 0)
							downloadedProjects.set(index, project);
					}
				} else if (projectsList == null) {
					// The download path is the file name with a leading slash, e.g.
					// "projects.plist" becomes "/projects.plist", and the same pattern is used in
					// each re-download below.
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				}
			}
			
			else if (pathPrefix.startsWith("map_config")) {
				ArrayList<MapObject> mapList = parser.parseMapList(projectName);
				if (mapList != null && global.getProjectName().equals(projectName))
					global.setMapList(mapList);
				else if (mapList == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
			}
			
			else if (pathPrefix.startsWith("map_info")) {
				ArrayList<MapRoomObject> mapRoomsList = parser.parseMapRoomList();
				if (mapRoomsList != null && global.getProjectName().equals(projectName))
					global.setMapRoomList(mapRoomsList);
				else if (mapRoomsList == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
			}
			
			else if (pathPrefix.startsWith("exhibitors")) {
				ArrayList<ExhibitorObject> exhibitorList = parser.parseExhibitorList(projectName);
				// A null list is re-downloaded whatever project it belongs to, while a non-null
				// list for another project is dropped.
				if (exhibitorList == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName)) {
					global.setExhibitorList(exhibitorList);
					// The favourites check runs only after the new exhibitor list has been handed
					// to Global.
					global.checkExhibitorFavorites(projectName);
				}

			}
			
			
			
			else if (pathPrefix.startsWith("about")) {
				ArrayList<ExhibitorObject> aboutInfoList = parser.parseAboutInfoList(projectName);
				if (aboutInfoList == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName))
					global.setAboutInfoList(aboutInfoList, projectName);
			}
			
			else if (pathPrefix.startsWith("home_config")) {
				HomeConfig homeConfig = parser.parseHomeConfigList(projectName);
				LogHelper.debug(TAG, "parsed home_config: " + homeConfig);
				if (homeConfig == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName))
					global.setHomeConfig(homeConfig);
			}
			
			else if (pathPrefix.startsWith("sliding_menu")) {
				SlideMenuConfig slideMenuConfig = parser.parseSlideMenuConfigList(projectName);
				LogHelper.debug(TAG, "parsed sliding_menu: " + slideMenuConfig);
				if (slideMenuConfig == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName))
					global.setSlideMenuConfig(slideMenuConfig);
			}
			
			else if (pathPrefix.startsWith("form")) {
				ArrayList<FormSectionObject> list = parser.parseFormList(projectName);
				if (list == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName))
					global.setFormList(list);
			}
			
			else if (pathPrefix.startsWith("my_event_config")) {
				ArrayList<MyEventObject> list = parser.parseMyEventList();
				if (list == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName))
					global.setMyEventList(list);
			}
			
			else if (pathPrefix.startsWith("unconference")) {
				HashMap<String, Integer> unconferencesMap = parser.parseUnconferenceList();
				if (unconferencesMap == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName))
					global.setUnconferenceMap(unconferencesMap);
			}
			
			else if (pathPrefix.startsWith("people")) {
				ArrayList<NameObject> list = parser.parseAttendersList();
				if (list == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName))
					global.setAttendersList(filename, list);
			}
			
			else if (pathPrefix.startsWith("exhibitor_quiz_company_ids")) {
				HashSet<String> companyIds = parser.parseExhibitorQuizCompanyIDs();
				if (companyIds == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName))
					global.setExhibitorQuizCompanyIds(companyIds);
			}
			
			else if (pathPrefix.startsWith("downloadable_files")) {
				ArrayList<DownloadableFile> downloadableFilesList = parser.parseDownloadableFiles();
				if (downloadableFilesList == null)
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				else if (global.getProjectName().equals(projectName))
					global.downloadFiles(downloadableFilesList, projectName);
			}
			
			else if (pathPrefix.startsWith("localized_strings")) {
				HashMap<String, String> localizationMap = parser.parseLocalizableStrings();
				// Like settings and config, a failed parse of localized strings queues no
				// re-download.
				if (localizationMap != null && global.getProjectName().equals(projectName))
					global.setLocalizationMap(localizationMap);
			}
			
			else if (pathPrefix.startsWith("cme_projects")) {
				ArrayList<CMEProject> list = parser.parseCMEProjectsList();
				// The CME branches do not compare projectName with the current project, so a
				// successful parse is always stored.
				if (list != null) {
					global.setCMEProjectsList(list);
				} else {
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				}
			}
			
			else if (pathPrefix.startsWith("cme_presenters")) {
				ArrayList<CMEPresenter> list = parser.parseCMEPresentersList();
				if (list != null) {
					global.setCMEPresentersList(list);
				} else {
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				}
			}
			
			else if (pathPrefix.startsWith("cme_statistics")) {
				ArrayList<CMEStatistics> statisticsList = parser.parseCMEStatisticsList();
				if (statisticsList != null) {
					// Statistics are keyed by self-test id. If two entries share id 7, the later
					// one in the list replaces the earlier one in the map.
					HashMap<Integer, CMEStatistics> statisticsMap = new HashMap<Integer, CMEStatistics>();
					for (CMEStatistics statistics : statisticsList) {
						statisticsMap.put(statistics.getSelfTestId(), statistics);
					}
					global.setCMEStatisticsMap(statisticsMap);
				} else {
					global.addDownloadJob("/" + filename, projectName, true, null, null);
				}
			}
		}
	}
	
	/**
	 * Parses an about list, trying the version- or language-specific stored file first. The raw
	 * fallback uses only the text after the last "/", e.g. "about/about_en.plist" gives
	 * "about_en.plist", and a name without "/" is used whole. It returns an empty list, not null,
	 * when no resource exists.
	 */
	public static ArrayList<ExhibitorObject> parseAboutList(String aboutFileName, String projectName, Global global)
	{
		LogHelper.debug(TAG, "parseAboutList() - fileName: " + aboutFileName);
		PListHandler parser = null;

		File aboutFile = global.getFileWithAppVersionAndOrLanguage(aboutFileName, projectName);
		if(aboutFile.exists()){
			parser = new PListHandler(aboutFile, global);
		}
		else{
			int id = global.getResourceIDFromRawWithAppVersionAndOrLanguage(aboutFileName.substring(aboutFileName.lastIndexOf("/")+1));
			LogHelper.debug(TAG, "parseAboutList() - Raw id: " + id);
			if (id == 0)
				return new ArrayList<ExhibitorObject>();
			InputStream is = global.getResources().openRawResource(id);
			parser = new PListHandler(is, global);
		}
		
		// Whatever parseAboutInfoList returns, including null, is passed back unchanged.
		return parser.parseAboutInfoList(projectName);
	}
	
	/**
	 * Looks for the self-test file directly under the project's storage path under its exact name,
	 * with no version or language variant, then falls back to a raw resource of the same name. It
	 * returns null when neither exists.
	 */
	public static ArrayList<CMESelfTest> parseSelfTestList(String selfTestFileName, String projectName, Global global)
	{
		LogHelper.debug(TAG, "parseSelfTestList(), fileName: " + selfTestFileName);
		PListHandler parser = null;

		File selfTestFile = new File(global.getStoragePath(projectName), selfTestFileName);
		if(selfTestFile.exists()){
			parser = new PListHandler(selfTestFile, global);
		}
		
		else{
			int id = global.getResourceIDFromRaw(selfTestFileName);
			LogHelper.debug(TAG, "id: " + id);
			if (id == 0)
				return null;
			InputStream is = global.getResources().openRawResource(id);
			parser = new PListHandler(is, global);
		}
		
		return parser.parseCMESelfTestList();
	}
	
	/**
	 * Uses the same storage-then-raw lookup as parseSelfTestList for diagnose data and returns
	 * null when neither source exists.
	 */
	public static ArrayList<Diagnose> parseDiagnoseList(String diagnoseFileName, String projectName, Global global)
	{
		LogHelper.debug(TAG, "parseDiagnoseList(), fileName: " + diagnoseFileName);
		PListHandler parser = null;

		File diagnoseFile = new File(global.getStoragePath(projectName), diagnoseFileName);
		if(diagnoseFile.exists()){
			parser = new PListHandler(diagnoseFile, global);
		}
		
		else{
			int id = global.getResourceIDFromRaw(diagnoseFileName);
			LogHelper.debug(TAG, "id: " + id);
			if (id == 0)
				return null;
			InputStream is = global.getResources().openRawResource(id);
			parser = new PListHandler(is, global);
		}
		
		return parser.parseDiagnoseList();
	}
	
	
	/**
	 * Uses the same storage-then-raw lookup for the sent-push list and returns null when no raw
	 * resource matches the name.
	 */
	public static ArrayList<SentPush> parsePushList(String pushFileName, String projectName, Global global)
	{
		LogHelper.debug(TAG, "parsePushList(), fileName: " + pushFileName);
		PListHandler parser = null;

		File pushFile = new File(global.getStoragePath(projectName), pushFileName);
		if(pushFile.exists()){
			parser = new PListHandler(pushFile, global);
		}
		
		else{
			int id = global.getResourceIDFromRaw(pushFileName);
			LogHelper.debug(TAG, "push_list_id: " + id);
			if (id == 0)
				return null;
			InputStream is = global.getResources().openRawResource(id);
			parser = new PListHandler(is, global);
		}
		
		return parser.parsePushList();
	}
}
