/*
 * Shows one page of the skin list as a grid, where each cell shows a skin's title, preview or
 * icon, author, a multi-event marker and whether it is the selected skin. The fragment reads its
 * 1-based page number from its arguments. Once its view and adapter exist, it calls the host
 * activity's onGridReady so that data can be pushed in through setGridData. setGridData works out
 * this page's slice of the full list and hands the whole list, with a count and an offset, to the
 * adapter, which maps grid positions onto that slice. Clicks pass the tapped skin to the activity,
 * and change() moves the selection and redraws.
 */
package com.dortelin.calendar.prefs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortelin.calendar.R;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.widget.SkinInfo;

import java.util.ArrayList;
import java.util.List;

public class SkinGridFragment extends Fragment implements AdapterView.OnItemClickListener, SkinChooserActivity.SkinChangeCallback {

	private GridView mGridView;
	private GridItemAdapter mAdapter;
	/**
	 * 1-based page number, read from the arguments in onCreate (1 when there are none);
	 * setGridData turns it into this page's offset.
	 */
	private int mNum;
	/**
	 * The cast in onAttach means the host must be a SkinChooserActivity, otherwise attaching
	 * throws ClassCastException.
	 */
	private SkinChooserActivity mActivity;
	/**
	 * change() sets at most one of these two fields and nulls the other; when the provider is
	 * non-null it decides the selection by package name.
	 */
	private String mSelectedSkinProvider;
	private String mSelectedDefaultSkin;

	/**
	 * Create a new instance of SkinGridFragment, providing "num" as an argument.
	 */
	static SkinGridFragment newInstance(int num) {
		SkinGridFragment f = new SkinGridFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}
	
	/**
	 * Holds the full skin list but exposes only mCount entries starting at mOffset, so every page
	 * can share one list.
	 */
	public class GridItemAdapter extends ArrayAdapter<SkinInfo>{
		private int mCount = 0;
		private int mOffset= 0;
		
		public GridItemAdapter(Context context) {
			super(context, R.layout.skins_item, android.R.id.text1);
		}
		
		/**
		 * Example: update(4, 6, list of 10) clears the adapter and stores all 10 entries, and the
		 * grid then shows entries 6 to 9.
		 */
		public void update(int count, int offset, List<SkinInfo> listdata){
			clear();
			mCount = count;
			mOffset = offset;
			// ArrayAdapter.addAll only exists from Honeycomb on, so older platforms add the
			// entries one at a time.
			if (AppUtils.isPreHoneycomb) {
				for(SkinInfo themeInfo: listdata)
					add(themeInfo);
			}
			else {
				addAll(listdata);
			}
		}
		
		private int getIndex(int position){
			return mOffset + position;
		}

		@Override
		public int getCount() {
			// Returns the page's slice size, not the number of stored entries, so the grid never
			// asks for positions past this page.
			return mCount;
		}

		@Override
		public SkinInfo getItem(int position) {
			// Position 0 on a page with offset 6 returns entry 6 of the full list.
			return super.getItem(getIndex(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled cells are reused, so each branch below sets visibility and background both
            // ways to clear what an earlier skin left behind.
            if (view == null) {
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.skins_item, null);
            }
            
            SkinInfo theme = this.getItem(position);
            boolean selected = isSkinSelected(theme);

			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			tv.setText(theme.getTitle());

			View container = view.findViewById(R.id.container);
			View selectedIcon = view.findViewById(R.id.selected_icon);
			if (!selected) {
				selectedIcon .setVisibility(View.INVISIBLE);
				container.setBackgroundResource(R.drawable.skin_bg);
			} else {
				selectedIcon.setVisibility(View.VISIBLE);
				container.setBackgroundResource(R.drawable.skin_select_bg);
			}

			ImageView iv = (ImageView) view.findViewById(R.id.skin_preview);
			// The preview is preferred and the icon is the fallback; when a skin has neither, the
			// image view is left untouched.
			if (theme.getPreview() != null){
				iv.setImageDrawable(theme.getPreview());
			}
			else if (theme.getIcon() != null){
				iv.setImageDrawable(theme.getIcon());
			}
			
			TextView tvAuthor = (TextView) view.findViewById(R.id.author);
			if (theme.getAuthor() == null){
				tvAuthor.setVisibility(View.INVISIBLE);
			}
			else {
				tvAuthor.setVisibility(View.VISIBLE);
				tvAuthor.setText(theme.getAuthor());
			}
			
			ImageView ivMultiple = (ImageView) view.findViewById(R.id.icon_multiple);
			if (theme.isSingleEvent()){
				ivMultiple.setVisibility(View.GONE);
			}
			else {
				ivMultiple.setVisibility(View.VISIBLE);
			}

			return view;
		}
		
        
	}

	public int getNum() {
		return mNum;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (SkinChooserActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no parent container there is nothing to attach the grid to, so no view is built.
		if (container == null) {
			return null;
		}

		View view = inflater.inflate(R.layout.skins_grid, container, false);
		mGridView = (GridView) view.findViewById(R.id.gridview);
		
		mAdapter = new GridItemAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		

		// This must come after the adapter is set, because the host may call setGridData straight
		// away and that call uses mAdapter.
		mActivity.onGridReady(this);

		return view;
	}

	/**
	 * A non-null provider package decides the result on its own; otherwise the skin's value is
	 * compared with the default skin value, and a skin with a null value is never selected.
	 */
	final boolean isSkinSelected(SkinInfo theme){
		boolean selected = false;
		if (mSelectedSkinProvider != null) {
			selected = mSelectedSkinProvider.equals(theme.getPackageName());
		} else if (theme.getValue() != null) {
			selected = theme.getValue().equals(mSelectedDefaultSkin);
		}
		return selected;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// mAdapter.getItem adds the page offset, so the click position maps to the right entry of
		// the full list.
		SkinInfo theme = mAdapter.getItem(position);
		applySkin(theme);

	}


	private void applySkin(SkinInfo theme) {
		mActivity.onSkinApply(theme);
	}


	/**
	 * Example with max 6 and 10 skins: page 1 gets offset 0 and count 6, page 2 gets offset 6 and
	 * count 10 minus 6 = 4, and page 3 gets offset 12 and count 0.
	 */
	public void setGridData(int max, ArrayList themesList) {
		int offset = (mNum - 1) * max;
		int count = themesList.size();
		
		if (count > offset + max)
			count = max;
		else if (count > offset)
			count = count - offset;
		else
			count = 0;
		
		// The activity first refreshes this page's selection. The whole list, not just this page,
		// is then scanned, and only the first selected skin is reported through onSkinInit.
		mActivity.refreshSelected(this);
		for (Object obj : themesList) {
			SkinInfo theme = (SkinInfo) obj;
			if (isSkinSelected(theme)) {
				mActivity.onSkinInit(theme);
				break;
			}
		}
		
		mAdapter.update(count, offset, themesList);
	}

	public void setSelectedSkin(String selectedValue, String selectedPkg) {
		mSelectedDefaultSkin = selectedValue;
		mSelectedSkinProvider = selectedPkg;		
	}

	@Override
	public void change(SkinInfo theme) {
		// Default themes are matched by value and all others by package name, which is the split
		// isSkinSelected relies on.
		if (theme.isDefaultTheme()){
			setSelectedSkin(theme.getValue(), null);
		}
		else {
			setSelectedSkin(null, theme.getPackageName());
		}
		// Redraws the cells so the selection marker and background follow the new choice.
		mAdapter.notifyDataSetChanged();
	}
}
