/*
 * Maps device event codes to display names from two parallel resource arrays, filled once in the
 * constructor.
 */
package com.brivibex.elstat.controller;

import android.content.Context;
import android.util.SparseArray;

import com.brivibex.elstat.live.oem.R;

public class NexoEventsHelper
{
	private SparseArray<String> eventNames = new SparseArray<>();


	public NexoEventsHelper(Context context)
	{
		int[] eventCodes = context.getResources().getIntArray(R.array.NEXO_EVENTS_CODES);
		String[] eventStrings = context.getResources().getStringArray(R.array.NEXO_EVENTS_NAMES);

		// The names array must be at least as long as the codes array. getEventName returns null
		// for any code without an entry.
		for(int i = 0; i < eventCodes.length; i++)
		{
			eventNames.append(eventCodes[i], eventStrings[i]);
		}
	}


	public String getEventName(int eventCode)
	{
		return eventNames.get(eventCode);
	}
}
