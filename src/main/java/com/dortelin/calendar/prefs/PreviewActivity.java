/*
 * Previews one app widget. It reads the widget id from the intent, sizes the container by provider
 * class and starts a loader animation. It then launches CreateViewTask, which uses and fills the
 * package-visible fields mBuilder, mAdapter, mAttachAdapter and mLoaderView. The background mode
 * lives in a static field, so the choice survives across activity instances in the same process.
 * Pressing back first cancels the task.
 */
package com.dortelin.calendar.prefs;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dortelin.calendar.R;
import com.dortelin.calendar.WidgetHelper;
import com.dortelin.calendar.widget.WidgetBuilder;
import com.dortelin.calendar.util.AppUtils;

public class PreviewActivity extends SherlockFragmentActivity  {

	/**
	 * Cycles transparent, bright, dark, then back to transparent through the menu item.
	 */
	private static int sBgMode = PreviewActivity.BG_MODE_TRANSPARENT;
	private static final int BG_MODE_TRANSPARENT = 0;
	private static final int BG_MODE_BRIGHT = 1;
	private static final int BG_MODE_DARK = 2;

	WidgetBuilder mBuilder;
    Context mContext;
    
    /**
     * Set by CreateViewTask on its background thread and read in its onPostExecute on the UI
     * thread.
     */
    public EventListAdapter mAdapter;
    public boolean mAttachAdapter = false;
    
    /**
     * Set to null by CreateViewTask once the preview is shown.
     */
    ImageView mLoaderView;
    LinearLayout mContainer;
	private AsyncTask mTask; 

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_preview);
		setTitle(R.string.menu_preview);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

		int appWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		// Without a valid id there is nothing to preview, so the activity closes before any view
		// or builder setup.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			AppUtils.logDebug("Invalid app widget id");
			finish();
			return;
		}

		mContext = this;

		mContainer = (LinearLayout)findViewById(R.id.container_preview);

		// Applied before loading so the chosen background shows behind the loader.
		applyBgSettings();

		mLoaderView = (ImageView) mContainer.findViewById(R.id.loading);
		Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loader);
		mLoaderView.startAnimation(loadingAnimation);

		String name = WidgetHelper.getAppWidgetProvider(this, appWidgetId);
		if (name != null) {
			setLayoutParams(name);
		}
		
		// Build widget view.
        mBuilder = new WidgetBuilder(mContext);
        // The builder must exist with its time zone loaded before the task starts, because
        // doInBackground uses it directly.
        mBuilder.loadTimeZone();

        // The single id passed here becomes params[0] in doInBackground.
        mTask = new CreateViewTask(this).execute(appWidgetId);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.preview, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_switchbg:
		if (sBgMode == BG_MODE_TRANSPARENT) {
			sBgMode = BG_MODE_BRIGHT;
		} else if (sBgMode == BG_MODE_BRIGHT) {
			sBgMode = BG_MODE_DARK;
 		} else {
			sBgMode = BG_MODE_TRANSPARENT;
		}
		applyBgSettings();
		}
		// Returns true for every item, including ones this switch does not handle.
		return true;
	}

	private void applyBgSettings() {
		if (sBgMode == BG_MODE_DARK) {
			mContainer.setBackgroundResource(R.drawable.preview_background_dark);
		} else if (sBgMode == BG_MODE_BRIGHT) {
			mContainer.setBackgroundResource(R.drawable.preview_background);
		} else {
			int transparent = getResources().getColor(android.R.color.transparent);
			mContainer.setBackgroundColor(transparent);
		}
	}
	
	/**
	 * Heights are whole multiples of widget_height; if it were 100px, a 4x3 provider gets 300px.
	 * Only the two 5-column providers change width. Other names keep the layout's own sizes.
	 */
	private void setLayoutParams(String name) {
		float heightCell = getResources().getDimension(R.dimen.widget_height);
		android.view.ViewGroup.LayoutParams params = mContainer.getLayoutParams();

		if (name.equals("com.dortelin.calendar.sizes.CalWidgetProvider4x4")) {
			params.height = (int) (heightCell * 4);
		} else if (name.equals("com.dortelin.calendar.sizes.CalWidgetProvider4x2")) {
			params.height = (int) (heightCell * 2);
		} else if (name.equals("com.dortelin.calendar.sizes.CalWidgetProvider4x3")) {
			params.height = (int) (heightCell * 3);
		} else if (name.equals("com.dortelin.calendar.sizes.CalWidgetProvider5x4")) {
			params.height = (int) (heightCell * 4);
		}

		float widthCell = getResources().getDimension(R.dimen.widget_width_cell);
		if (name.equals("com.dortelin.calendar.sizes.CalWidgetProvider5x1")) {
			params.width = (int) (widthCell * 5);
		} else if (name.equals("com.dortelin.calendar.sizes.CalWidgetProvider5x4")) {
			params.width = (int) (widthCell * 5);
		}
		
		mContainer.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		// cancel(false) lets doInBackground finish, but onPostExecute will not run. While the task
		// is still RUNNING the press is consumed and the activity stays open. A later press, once
		// the task has stopped, clears the animation and goes back.
		mTask.cancel(false);
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (mLoaderView != null) {
				mLoaderView.clearAnimation();
			}
			super.onBackPressed();
		}
	}

}
