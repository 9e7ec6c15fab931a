package com.dortelin.calendar.prefs;

import android.app.ListFragment;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortelin.calendar.R;

/**
 * Lists entries to restore for the current widget, using the same widget-id handoff as the
 * preference fragments.
 */
public class WidgetPrefsActivityHC$RestoreFragment extends ListFragment {
    private int mAppWidgetId;
    private RestoreManager mRestoreManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppWidgetId = 0;
        // On a fresh start the id comes from Config; after recreation the saved id is used and
        // copied back to Config.
        if (savedInstanceState == null) {
            mAppWidgetId = Config.getStaticAppWidgetId();
        } else {
            mAppWidgetId = savedInstanceState.getInt("appWidgetId");
            Config.setStaticAppWidgetId(mAppWidgetId);
        }
        mRestoreManager = new RestoreManager((PreferenceActivity) getActivity(), mAppWidgetId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("appWidgetId", mAppWidgetId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means the fragment has no visible view, so nothing is inflated.
        if (container != null) {
            return inflater.inflate(R.layout.restore_list, null);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager is initialised before its adapter is read, and loaded only after the adapter
        // is attached.
        mRestoreManager.init();
        setListAdapter(mRestoreManager.getAdapter());
        mRestoreManager.load();
    }
}
