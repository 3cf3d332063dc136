/*
 * Represents one "HH:MM-HH:MM" opening range as two Time values with only their clock fields set,
 * and tests whether a time of day falls inside it.
 */
package com.ixrotra.lys.object;

import android.text.format.Time;

public class TimeSlot
{
	public Time start;
	public Time end;
	public boolean isScheduled;

	public TimeSlot()
	{
		start = new Time();
		end = new Time();
		isScheduled = false;
	}

	public TimeSlot(String s)
	{
		start = new Time();
		end = new Time();
		isScheduled = false;

		// With no "-", the slot stays unscheduled. A part without ":" or with non-numeric text
		// throws from the index or from parseInt.
		String[] slot = s.split("-");

		if(slot.length < 2)
			return;

		String[] startTime = slot[0].split(":");
		String[] endTime = slot[1].split(":");

		start.hour = Integer.parseInt(startTime[0]);
		start.minute = Integer.parseInt(startTime[1]);

		end.hour = Integer.parseInt(endTime[0]);
		end.minute = Integer.parseInt(endTime[1]);

		// For an overnight range such as "22:00-02:00", start is after end, so end moves to the
		// next day and compares as later.
		if(start.after(end))
			end.monthDay += 1;

		isScheduled = true;
	}

	public boolean isOpenAtTime(Time t)
	{
		// Only hour and minute are copied, so the other date fields match the zeroed ones of start
		// and the comparison reduces to the clock.
		Time ct = new Time();
		ct.hour = t.hour;
		ct.minute = t.minute;

		// Both comparisons are strict, so the exact start or end minute counts as closed.
		return isScheduled && ct.before(end) && ct.after(start);
	}

	/**
	 * Compares only hours and minutes; the day shift of an overnight end and isScheduled do not
	 * take part.
	 */
	public boolean isEqual(TimeSlot rhs)
	{
		return start.hour == rhs.start.hour && start.minute == rhs.start.minute && end.hour == rhs.end.hour && end.minute == rhs.end.minute;
	}

	public String toString()
	{
		if(!isScheduled)
			return "";

		return start.format("%H:%M") + "-" + end.format("%H:%M");
	}
}
