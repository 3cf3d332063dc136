/*
 * Parses one day's opening hours from up to two "/"-separated time slots and answers whether any
 * of them is open at a given time.
 */
package com.ixrotra.lys.object;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;

public class DaySchedule
{
	public ArrayList<TimeSlot> timeSlots;
	public boolean isScheduled;
	
	public DaySchedule(String s)
	{
		timeSlots = new ArrayList<TimeSlot>();
		isScheduled = false;
		// Splitting "" yields one empty element, so the length check on the string is what makes
		// an empty day unscheduled.
		String[] slots = s.split("\\/");
		
		// For example "08:00-12:00/14:00-19:00" gives two slots, whereas three slots leave the day
		// empty and unscheduled.
		if(s.length() == 0 || slots.length > 2)
			return;
		
		for (String slot : slots)
			timeSlots.add(new TimeSlot(slot));
		
		isScheduled = slots.length > 0;
	}
	
	public boolean isOpenAtTime(Time t)
	{
		if(!isScheduled)
			return false;
		
		boolean isOpen = false;
		for (TimeSlot timeSlot : timeSlots)
			isOpen |= timeSlot.isOpenAtTime(t);
		
		return isOpen;
	}
	
	/**
	 * Slots are compared in order, so the same slots in swapped order are not equal; isScheduled
	 * is not compared.
	 */
	public boolean isEqual(DaySchedule rhs)
	{
		if(!(timeSlots.size() == rhs.timeSlots.size()))
			return false;
		
		for (int i = 0; i < timeSlots.size(); i++)
			if(!timeSlots.get(i).isEqual(rhs.timeSlots.get(i)))
				return false;
		
		return true;
	}
	
	public String toString()
	{
		ArrayList<String> s = new ArrayList<String>();
		for (TimeSlot timeSlot : timeSlots)
			s.add(timeSlot.toString());
		return TextUtils.join("/", s);
	}
}
