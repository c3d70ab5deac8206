/*
 * Performs the app's start-up work on a worker thread. It records the screen size, makes sure the
 * storage folder and the local favourites, notes and unconference files exist, and parses the
 * settings (plus, when enabled, the downloadable-files list) on this thread. It then queues parse
 * jobs only for the data lists the Global state still holds as null. Next it unpacks bundled zip
 * archives from raw resources when they are missing or older than a reference timestamp. Finally
 * it starts uploads of pending unconference entries, selected categories and exhibitor-scan
 * persons, and queues extra plist downloads for a fixed set of projects.
 */
package com.aldadex.general.threads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.zipper.Decompress;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundThread extends Thread {

	private final static String TAG = "BackgroundThread";
	/**
	 * Reference timestamp in milliseconds: a stored zip whose last-modified time is below it
	 * counts as outdated and is copied again from the raw resources.
	 */
	private long lastModified = 1141871200000L;

	private Context context = null;
	private Global appState;

	public BackgroundThread(Context context, Global appState) {
		this.context = context;
		this.appState = appState;
	}
	
	@Override
	public void run() {
		LogHelper.debug(TAG, "BackgroundThread, run()");
		final long startTime = System.nanoTime();
		// The flag is lowered again right after colorButtons(), so it covers only the file checks
		// and settings parsing, not the queued jobs, zip unpacking or uploads that follow.
		appState.setBackgroundThreadRunning(true);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Diagonal in inches from pixels divided by dots per inch on each axis; e.g. 1080 px / 432
		// dpi = 2.5 in and 1920 px / 432 dpi ≈ 4.44 in give sqrt(6.25 + 19.75) ≈ 5.1 in. Dividing
		// the int by the float dpi keeps the fraction.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
	    double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
	    double screenInches = Math.sqrt(x + y);
	   
	    appState.setScreenInches(screenInches);
	    
	    String path = appState.getStoragePath();
   		File dir = new File(path);
    	dir.mkdirs();
    	
		checkFavoriteFilesAndNotes(appState);
   		
		String[] settingsFiles = {"settings.plist"};
		
		for(int i = 0; i < settingsFiles.length; i++) {
			String fileName = settingsFiles[i];
			LogHelper.debug(TAG, "Should parse: " + fileName);
			PlistHelper.parseFile(fileName, fileName, appState.getProjectName(), appState);
		}
		

		// Parsed on this thread like the settings, and only when the current project's settings
		// object enables improved download.
		if(appState.getSL(appState.getProjectName()).isUseImprovedDownload()) {
			PlistHelper.parseFile("downloadable_files.plist", "downloadable_files.plist", appState.getProjectName(), appState);
		}

		checkUnconferenceFile(new String[]{"notUploadedUnconferenceMap.txt"});

		appState.colorButtons();
		appState.setBackgroundThreadRunning(false);
		System.gc();
		
		
		// Only lists the Global state has not filled yet are queued, so data already in memory is
		// not parsed again; the jobs run later on the job queue, not on this thread.
		ArrayList<String> filesToParse = new ArrayList<String>();
		if(appState.isNameObjectsListNull()) {
			filesToParse.add("name_objects.plist");
		}
		if(appState.isSchemeListNull()) {
			filesToParse.add("scheme.plist");
		}
		if(appState.isExhibitorListNull()) {
			filesToParse.add("exhibitors.plist");
		}
		if(appState.isAboutListNull()) {
			filesToParse.add("about.plist");
		}	
		if(appState.isMyEventListNull()) {
			filesToParse.add("my_event_config.plist");
		}
		if(appState.isMapListNull()) {
			filesToParse.add("map_config.plist");
		}
		if(appState.isMapRoomListNull()) {
			filesToParse.add("map_info.plist");
		}
		
		for(String fileName : filesToParse) {			
			appState.addParseJob(fileName, appState.getProjectName());
		}
		
		checkFavoriteTypes();
		
		if(!context.getString(R.string.project_name).equals("nfog2014")) {
			String[] fileNames = {"abstracts.zip", "images.zip", "exhibitor_logos.zip"};
			int[] rawValues = {R.raw.abstracts, R.raw.images, R.raw.exhibitor_logos};

			for(int a = 0; a < fileNames.length; a++) {
				String zipFile = fileNames[a];
				int sdRawId = rawValues[a];
				File storedZip = new File(appState.getStoragePath(), zipFile);
				// check if old zip file or non-existing
				if(!storedZip.exists() || (lastModified > storedZip.lastModified())) {
					try (InputStream in = appState.getResources().openRawResource(sdRawId);
						DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(storedZip)))) {
						int read = 0;
						// Copies one byte at a time; the buffered stream keeps this from becoming
						// one file write per byte.
						while ((read = in.read()) != -1) {
							out.writeByte(read);
						}
					} 
					catch (IOException e) {
						System.err.println("Error Writing/Reading Streams.");
						storedZip.delete(); // a partial zip is not unpacked
					}
					storedZip.setLastModified(lastModified+100000);

					String filePath = appState.getStoragePath() + "/" + zipFile;
					File fileCheck = new File(filePath);

					String destination = appState.getStoragePath() + "/";

					if(fileCheck.exists())  {
						Decompress d = new Decompress(filePath, destination, appState, false, false, null);
						d.start();
					}
				}
				
				// Updated on every loop pass, whether or not a zip was copied.
				appState.setLatestPause(System.currentTimeMillis());		
			}
		}
		
		

		HashMap<String, Boolean> notUploadedUnconference = appState.getNotUploadedUnconference();
		if(notUploadedUnconference != null) {
			for(String unconferenceId : notUploadedUnconference.keySet()) {
				// Each pending entry is passed with its id and the Boolean stored for it in the
				// map.
				new UploadUnconferenceThread(unconferenceId, appState, notUploadedUnconference.get(unconferenceId)).uploadUnconference();
			}
		}
		new UploadCategoriesThread(appState).uploadCategories();
		
		new Thread() {
			
			@Override
			public void run() {
				super.run();
				
				// Runs on a separate thread, so this upload proceeds alongside the rest of run().
				ExhibitorScanServerHelper.getInstance().uploadNotUploadedAndModifiedPersons();
			}
		
		}.start();
		
		// The measured time ends here, so the download jobs queued below are not included.
		final long duration = System.nanoTime() - startTime;
		
		LogHelper.debug(TAG, "Background thread time: " + duration / 1000000 + "ms");
		String projectName = appState.getProjectName();
		// Only for these project names are three extra plists from the "kardvask" folder queued
		// for download.
		if(projectName.equals("kardvask2015") || projectName.equals("project_205_2016_02_19") || projectName.equals("project_269_2017_03_01") ||  projectName.equals("project_373_2018_03_16")) {
			appState.addDownloadJob("/cme_presenters.plist", "kardvask", null);
			appState.addDownloadJob("/cme_projects.plist", "kardvask", null);
			appState.addDownloadJob("/cme_statistics.plist", "kardvask", null);
		}
		
	}
	
	@SuppressWarnings("resource")
	private void copyIfNewerOrDoesntExistToDisk(File file, int sdRawId) {

		//check if old file or non-existing
		if(!file.exists() || (lastModified > file.lastModified())) {
			InputStream in = appState.getResources().openRawResource(sdRawId);

			try {
				DataOutputStream out = new DataOutputStream(appState.getFileOutputStream(file.getName()));
				int read = 0;
				while ((read = in.read()) != -1) {
					out.writeByte(read);
				}
				in.close();
				out.close();
				file.setLastModified(lastModified);
			} 
			catch(IOException e) {
				System.err.println("Error Writing/Reading Streams.");
			}
		}
	}
	
	/**
	 * For each listed file, opening it only tests whether it exists. If opening throws
	 * IOException, the file is created with an empty serialized collection: a HashMap<String,
	 * Integer> for attenderFavorites.txt and an ArrayList<NameObject> for every other file.
	 * Existing files are left untouched, and failures while creating a file are printed or
	 * ignored.
	 */
	public static void checkFavoriteFilesAndNotes(Global appState) {
		String[] files = {"favorites.txt", "authorFavorites.txt", "exhibitorsFavorites.txt",
				"exhibitorsWithLogo.txt", "notes.txt",
				"attenderFavorites.txt", "downloadedProjects.txt"};

		for(String filename : files) {
			FileInputStream fis = null;
			try {
				fis = appState.getFileInputStream(filename);
				fis.close(); // only its existence is asked
			} catch (IOException e) {
			}
			if(fis == null) {
				try {
					FileOutputStream fos;
					try {
						fos = appState.getFileOutputStream(filename);

						ObjectOutputStream oos = new ObjectOutputStream(fos);
						
						if(filename.equals("attenderFavorites.txt")) {
							oos.writeObject(new HashMap<String, Integer>());
						}
						else {
							oos.writeObject(new ArrayList<NameObject>());
						}
						
						oos.flush();
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Same existence check as checkFavoriteFilesAndNotes, but each missing file gets an empty
	 * HashMap<String, Boolean>, the map type run() later receives from
	 * getNotUploadedUnconference().
	 */
	private void checkUnconferenceFile(String[] fileNames) {
		HashMap<String, Boolean> emptyMap = new HashMap<String, Boolean>();

		for(String filename : fileNames) {		
		FileInputStream fis = null;
			try {
				fis = appState.getFileInputStream(filename);
				fis.close(); // only its existence is asked
			} catch (IOException e) {
			}
			if(fis == null) {
				try {
					FileOutputStream fos;
					try {
						fos = appState.getFileOutputStream(filename);

						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(emptyMap);
						oos.flush();
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * For one named project only, converts authorFavorites.txt from a list of NameObject into a
	 * list of their Integer ids and writes it back. The unchecked cast does not check elements. On
	 * a file that already holds Integers, getId() fails with a ClassCastException, which is
	 * caught, and the file stays as it is. An empty list is rewritten as an empty Integer list.
	 */
	private void checkFavoriteTypes() {
		String projectName = appState.getString(R.string.project_name);
		if(projectName.equals("project_162_2015_08_27")) {
			Object obj = null;
			try {
				obj = Helper.readObjectFromDisk("authorFavorites.txt");
				LogHelper.debug(TAG, "run, filename: + authorFavorites.txt, obj: " + obj);
				
				if(obj != null) {
					LogHelper.debug(TAG, "run, list.class(): " + obj.getClass());
				}
			} catch (IOException e) {
				LogHelper.debug(TAG, "run: IOException");
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				LogHelper.debug(TAG, "run: ClassNotFoundException");
				e.printStackTrace();
			}
			LogHelper.debug(TAG, "run, obj: " + obj);
			if(obj != null) {
				try {
					@SuppressWarnings("unchecked")
					ArrayList<NameObject> list = (ArrayList<NameObject>) obj;
					ArrayList<Integer> newList = new ArrayList<Integer>();
					LogHelper.debug(TAG, "run, list with nameobjects: " + list.size());
					for(int a = 0; a < list.size(); a++) {
						newList.add(list.get(a).getId());
					}
					Helper.writeObjectToDisk("authorFavorites.txt", newList);
				} 
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
