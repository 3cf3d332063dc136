/*
 * Checks the parsing of opening hours. A week is seven day strings joined by "|", a day holds up
 * to two "HH:MM-HH:MM" slots joined by "/", and a closed day is empty. The tests cover printing
 * the hours back, the French summary that groups equal consecutive days, open-at-time checks and
 * malformed input.
 */
package com.ixrotra.lys.object;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private static final String BAKERY = "|07:00-13:00/15:00-19:30|07:00-13:00/15:00-19:30|07:00-13:00/15:00-19:30|07:00-13:00/15:00-19:30|07:00-19:30|07:00-12:30";

	private static Time at(int hour, int minute) {
		Time t = new Time();
		t.hour = hour;
		t.minute = minute;
		return t;
	}

	@Test
	public void weekParsesAndPrintsGroupedRuns() {
		Schedule s = new Schedule(BAKERY);
		assertTrue(s.isScheduled);
		assertEquals(BAKERY, s.toString());
		// Monday is empty and left out. Tuesday to Friday share hours and print as one run, with
		// the slots separated by " / ".
		assertEquals("du mardi au vendredi 07:00-13:00 / 15:00-19:30\nle samedi 07:00-19:30\nle dimanche 07:00-12:30\n", s.toSpecialString());
	}

	@Test
	public void runsReachSundayAndEqualDaysApartStaySeparate() {
		assertEquals("du lundi au dimanche 09:05-12:00\n", new Schedule("09:05-12:00|09:05-12:00|09:05-12:00|09:05-12:00|09:05-12:00|09:05-12:00|09:05-12:00").toSpecialString());
		// Monday and Wednesday have the same hours, but Tuesday between them differs, so only
		// consecutive equal days are grouped.
		assertEquals("le lundi 09:00-12:00\nle mardi 10:00-12:00\nle mercredi 09:00-12:00\n", new Schedule("09:00-12:00|10:00-12:00|09:00-12:00||||").toSpecialString());
	}

	@Test
	public void anythingButSevenDaysLeavesTheWeekUnscheduled() {
		Schedule s = new Schedule("09:00-12:00|09:00-12:00");
		assertFalse(s.isScheduled);
		assertEquals("", s.toSpecialString());
		assertFalse(new Schedule("").isScheduled);
	}

	@Test
	public void dayWithTwoSlotsIsOpenInsideEitherOnlyAndClosedDaysNever() {
		DaySchedule d = new DaySchedule("09:00-12:00/14:00-19:00");
		assertTrue(d.isScheduled);
		assertTrue(d.isOpenAtTime(at(10, 30)));
		assertTrue(d.isOpenAtTime(at(18, 59)));
		assertFalse(d.isOpenAtTime(at(13, 0)));
		// Both ends are excluded: 09:00 and 19:00 count as closed, while 18:59 is open.
		assertFalse(d.isOpenAtTime(at(9, 0)));
		assertFalse(d.isOpenAtTime(at(19, 0)));
		assertFalse(new DaySchedule("").isOpenAtTime(at(10, 30)));
		DaySchedule three = new DaySchedule("08:00-09:00/10:00-11:00/12:00-13:00");
		// A third slot makes the whole day unscheduled, with no slot kept.
		assertFalse(three.isScheduled);
		assertTrue(three.timeSlots.isEmpty());
	}

	@Test
	public void slotOverMidnightEndsNextDay() {
		TimeSlot night = new TimeSlot("22:00-02:00");
		assertTrue(night.isScheduled);
		assertTrue(night.isOpenAtTime(at(23, 30)));
		// 21:00 is before the start. 23:30 counts as open even though the end, 02:00, is smaller
		// than the start.
		assertFalse(night.isOpenAtTime(at(21, 0)));
		assertEquals("22:00-02:00", night.toString());
	}

	@Test
	public void malformedSlots() {
		TimeSlot noEnd = new TimeSlot("09:00");
		assertFalse(noEnd.isScheduled);
		assertEquals("", noEnd.toString());
		assertFalse(noEnd.isOpenAtTime(at(9, 30)));
		// A slot without an end is just unscheduled, but "9h" hours make Schedule throw
		// NumberFormatException.
		assertThrows(NumberFormatException.class, () -> new Schedule("9h-12h||||||"));
	}
}
