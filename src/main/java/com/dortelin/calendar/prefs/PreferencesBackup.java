/*
 * A serializable backup of a widget's Preferences together with two raw ArrayLists of selected
 * calendar and task list entries. readObject gives an empty task list when the field is missing,
 * so data saved without it still loads. The calendar list gets no such default and may be null.
 */
package com.dortelin.calendar.prefs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PreferencesBackup implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList selectedCalendarsMD5;
	private ArrayList selectedTaskListsMD5;
	private Preferences main;
	
	public PreferencesBackup(ArrayList selectedCalendarsMD5,
			ArrayList selectedTaskListsMD5, Preferences main) {
		super();
		this.selectedCalendarsMD5 = selectedCalendarsMD5;
		this.selectedTaskListsMD5 = selectedTaskListsMD5;
		this.main = main;
	}

	public ArrayList getSelectedCalendarsMD5() {
		return selectedCalendarsMD5;
	}

	public ArrayList getSelectedTaskListsMD5() {
		return selectedTaskListsMD5;
	}

	public Preferences getMain() {
		return main;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
	{
	  in.defaultReadObject();
	  
	  if( selectedTaskListsMD5 == null ){
		  selectedTaskListsMD5 = new ArrayList();
	  }
	}
	
}
