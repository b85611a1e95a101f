/*
 * Checks that sortByTime merges a day's plans and stamps into one list ordered by start time, and
 * that a null plan list gives just the stamps. An empty start time sorts ahead of any clock time,
 * and at an equal time a stamp comes before a plan, as stampAllDay before planAllDay and stamp9
 * before plan9 show.
 */
package jp.melvono.hiron.StampCalendar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasurePlan;
import jp.melvono.hiron.StampCalendar.database.Plan;

public class SortMeasurePlanTest {

	@Test
	public void dayListIsInStartTimeOrderWithAllDayFirstAndStampsBeforePlans() {
		Measure stamp9 = measure("09:00");
		Measure stampAllDay = measure("");
		Plan plan8 = plan("08:00");
		Plan plan9 = plan("09:00");
		Plan planAllDay = plan("");

		// The plans are given out of order (plan9 before plan8), so the result cannot pass merely
		// by keeping the input order.
		List<MeasurePlan> day = new SortMeasurePlan().sortByTime(Arrays.asList(plan9, planAllDay, plan8),
				Arrays.asList(stamp9, stampAllDay));

		assertEquals(5, day.size());
		assertSame(stampAllDay, day.get(0));
		assertSame(planAllDay, day.get(1));
		assertSame(plan8, day.get(2));
		assertSame(stamp9, day.get(3));
		assertSame(plan9, day.get(4));
		// Once both kinds share the MeasurePlan list, isMeasure is what tells a stamp from a plan.
		assertEquals(true, stamp9.isMeasure());
		assertEquals(false, plan9.isMeasure());
		// a day with no plans or no stamps
		assertEquals(1, new SortMeasurePlan().sortByTime(null, Arrays.asList(stamp9)).size());
	}

	private static Measure measure(String stime) {
		Measure m = new Measure();
		m.setStime(stime);
		return m;
	}

	private static Plan plan(String stime) {
		Plan p = new Plan();
		p.setStime(stime);
		return p;
	}
}
