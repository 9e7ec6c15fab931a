/*
 * Saves and restores one widget's preferences as serialized .dat files in a folder on external
 * storage. A backup holds the Preferences plus MD5 fingerprints of the selected calendars and task
 * lists rather than their ids. On restore, those fingerprints are matched against the calendars
 * and lists present at that moment to rebuild the id selections. File reads and writes are
 * serialized on the shared sDataLock, and restore only resolves stream classes accepted by
 * isBackupClass. Public operations return RESULT_DONE or one of the ERROR_* codes.
 */
package com.dortelin.calendar.prefs;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import com.dortelin.calendar.provider.CalendarCursor;
import com.dortelin.calendar.widget.calendar.CalendarQuery;
import com.dortelin.calendar.widget.calendar.CalendarInfo;
import com.dortelin.calendar.tasks.TaskLoader;
import com.dortelin.calendar.tasks.TaskListRecord;
import com.dortelin.calendar.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PreferencesBackupManager {

	/**
	 * Used only as a monitor; being static, every manager instance shares it, so no backup write
	 * overlaps a restore read.
	 */
	static final Object[] sDataLock = new Object[0];
    /**
     * Appended directly to the external storage root path in getBackupDir, so it must begin with a
     * slash.
     */
    private static final String DIR_BACKUP = "/data/com.dortelin.calendar/backup";
    public static final String FILE_EXT_DAT = ".dat";

    public static final int ERROR_STORAGE_NOT_AVAILABLE = 1;
    public static final int ERROR_FILE_NOT_EXIST = 2;
    public static final int ERROR_FILE_READ = 3;
    public static final int ERROR_FILE_WRITE = 4;
    public static final int ERROR_DESERIALIZE = 5;

    private  Context mContext;
    
    public static final int RESULT_DONE = 0;

    public PreferencesBackupManager(Context context)
        {
           mContext = context;  
        }
    
    /**
     * Returns 0 when the folder is missing or empty; otherwise returns the folder's modified time,
     * which doBackupMain sets after each successful write.
     */
    public long getMainTime() {
		File dir = getBackupDir();
		if (dir.isDirectory() == false || dir.list().length == 0) {
			return 0;
		} else {
			return dir.lastModified();
		}
	}

   /**
    * Returns null when the folder does not exist, and otherwise only entries ending in .dat,
    * possibly an empty array.
    */
   public File[] getMainBackups()
   {
		File dir = getBackupDir();
		if (dir.isDirectory() == false) {
			return null;
		} else {
			// List all backup files in the directory
			File[] files = dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(FILE_EXT_DAT);
				}
			});
			return files;
		}
	}

   	/**
   	 * The file argument is a base name without extension. Checks run in order: media readable,
   	 * file exists, file readable, then deserialize. A class rejected by isBackupClass raises
   	 * InvalidClassException, an IOException, so it yields ERROR_FILE_READ rather than
   	 * ERROR_DESERIALIZE.
   	 */
   	public int doRestoreMain(String file, int appWidgetId)
		{
		if (checkMediaReadable() == false) {
			return ERROR_STORAGE_NOT_AVAILABLE;
		}

		File dir = getBackupDir();
		File src = new File(dir, file + FILE_EXT_DAT);
		if (src.exists() == false) {
			return ERROR_FILE_NOT_EXIST;
		}
		
		if (src.canRead() == false) {
			return ERROR_FILE_READ;
		}
		
		PreferencesBackup backup;
		try {
			synchronized (sDataLock) {
				FileInputStream fin = new FileInputStream(src);
				try {
					// Every class named in the stream is checked before it is loaded, so only
					// names passing isBackupClass can be instantiated.
					ObjectInputStream objStream = new ObjectInputStream(fin) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							if (isBackupClass(desc.getName()) == false) {
								throw new InvalidClassException(desc.getName(), "Unexpected class in backup");
							}
							return super.resolveClass(desc);
						}
					};
					backup = (PreferencesBackup) objStream.readObject();
					objStream.close();
				} finally {
					fin.close();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR_FILE_READ;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return ERROR_DESERIALIZE;
		}
		    
		// Id selections are written before store.save. A null fingerprint list or a null lookup
		// result leaves that stored selection unchanged.
		PreferencesStorage store = new PreferencesStorage(mContext, appWidgetId);
		Preferences prefs = backup.getMain();
		if (backup.getSelectedCalendarsMD5() != null) {
			// Only calendars whose current fingerprint matches are kept; if none match, an empty
			// list is saved.
			ArrayList<Integer> ids = findCalendarIds(backup.getSelectedCalendarsMD5());
			if (ids != null) {
				store.saveCalendarIds(ids);
			}
		}
		// When the provider is "none", findTaskListIds returns null and task list ids are left as
		// they are.
		if (backup.getSelectedTaskListsMD5() != null) {
			ArrayList<Integer> ids = findTaskListIds(
					prefs.tasksProvider,
					backup.getSelectedTaskListsMD5());
			if (ids != null) {
				store.saveTaskListsIds(prefs.tasksProvider, ids);
			} 
		}
		
		store.save(backup.getMain());
		
		return RESULT_DONE;
	}
	
	/**
	 * Works on names as given by ObjectStreamClass.getName. For "[[Lcom.a.B;", the two '[' are
	 * skipped, the 'L' and ';' wrapper is removed, and "com.a.B" is checked against the prefixes.
	 * Primitive arrays such as "[I" return true. Malformed names such as "[" or "[L" return false,
	 * and "[L;" reduces to an empty name that matches no prefix.
	 */
	private static boolean isBackupClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		if (i > 0) {
			if (i >= name.length()) {
				return false;
			}
			if (name.charAt(i) != 'L') {
				return true;
			}
			if (name.length() < i + 2 || name.charAt(name.length() - 1) != ';') {
				return false;
			}
			name = name.substring(i + 1, name.length() - 1);
		}
		// Plain and unwrapped array element names must start with one of these three package
		// prefixes.
		return name.startsWith("com.dortelin.calendar.")
				|| name.startsWith("java.lang.")
				|| name.startsWith("java.util.");
	}

    /**
     * Creates a new File each call without creating the folder; doBackupMain creates it when
     * needed.
     */
    public File getBackupDir() {
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return new File(path + DIR_BACKUP);
	}

    /**
     * The name is a base name without extension; an existing backup with the same name is
     * truncated and rewritten.
     */
    public int doBackupMain (String name, int appWidgetId)
    {
    	if (checkMediaWritable() == false) {
			return ERROR_STORAGE_NOT_AVAILABLE;
		}
		File dir = getBackupDir();

		if (dir.exists() == false) {
			// If the folder cannot be made, opening the file throws IOException and the method
			// returns ERROR_FILE_WRITE.
			dir.mkdirs();
		}
		File file = new File(dir, name + FILE_EXT_DAT);
		PreferencesStorage store = new PreferencesStorage(mContext, appWidgetId);
		
		Preferences prefs = store.load();
	
		// The calendar list is null when nothing is selected, while the task list is never null;
		// restore skips only null lists.
		PreferencesBackup backup = new PreferencesBackup(
				createCalendarsMD5(appWidgetId, store),
				createTasksMD5(appWidgetId, prefs),
				prefs);
		try {
			synchronized (sDataLock) {
				FileOutputStream fout = new FileOutputStream(file);
				try {
					ObjectOutputStream objStream = new ObjectOutputStream(fout);
					objStream.writeObject(backup);
					objStream.close();			
					AppUtils.logDebug(objStream.toString());
				} finally {
					fout.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR_FILE_WRITE;
		}
		// Backup directory is modified, keep track of it.
		dir.setLastModified(System.currentTimeMillis());
		return RESULT_DONE;
    }
    
    /**
     * Only MEDIA_MOUNTED counts as writable, while a read-only mount still passes
     * checkMediaReadable.
     */
    private boolean checkMediaWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			return true;
		} else {
			return false;
		}
	}

	private boolean checkMediaReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can at least read the media
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a fingerprint-to-id map of every current calendar, then keeps ids in the order of
	 * md5Arr, dropping unknown fingerprints. Two calendars with the same fingerprint map to
	 * whichever comes last. Returns null if the calendars cannot be listed or MD5 is unavailable.
	 */
	private ArrayList<Integer> findCalendarIds(ArrayList<String> md5Arr) {
		CalendarQuery query = new CalendarQuery();
		CalendarCursor cursor = query.queryCalendars(mContext.getContentResolver());
		SparseArray<CalendarInfo> allCalendars = query.toSparseArray(cursor);

		if (allCalendars != null) {
			cursor.close();
			HashMap<String, Integer> md5map = new HashMap<String, Integer>(allCalendars.size());
			// Create MD5 map
			for (int i = 0; i < allCalendars.size(); i++) {
				CalendarInfo calendar = allCalendars.valueAt(i);
				String md5;
				try {
					md5 = createCalendarUniqueId(calendar);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					return null;
				}
				md5map.put(md5, allCalendars.keyAt(i));
			}

			// Collect ids of the calendars that match the stored MD5 values
			ArrayList<Integer> ids = new ArrayList<Integer>(md5Arr.size());
			for (String calMd5 : md5Arr) {
				Integer calId = md5map.get(calMd5);
				if (calId != null) {
					ids.add(calId);
				}
			}
			return ids;
		}
		return null;
	}
	
	/**
	 * Returns null when no calendar is selected. Selected ids that no longer exist are skipped, so
	 * the list can be shorter than the selection.
	 */
	private ArrayList<String> createCalendarsMD5(int appWidgetId, PreferencesStorage store) {
		CalendarQuery query = new CalendarQuery();
		CalendarCursor cursor = query.queryCalendars(mContext.getContentResolver());
		int[] selectedCalendars = store.loadCalendarIds(cursor);
		if (selectedCalendars == null) {
			return null;
		}
		if (selectedCalendars.length == 0) {
			cursor.close();
			return null;
		}

		SparseArray<CalendarInfo> allCalendars = query.toSparseArray(cursor);
		cursor.close();
		ArrayList<String> md5Arr = new ArrayList<String>(selectedCalendars.length);
		for (int i = 0; i < selectedCalendars.length; i++) {
			CalendarInfo calendar = allCalendars.get(selectedCalendars[i]);
			if (calendar != null) {
				String md5;
				try {
					md5 = createCalendarUniqueId(calendar);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					return null;
				}
				md5Arr.add(md5);
			}
		}
		return md5Arr;
	}
	
	/**
	 * Joins five fields with commas before hashing. For example, owner "a", time zone "UTC", type
	 * "t", name "Work" and account "b" give "a,UTC,t,Work,b", and a null field appears as "null".
	 * Changing the fields or their order stops older backups from matching.
	 */
	private String createCalendarUniqueId(CalendarInfo calendar) throws NoSuchAlgorithmException {
		StringBuilder text = new StringBuilder();
		text.append(calendar.ownerAccount).append(",");
		text.append(calendar.timeZone).append(",");
		text.append(calendar.accountType).append(",");
		text.append(calendar.displayName).append(",");
		text.append(calendar.accountName);
		return AppUtils.md5(text.toString());
	}
	
	/**
	 * Task lists are matched by the MD5 of their name only, so lists sharing a name resolve to the
	 * last one loaded.
	 */
	private ArrayList<Integer> findTaskListIds(String tasksProvider, ArrayList<String> md5Arr) {
		if (tasksProvider.equals("none") == false) {
			TaskLoader loader = new TaskLoader(mContext, tasksProvider);
			ArrayList<TaskListRecord> taskLists = loader.loadTaskLists();
			HashMap<String, Integer> md5map = new HashMap<String, Integer>(taskLists.size());
			// Create MD5 map
			for (TaskListRecord taskList : taskLists) {
				String md5;
				try {
					md5 = AppUtils.md5(taskList.name);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					return null;
				}
				md5map.put(md5, taskList.id);
			}
			// Collect ids of the task lists that match the stored MD5 values
			ArrayList<Integer> ids = new ArrayList<Integer>(md5Arr.size());
			for (String md5 : md5Arr) {
				Integer taskListId = md5map.get(md5);
				if (taskListId != null) {
					ids.add(taskListId);
				}
			}
			return ids;
		}
		return null;
	}
	
	/**
	 * Names are hashed into a HashSet, so duplicate names collapse and the list follows the set's
	 * order. A failed hash skips that list instead of aborting the backup.
	 */
	private ArrayList<String> createTasksMD5(int appWidgetId, Preferences prefs) {
		TaskLoader loader = new TaskLoader(mContext, prefs.tasksProvider);
		SparseArray<TaskListRecord> taskListsArr = loader.loadSelectedListIds(appWidgetId);
		ArrayList<String> md5Arr;
		if (taskListsArr != null) {
			HashSet<String> hash = new HashSet<String>(taskListsArr.size());
			for (int i = 0; i < taskListsArr.size(); i++) {
				TaskListRecord record = taskListsArr.valueAt(i);
				try {
					hash.add(AppUtils.md5(record.name));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			md5Arr = new ArrayList<String>(hash);
		} else {
			md5Arr = new ArrayList<String>();
		}
		return md5Arr;
	}
}
