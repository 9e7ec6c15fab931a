/*
 * Loads every skin in the background and pages them through a ViewPager, with one SkinGridFragment
 * for each mItemsOnPage entries. Loader 0 fills the shared mThemesList, updates the page count
 * from it and then calls each observer added by onGridReady, so each grid re-slices the list. The
 * widget id comes from saved state or from the arguments, and onCreate throws when it is invalid.
 * onCreateView must run before onActivityCreated, because the pager adapter is attached to the
 * view it creates.
 */
package com.dortelin.calendar.prefs;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.dortelin.calendar.R;
import com.dortelin.calendar.widget.SkinManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkinPagerFragment extends SherlockFragment implements LoaderCallbacks<List> {

	/**
	 * Shared with every page, which reads it directly; onLoadFinished refills this same object
	 * rather than replacing it, so pages keep seeing current data.
	 */
	ArrayList mThemesList = new ArrayList();
	/**
	 * The default of 6 is replaced in onCreate by columns times rows from resources.
	 */
	int mItemsOnPage = 6;
	private ViewPager mPager;
	private SkinAdapter mAdapter;
	private int mAppWidgetId;
    private static final String ARG_APP_WIDGET_ID = "appWidgetId";

	private Context mContext;

	/**
	 * Listeners added by onGridReady and called in turn after each finished load.
	 */
	private ArrayList mLoadCompleteObservers = new ArrayList();

	/**
	 * Create a new instance of SkinPagerFragment, providing the app widget id as an argument.
	 */
	static SkinPagerFragment newInstance(int appWidgetId) {
		SkinPagerFragment f = new SkinPagerFragment();

		// Supply the app widget id as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_APP_WIDGET_ID, appWidgetId);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getActivity();
		
		// Saved state takes priority over the arguments, so the id survives recreation.
		if (savedInstanceState != null)
			mAppWidgetId = savedInstanceState.getInt(ARG_APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		else
			mAppWidgetId = getArguments() != null ? getArguments().getInt(ARG_APP_WIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;
		
        // The fragment refuses to run without a real widget id.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
        	throw new IllegalArgumentException("wrong app widget");
        }
        
		// Example: a grid 3 wide and 2 high gives 6 skins per page.
		mItemsOnPage = getResources().getInteger(R.integer.skins_grid_count_x) * getResources().getInteger(R.integer.skins_grid_count_y);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses loader 0 if it exists, and forceLoad starts a fresh load on every
		// resume.
		getLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getFragmentManager is used, so the grid pages are added to the same manager as this
		// fragment.
		mAdapter = new SkinAdapter(getFragmentManager());
		
		mPager.setAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putInt(ARG_APP_WIDGET_ID, mAppWidgetId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root parameters are not applied against
        // the container.
        View view = inflater.inflate(R.layout.skins_pager, null, false);
		mPager = (ViewPager) view.findViewById(R.id.pager);

        return view;
	}
	
	public void onGridReady(final SkinGridFragment fragment) {
		Loader loader = getLoaderManager().getLoader(0);
		// Listens while the loader is started or reset, so every later load refreshes this page
		// too. A page made after the load gets the list already loaded at once.
		if (loader.isStarted() || loader.isReset()) {
			mLoadCompleteObservers.add(new Loader.OnLoadCompleteListener<List>() {
				@Override
				public void onLoadComplete(Loader<List> loader, List data) {
					fragment.setGridData(mItemsOnPage, mThemesList);
				}
			});
		}
		// The page is filled right away from whatever list is already loaded, which may be empty.
		fragment.setGridData(mItemsOnPage, mThemesList);
	}

	/**
	 * Example: 13 skins at 6 per page gives ceil(13 / 6) = 3 pages, and an empty list gives 0.
	 */
	private int calcPagesNum() {
		int count = mThemesList.size();
		if (count > 0)
			return (int) Math.ceil((double) count / mItemsOnPage);
		return 0;
	}

	@Override
	public Loader<List> onCreateLoader(int id, Bundle args) {
		return new SkinListLoader(mContext);
	}

	@Override
	public void onLoadFinished(Loader<List> loader, List data) {
		mThemesList.clear();
		mThemesList.addAll(data);
		int num = calcPagesNum();
		// The page count is set before notifyDataSetChanged so the pager picks up the new count.
		mAdapter.setItemsNumber(num);
		mAdapter.notifyDataSetChanged();

		// Observers run only after the pager is updated, so each page re-slices the refreshed
		// list.
		Iterator iterator = mLoadCompleteObservers.iterator();
		while (iterator.hasNext()) {
			Loader.OnLoadCompleteListener<List> observer = (Loader.OnLoadCompleteListener<List>) iterator.next();
			observer.onLoadComplete(loader, data);
		}

	}

	@Override
	public void onLoaderReset(Loader<List> loader) {
		mThemesList.clear();
	}
	
	/**
	 * @return the mAppWidgetId
	 */
	public int getAppWidgetId() {
		return mAppWidgetId;
	}

	class SkinAdapter extends FragmentPagerAdapter {

		private int mPagesNumber = 0;

		public SkinAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// Pager positions are 0-based but grid page numbers are 1-based, which matches the
			// (num - 1) * max offset in SkinGridFragment.
			SkinGridFragment fragment = SkinGridFragment.newInstance(position + 1);
			return fragment;
		}

		@Override
		public int getCount() {
			return mPagesNumber;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void setItemsNumber(int num) {
			mPagesNumber = num;
		}

	}

	/**
	 * Static, so the background load holds no reference to the fragment, only to the context it is
	 * given.
	 */
	public static class SkinListLoader extends AsyncTaskLoader<List> {
			
		private Context mContext;
		
		public SkinListLoader(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public List loadInBackground() {
			List skins = SkinManager.getInstalledSkins(mContext);
			List builtin = SkinManager.getBuiltinSkins(mContext);
			// Built-in skins come first and installed ones follow, which fixes their order across
			// the pages.
			builtin.addAll(skins);
			return builtin;
		}
	}

}
