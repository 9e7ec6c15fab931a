/*
 * Runs a backup and restore screen for one widget id. init finds views in the host activity and
 * creates the backup manager, the click listeners and an empty adapter. load fills the last-backup
 * label and lists the backup files. Backup, restore, delete and listing each run as an AsyncTask
 * that shows one shared wait dialog in onPreExecute, calls PreferencesBackupManager or the file
 * system off the main thread, and reports back through onBackupFinish, onRestoreFinish or a new
 * FileListTask. Dialogs are built on first use and cached by id. init must run before load or any
 * task, because the tasks read the fields it sets.
 */
package com.dortelin.calendar.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.calendar.R;

import java.io.File;
import java.util.ArrayList;

public class RestoreManager {

	Activity 						mActivity;
	Context 						mContext;
	PreferencesBackupManager 		mBackupManager;
	int 							mAppWidgetId;
	RestoreAdapter 					mAdapter;
	
	/**
	 * Dialog ids used as keys in mManagedDialogs and as the switch cases in createDialog.
	 */
	private static final int DIALOG_WAIT = 1;
	
	private static final int DIALOG_BACKUP_NAME = 2;
	
    /**
     * Flags for DateUtils.formatDateTime, so the last-backup label shows weekday, date, year and
     * time together.
     */
    private static final int DATE_FORMAT = DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_SHOW_DATE;
    
	/**
	 * Maps a dialog id to its Dialog. showDialog fills it and nothing removes entries, so each
	 * dialog is built at most once per manager and is reused afterwards.
	 */
	private SparseArray mManagedDialogs; 
	private TextView mLastBackup;
	private String mLastBackupStr;
	
	RestoreClickListener 	mRestoreListener;
	DeleteClickListener		mDeleteListener;
	
	/**
	 * Only stores references and the widget id; all view lookups wait for init.
	 */
	public RestoreManager(Activity context, int appWidgetId) {
		mContext = context;
		mActivity = context;
		mAppWidgetId = appWidgetId;
	}
	
	/**
	 * Looks up views by id in the activity, so the activity's layout must already be set or
	 * findViewById returns null and the setters throw.
	 */
	public void init() {
		mBackupManager = new PreferencesBackupManager(mContext);
		mLastBackupStr =  mActivity.getString(R.string.last_backup);
		
		Button backupButton = (Button)mActivity.findViewById(R.id.backup_button);
		backupButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showDialog(DIALOG_BACKUP_NAME);
			}
		});
		
		mLastBackup = (TextView)mActivity.findViewById(R.id.last_backup);
		TextView backupPath = (TextView)mActivity.findViewById(R.id.backup_path);
		backupPath.setText(mBackupManager.getBackupDir().getAbsolutePath());
		
		mRestoreListener = new RestoreClickListener(this);
		mDeleteListener = new DeleteClickListener(this);
		// The adapter starts with an empty list; FileListTask fills it from the backup directory.
		mAdapter = new RestoreAdapter(this, mContext, R.layout.restore_item, new ArrayList<File>());
	}
	
	/**
	 * The label update runs at once on the calling thread; the file list arrives later through the
	 * task.
	 */
	public void load() {
		updateBackupTime();
    	(new FileListTask(this)).execute(0);
	}
	
	public RestoreAdapter getAdapter() {
		return mAdapter;
	}
	
    /**
     * Shows the specified dialog.
     *
     * @param id the id of the dialog
     */
    final boolean showDialog(int id) {
        if (mManagedDialogs == null) {
        	mManagedDialogs = new SparseArray();
        }
        
        // Reuses the cached instance when there is one. An id that createDialog does not know
        // caches nothing and returns false.
        Dialog d = (Dialog) mManagedDialogs.get(id);
        if (d == null) {
            d = createDialog(id);
            if (d == null) {
                // No dialog for this id.
                return false;
            }
            mManagedDialogs.put(id, d);
        }     
        d.show();
        return true;
    }
    
    /**
     * Does nothing if that dialog was never shown, since neither the map nor the entry exists yet.
     */
    final void dismissDialog(int id) {
    	if (mManagedDialogs == null) {
    		return;
    	}
    	Dialog d = (Dialog) mManagedDialogs.get(id);
    	if (d == null) {
    		return;
    	}
    	d.dismiss();
    }
    
    /**
     * Returns null for any id other than the two dialog ids.
     */
    private Dialog createDialog(int id) {
    	
    	Dialog dialog = null;
    	ProgressDialog progress = null;
    	switch (id) {
	        case DIALOG_BACKUP_NAME:
	        	{
	        	// Suggested file name, built from the widget id; for id 17 the field shows
	        	// "backup-17".
	        	final String name = "backup-" + mAppWidgetId; 
	        	LayoutInflater inflater = LayoutInflater.from(mContext);
	    		View view = inflater.inflate(R.layout.backup_dialog_enter_name, null);
	    		final EditText text = (EditText) view.findViewById(R.id.backup_name); 
	    		text.setText(name);

	        		dialog = new AlertDialog.Builder(mContext)
	        				.setTitle(R.string.backup_current_widget)
	        				.setView(view)
	        				.setPositiveButton(R.string.backup_save, new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int whichButton) {
	        						String name = text.getText().toString();
	        						// An empty name starts no backup; the dialog just closes.
	        						if (!name.equals("")) {
	        							BackupTask task = new BackupTask(RestoreManager.this);
	        							task.execute(name);
	        						}
	        					}
	        				})
	        			.setNegativeButton(R.string.backup_cancel, new DialogInterface.OnClickListener() {
	        					// The listener is empty because AlertDialog closes itself when a
	        					// button is pressed.
	        					public void onClick(DialogInterface dialog, int whichButton) {
	        					}
	        				}).create();
	        	}
	        	break;
	        case DIALOG_WAIT:
	        	progress = new ProgressDialog(mContext); 
	            // Cancelling only hides the dialog; the running task goes on and its result
	            // callback still runs.
	            progress.setCancelable(true);
	            progress.setMessage(mContext.getResources().getString(R.string.please_wait));
	            dialog = progress;
	            break;
			default:
				break;
    	}
    	
        return dialog;
    }
       
    
    /**
     * On success the wait dialog stays open for the FileListTask started here, which closes it
     * after the list reloads. On failure it is closed at once.
     */
    final void onBackupFinish(int result) {
    	Resources res = mContext.getResources();
    	if (result == PreferencesBackupManager.RESULT_DONE) {
    		updateBackupTime();
    		(new FileListTask(this)).execute(0);
    		Toast.makeText(mContext, res.getString(R.string.backup_done) , Toast.LENGTH_SHORT).show();
    	} else {
    		// Any IllegalArgumentException from dismissing is swallowed, so a failing dismiss does
    		// not stop the error toast.
    		try {
    			dismissDialog(DIALOG_WAIT);
    		} catch (IllegalArgumentException e) {}
	    	// Result codes other than these two show no message.
	    	switch (result) {
		    	case PreferencesBackupManager.ERROR_STORAGE_NOT_AVAILABLE:
		    		Toast.makeText(mContext, res.getString(R.string.external_storage_not_available) , Toast.LENGTH_SHORT).show();
		    		break;
		    	case PreferencesBackupManager.ERROR_FILE_WRITE:
		    		Toast.makeText(mContext, res.getString(R.string.failed_to_write_file) , Toast.LENGTH_SHORT).show();
		    		break;
	    	}
    	}
    	
    }
    
    /**
     * A stored time of zero or less counts as no backup. mLastBackupStr is used as a format string
     * with the time text as its only argument.
     */
    private void updateBackupTime() {
    	long lastBackup = mBackupManager.getMainTime();
    	String time = (lastBackup > 0) ? DateUtils.formatDateTime(mContext, lastBackup, DATE_FORMAT) : mActivity.getString(R.string.never);
    	mLastBackup.setText(String.format(mLastBackupStr, time));
    }
    
    /**
     * The list is not reloaded after a restore, because a restore does not change the backup
     * files.
     */
    final void onRestoreFinish(int result) {
    	try {
			dismissDialog(DIALOG_WAIT);
		} catch (IllegalArgumentException e) {}
		
    	if(result == PreferencesBackupManager.RESULT_DONE) {
    		Toast.makeText(mContext, mActivity.getString(R.string.restore_done), Toast.LENGTH_SHORT).show();
    		return;
    	} 
    	switch (result) {
	    	case PreferencesBackupManager.ERROR_STORAGE_NOT_AVAILABLE:
	    		Toast.makeText(mContext, mActivity.getString(R.string.external_storage_not_available), Toast.LENGTH_SHORT).show();
	    		break;
	    	case PreferencesBackupManager.ERROR_FILE_NOT_EXIST:
	    		Toast.makeText(mContext, mActivity.getString(R.string.backup_not_exist), Toast.LENGTH_SHORT).show();
	    		break;
	    	case PreferencesBackupManager.ERROR_FILE_READ:
	    		Toast.makeText(mContext, mActivity.getString(R.string.failed_to_read_file), Toast.LENGTH_SHORT).show();
	    		break;
	    	case PreferencesBackupManager.ERROR_DESERIALIZE:
	    		Toast.makeText(mContext, mActivity.getString(R.string.restore_deserialize_failed), Toast.LENGTH_SHORT).show();
	    		break;
    	}
    	
    }
    
	/**
	 * Runs a backup under the name typed into the dialog; params[0] is that name.
	 */
	static class BackupTask extends AsyncTask<String, Void, Integer> {
		
		final RestoreManager 	mHandler;
		
		BackupTask(RestoreManager handler) {
			mHandler = handler;
		}
		
		@Override
		protected void onPreExecute () {
			mHandler.showDialog(RestoreManager.DIALOG_WAIT);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			String name = params[0];
			return mHandler.mBackupManager.doBackupMain(name, mHandler.mAppWidgetId);
		}
		
		@Override
		protected void onPostExecute (Integer result) {
			mHandler.onBackupFinish(result);
		}
	}
	
	/**
	 * The view's tag is the File that RestoreAdapter.getView put on the delete icon.
	 */
	static class DeleteClickListener implements View.OnClickListener {
		
		final RestoreManager mHandler;
		
		DeleteClickListener(RestoreManager handler) {
			mHandler = handler;
		}
		
		public void onClick(View v) {
			File name = (File)v.getTag();
			DeleteTask task = new DeleteTask(mHandler);
			task.execute(name);
		}
	}
	
	/**
	 * File.delete returns false rather than throwing when the file cannot be removed, so the
	 * result is a plain flag.
	 */
	static class DeleteTask extends AsyncTask<File, Void, Boolean> {
		final RestoreManager 	mHandler;
		
		DeleteTask(RestoreManager handler) {
			mHandler = handler;
		}
		
		@Override
		protected void onPreExecute () {
			mHandler.showDialog(RestoreManager.DIALOG_WAIT);
		}
		
		@Override
		protected Boolean doInBackground(File... params) {
			return params[0].delete();	
		}
		
		@Override
		protected void onPostExecute (Boolean result) {
			if (!result) {
				Toast.makeText(mHandler.mContext, mHandler.mActivity.getString(R.string.unable_delete_file), Toast.LENGTH_SHORT).show();
			}
			// Either way the list is read again, which closes the wait dialog.
			(new FileListTask(mHandler)).execute(0);
		}
	}
	
	/**
	 * The Integer argument is not read; execute(0) only starts the task.
	 */
	static class FileListTask extends AsyncTask<Integer, Void, File[]> {
		
		final RestoreManager mHandler;

		FileListTask(RestoreManager handler) {
			mHandler = handler;
		}
		
		@Override
		protected void onPreExecute () {
			mHandler.showDialog(RestoreManager.DIALOG_WAIT);
			// Clears the old entries before the new list arrives, so deleted files do not stay
			// visible.
			mHandler.mAdapter.clear();
			mHandler.mAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected File[] doInBackground(Integer... params) {
			return mHandler.mBackupManager.getMainBackups();	
		}
		
		@Override
		protected void onPostExecute (File[] result) {
			// A null result leaves the adapter empty but still closes the wait dialog.
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					mHandler.mAdapter.add(result[i]);
					mHandler.mAdapter.notifyDataSetChanged();
				}
			}
			try {
				mHandler.dismissDialog(RestoreManager.DIALOG_WAIT);
			} catch(IllegalArgumentException e) {
			}
		}
	}
	
	/**
	 * Builds each row from the given layout, reusing convertView when the list recycles a row.
	 */
	static class RestoreAdapter extends ArrayAdapter<File> {
		private int resource;
		
		final RestoreManager mHandler;
		
	    public RestoreAdapter(RestoreManager handler,Context context, int resource, ArrayList<File> items) {
	        super(context, resource, items);  
	        mHandler = handler;
	        this.resource = resource;
	    }
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) mHandler.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resource, null);
			}

			File item = getItem(position);
			TextView name = (TextView) v.findViewById(android.R.id.title);
			
			String key = item.getName();
			// Every file name must contain ".dat". Otherwise lastIndexOf returns -1 and substring
			// throws. Example: "backup-17.dat" becomes "backup-17".
			key = key.substring(0, key.lastIndexOf(".dat"));
			// The title and the apply icon both carry the key string for RestoreClickListener; the
			// delete icon carries the File itself for DeleteClickListener.
			name.setTag(key);
			name.setText(key);
			name.setOnClickListener(mHandler.mRestoreListener);
			
			ImageView apply = (ImageView) v.findViewById(R.id.apply_icon);
			apply.setTag(key);
			apply.setOnClickListener(mHandler.mRestoreListener);
			
			ImageView delete = (ImageView) v.findViewById(R.id.delete_action_button);
			delete.setTag(item);
			delete.setOnClickListener(mHandler.mDeleteListener);

			v.setId(position);
			return v;

		}

	}
	
	/**
	 * The tag is the backup key string, without ".dat", set in getView.
	 */
	static class RestoreClickListener implements View.OnClickListener {

		final RestoreManager mHandler;
		
		RestoreClickListener(RestoreManager handler) {

			mHandler = handler;

		}

		public void onClick(View v) {
			String name = (String) v.getTag();
			RestoreTask task = new RestoreTask(mHandler);
			task.execute(name);
		}

	}
	
	/**
	 * Restores the backup named by params[0] into this manager's widget id, then reports the
	 * result code to onRestoreFinish.
	 */
	static class RestoreTask extends AsyncTask<String, Void, Integer> {

		final RestoreManager mHandler;

		RestoreTask(RestoreManager handler) {
			mHandler = handler;
		}
		
		@Override
		protected void onPreExecute() {
			mHandler.showDialog(RestoreManager.DIALOG_WAIT);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			String name = params[0];
			return mHandler.mBackupManager.doRestoreMain(name, mHandler.mAppWidgetId);
		}
		@Override
		protected void onPostExecute(Integer result) {
			mHandler.onRestoreFinish(result);
		}
		
	}
    
}
