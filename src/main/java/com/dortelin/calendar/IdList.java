/*
 * Exposes an int array of ids as a read-only List, boxing each element on access; AbstractList's
 * defaults reject add and set.
 */
package com.dortelin.calendar;

import java.util.AbstractList;

class IdList extends AbstractList {

	private final int[] mIds;
	final SettingsChoiceActivity activity;

	IdList(SettingsChoiceActivity activity, int[] ids) {
		super();
		this.activity = activity;
		this.mIds = ids;
	}

	public Integer getId(int i) {
		return mIds[i];
	}

	public Object get(int position) {
		return getId(position);
	}

	public int size() {
		return mIds.length;
	}

}
