/*
 * A task list cursor with no underlying cursor. Its fillRecord leaves each record at its defaults:
 * id 0 and a null name.
 */
package com.dortelin.calendar.tasks.astrid;

import com.dortelin.calendar.tasks.TaskListCursor;
import com.dortelin.calendar.tasks.TaskListRecord;

public class AstridEmptyListCursor
extends TaskListCursor
{
	protected AstridEmptyListCursor()
	{
		super(null);
	}
	
	@Override
	protected void fillRecord(TaskListRecord entry) {
		
	}
}
