/*
 * Lets the user choose the skin for one widget and shows up to three action buttons for the chosen
 * skin. The widget id comes from Config on first creation and from saved state after recreation.
 * The stored selection is then loaded, and a SkinPagerFragment is attached unless one for the same
 * id already exists. Grid fragments call onGridReady, which gives them the current selection and
 * registers them as observers. onSkinApply saves a new choice and notifies every registered grid.
 * Each button's tag holds a SkinAction whose code and skin resetSkinActions rewrites and onClick
 * reads back.
 */
package com.dortelin.calendar.prefs;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dortelin.calendar.R;
import com.dortelin.calendar.WidgetHelper;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.widget.SkinInfo;
import com.dortelin.calendar.vending.DonateActivity;
import com.ui.hint.view.LabelHint;

import java.util.ArrayList;
import java.util.Iterator;

public class SkinChooserActivity extends SherlockFragmentActivity  implements View.OnClickListener {
	
	/**
	 * onSkinApply leaves only one of these two fields non-null: the built-in skin value or the
	 * package of an installed skin.
	 */
	private String mSelectedDefaultSkin;
	private String mSelectedSkinProvider;
	
	private PreferencesStorage mStorage;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private String mAppWidgetProvider;
	
	private SkinPagerFragment mPager;

	/**
	 * Market search URI, opened through ACTION_VIEW from the options menu.
	 */
	private static final String SKIN_MARKET_URL = "market://search?q=\"SCW Skin\"";
	/**
	 * Holds the grids added in onGridReady. onSkinApply casts each one to SkinChangeCallback, so
	 * every grid added must implement it. Entries are never removed.
	 */
	private ArrayList mSkinChangeObservers = new ArrayList();
	
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.skins_activity);
        setTitle(R.string.pref_skin_title);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

		// On first start the id comes from Config. After recreation it is read back from the
		// bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			mAppWidgetId = Config.getStaticAppWidgetId();
		} else {
			mAppWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		mAppWidgetProvider = WidgetHelper.getAppWidgetProvider(this, mAppWidgetId);
		
        // Runs before the storage is read; all three buttons start hidden until a skin is applied
        // or initialised.
        initSkinActions();
        
		mStorage = new PreferencesStorage(this, mAppWidgetId);
		
		mSelectedDefaultSkin = mStorage.getSkin(mAppWidgetProvider);
		mSelectedSkinProvider = mStorage.getSkinPackage();
		
		mPager = (SkinPagerFragment)getSupportFragmentManager().findFragmentById(R.id.skin_pager);
		// After recreation the fragment manager restores the old pager, which is reused only if it
		// serves the same widget id. Otherwise a new pager is added.
		if (mPager == null || mPager.getAppWidgetId() != mAppWidgetId) {
			mPager = SkinPagerFragment.newInstance(mAppWidgetId);
	        getSupportFragmentManager().beginTransaction().add(R.id.skin_pager, mPager).commit();   
		}
		       
    }
	
	private void initSkinActions() {
		mButton1 = (Button)findViewById(R.id.button1);
		mButton2 = (Button)findViewById(R.id.button2);
		mButton3 = (Button)findViewById(R.id.button3);
		
		mButton1.setTag(new SkinAction());
		mButton2.setTag(new SkinAction());
		mButton3.setTag(new SkinAction());
		
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
				
		resetSkinActions(SkinAction.NONE, SkinAction.NONE, SkinAction.NONE, null);
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.skins, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Returning false leaves the home item to default handling.
				return false;
			case R.id.menu_skins_market: {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SKIN_MARKET_URL));
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(marketIntent);
				return true;
			}
			case R.id.menu_preview:
				startActivity(AppUtils.createPreviewIntent(this, mAppWidgetId));
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Each grid that reports ready receives the current selection first and is then registered for
	 * later changes.
	 */
	public void onGridReady(SkinGridFragment grid) {
		grid.setSelectedSkin(mSelectedDefaultSkin, mSelectedSkinProvider);
		mSkinChangeObservers.add(grid);
    	mPager.onGridReady(grid);
    }
	
	/**
	 * For a built-in skin, the value is stored and the package is cleared; for a packaged skin,
	 * the package is stored and the value is cleared. All registered grids are then told of the
	 * change.
	 */
	public void onSkinApply(SkinInfo skin) {
		updateSkinActions(skin);

        if (skin.isDefaultTheme()) {
        	mSelectedDefaultSkin = skin.getValue();
            mSelectedSkinProvider = null;
            mStorage.saveSkin(skin.getValue(), null);
        }
        else {
        	mSelectedDefaultSkin = null;
        	mSelectedSkinProvider = skin.getPackageName();
            mStorage.saveSkin(null, skin.getPackageName());
        }
        Iterator iterator = mSkinChangeObservers.iterator();
        while (iterator.hasNext()) {
            ((SkinChangeCallback)iterator.next()).change(skin);
        }

	}
	
	private void updateSkinActions(SkinInfo skin) {

        if (!skin.isDefaultTheme()) {
        	createCustomSkinMenuItems(skin);
        }
        else {
        	resetSkinActions(SkinAction.NONE, SkinAction.OPTIONS, SkinAction.NONE, skin);
        }
        		
	}
	
	/**
	 * Applies one action code to each of the three buttons. NONE hides a button; any other code
	 * shows it with that code's icon and label and stores the skin on its tag.
	 */
	private void resetSkinActions(int action0, int action1, int action2, SkinInfo skin) {
		((SkinAction)mButton1.getTag()).action = action0;
		((SkinAction)mButton2.getTag()).action = action1;
		((SkinAction)mButton3.getTag()).action = action2;
		if (action0 == SkinAction.NONE) {
			mButton1.setVisibility(View.GONE);
		} else {
			mButton1.setVisibility(View.VISIBLE);
			setSkinAction(mButton1, action0, skin);
		}
		if (action1 == SkinAction.NONE) {
			mButton2.setVisibility(View.GONE);
		} else {
			mButton2.setVisibility(View.VISIBLE);
			setSkinAction(mButton2, action1, skin);
		}
		if (action2 == SkinAction.NONE) {
			mButton3.setVisibility(View.GONE);
		} else {
			mButton3.setVisibility(View.VISIBLE);
			setSkinAction(mButton3, action2, skin);
		}
	}
			
	private void setSkinAction(Button b, int action, SkinInfo skin) {
		b.setCompoundDrawablesWithIntrinsicBounds(SkinAction.getDrawable(action), 0, 0, 0);
		b.setText(SkinAction.getText(action));
		((SkinAction)b.getTag()).info = skin;
		LabelHint.setup(b);
		LabelHint.setup(b, SkinAction.getText(action));
	}


	/**
	 * Chooses the buttons from the skin's links. Uninstall is always first; website and donate
	 * appear only when their URL is non-null. For example, a skin with only a website URL shows
	 * Uninstall and Website, and the third button is hidden.
	 */
	private void createCustomSkinMenuItems(SkinInfo skin) {
		if (skin.getDonateUrl() != null && skin.getWebsiteUrl() != null) {
        	resetSkinActions(SkinAction.UNINSTALL, SkinAction.WEBSITE, SkinAction.DONATE, skin);
        } else if (skin.getDonateUrl() != null) {
        	resetSkinActions(SkinAction.UNINSTALL, SkinAction.NONE, SkinAction.DONATE, skin);
        } else if (skin.getWebsiteUrl() != null) {
        	resetSkinActions(SkinAction.UNINSTALL, SkinAction.WEBSITE, SkinAction.NONE, skin);
        } else {
        	resetSkinActions(SkinAction.UNINSTALL, SkinAction.NONE, SkinAction.NONE, skin);
        }
	}
	
	/**
	 * Packages with either of these prefixes open the in-app DonateActivity; any other package
	 * opens its donate URL in a viewer.
	 */
	private void showDonate(SkinInfo skin) {
        if (skin.getPackageName().startsWith("com.dortelin.skin.calendar")
        		|| skin.getPackageName().startsWith("com.dortelin.skins.calendar")) {
        	Intent intent = new Intent(this, DonateActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
        } else {
        	String donateUrl = skin.getDonateUrl();
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(donateUrl));
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			AppUtils.startActivitySafely(this, intent);
        }
	}
	

	/**
	 * ACTION_DELETE with a package: URI asks the system to uninstall that skin package.
	 */
	private void startUninstall(SkinInfo skin) {
		Intent intent = new Intent(Intent.ACTION_DELETE);
		Uri packageURI = Uri.fromParts("package", skin.getPackageName(), null);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setData(packageURI);
		startActivity(intent);
	}
	
	
	private void showWebsite(String websiteUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
		AppUtils.logDebug(websiteUrl);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		AppUtils.startActivitySafely(this, intent);
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the three action buttons carry a SkinAction tag; other tags are ignored.
		Object tag = v.getTag();
		if (tag instanceof SkinAction) {
			onSkinActionClick((SkinAction)tag);
		}
	}

	private void onSkinActionClick(SkinAction action) {
		// NONE has no case, but buttons with NONE are hidden and cannot be clicked.
		switch (action.action) {
		case SkinAction.OPTIONS:
        	Intent intent = new Intent(this, SkinOptionsActivity.class);
        	startActivity(intent);
			break;
		case SkinAction.WEBSITE:
			showWebsite(action.info.getWebsiteUrl());
			break;
		case SkinAction.DONATE:
			showDonate(action.info);
			break;
		case SkinAction.UNINSTALL:
			startUninstall(action.info);
			break;
		}
	}

	public void onSkinInit(SkinInfo skin) {
		updateSkinActions(skin);
	}
	
	/**
	 * If the chosen skin package has been uninstalled, the selection falls back to the stored
	 * built-in skin, that choice is saved, and then the grid is updated.
	 */
	public void refreshSelected(SkinGridFragment grid) {
		if (mSelectedSkinProvider != null) {
			if (!AppUtils.isPackageInstalled(this, mSelectedSkinProvider)) {
				mSelectedDefaultSkin = mStorage.getSkin(mAppWidgetProvider);
				mSelectedSkinProvider = null;
				mStorage.saveSkin(mSelectedDefaultSkin, null);
			}
		}
		grid.setSelectedSkin(mSelectedDefaultSkin, mSelectedSkinProvider);
	}
	
	/**
	 * Action codes for the buttons. getDrawable and getText return 0 for NONE or any unknown code,
	 * but resetSkinActions never passes NONE to setSkinAction.
	 */
	static class SkinAction {
		public static final int NONE = 0;
		public static final int WEBSITE = 1;
		public static final int DONATE = 2;
		public static final int UNINSTALL = 3;
		public static final int OPTIONS = 4;
		
		SkinInfo info;
		int action;
		
		public static int getDrawable(int action) {
			switch (action) {
			case SkinAction.OPTIONS:
				return R.drawable.ic_action_appereance;
			case SkinAction.WEBSITE:
				return R.drawable.ic_action_globe;
			case SkinAction.DONATE:
				return R.drawable.ic_action_gift;
			case SkinAction.UNINSTALL:
				return R.drawable.ic_action_trash;
			}
			return 0;
		}
		
		public static int getText(int action) {
			switch (action) {
			case SkinAction.OPTIONS:
				return R.string.options;
			case SkinAction.WEBSITE:
				return R.string.website;
			case SkinAction.DONATE:
				return R.string.donate;
			case SkinAction.UNINSTALL:
				return R.string.uninstall;
			}
			return 0;
		}
	}
	
	/**
	 * Implemented by the grids registered in onGridReady; onSkinApply calls change on each one.
	 */
	public interface SkinChangeCallback {
		void change(SkinInfo skinItemInfo);
	}
	
}
