/*
 * Holds a week of DaySchedules parsed from seven "|"-separated day strings, Monday first. isOpen
 * picks today's entry and asks it about the current time. toSpecialString prints French lines,
 * merging consecutive days that have equal slots.
 */
package com.ixrotra.lys.object;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;

public class Schedule
{
	/**
	 * Either empty or exactly seven entries, since the parsing constructor adds nothing unless it
	 * finds seven parts.
	 */
	ArrayList<DaySchedule> daySchedules;
	public boolean isScheduled;

	public Schedule()
	{
		daySchedules = new ArrayList<DaySchedule>();
	}

	public Schedule(String s)
	{
		daySchedules = new ArrayList<DaySchedule>();
		// A limit of -1 keeps trailing empty strings, so "…|" with an empty Sunday still yields
		// seven parts.
		String[] daySlots = s.split("\\|", -1);

		// Any other count leaves isScheduled false and the list empty, which is why callers check
		// isScheduled before isOpen.
		if(daySlots.length != 7)
			return;

		for (String daySlot : daySlots)
			daySchedules.add(new DaySchedule(daySlot));

		isScheduled = true;
	}
	
	public boolean isOpen()
	{
		Time now = new Time();
		// Example: Sunday has weekDay 0 and maps to (0+6)%7 = 6, the last entry; Monday has 1 and
		// maps to 0.
		now.setToNow();
		// Time.weekDay starts on Sunday, the schedule starts on Monday
		return daySchedules.get((now.weekDay + 6) % 7).isOpenAtTime(now);
	}

	public String toString()
	{
		ArrayList<String> schedules = new ArrayList<String>();
		for (DaySchedule schedule : daySchedules)
			schedules.add(schedule.toString());

		return TextUtils.join("|", schedules);
	}

	public String toSpecialString()
	{
		String finalString = "";


		for(int day = 0; day < daySchedules.size(); day++)
		{
			DaySchedule daySlots = daySchedules.get(day);
			if(!daySlots.isScheduled)
				continue;

			String lineString = "";

			// If Monday to Friday hold equal slots this gives "du lundi au vendredi ". The inner
			// loop moves day to the end of the run, so the outer loop resumes after it.
			if(day < daySchedules.size() - 1 && daySlots.isEqual(daySchedules.get(day + 1)))
			{
				lineString += String.format("du %s au ", getWeekDay(day));
				while(day < daySchedules.size() - 1 && daySlots.isEqual(daySchedules.get(day + 1)))
					day++;
				lineString += String.format("%s ", getWeekDay(day));
			}
			else
				lineString += String.format("le %s ", getWeekDay(day));

			for(int slotIndex = 0; slotIndex < daySlots.timeSlots.size(); slotIndex++)
			{
				TimeSlot slot = daySlots.timeSlots.get(slotIndex);

				if(slotIndex > 0)
					lineString += " / ";

				lineString += slot.toString();
			}
			lineString += "\n";

			finalString += lineString;
		}

		return finalString;
	}

	/**
	 * Indexes 0 to 6 map to Monday through Sunday; any other value returns null.
	 */
	public String getWeekDay(int day)
	{
		String s = null;
		switch(day)
		{
			case 0: s = "lundi"; break;
			case 1: s = "mardi"; break;
			case 2: s = "mercredi"; break;
			case 3: s = "jeudi"; break;
			case 4: s = "vendredi"; break;
			case 5: s = "samedi"; break;
			case 6: s = "dimanche"; break;
		}

		return s;
	}
}
