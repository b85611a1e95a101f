/*
 * Merges measures and plans into one new list ordered by start time, flagging each entry so
 * callers can tell which kind it came from.
 */
package jp.melvono.hiron.StampCalendar.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasurePlan;
import jp.melvono.hiron.StampCalendar.database.Plan;

public class SortMeasurePlan {
	/**
	 * Either list may be null and is then skipped. Collections.sort is stable, so a measure and a
	 * plan with equal start times keep the measure first.
	 */
	public List<MeasurePlan> sortByTime(List<Plan> plans, List<Measure> measures) {
		List<MeasurePlan> sortList = new ArrayList<MeasurePlan>();

		if (measures != null) {
			for (int i = 0; i < measures.size(); i++) {
				MeasurePlan mp = measures.get(i);
				mp.setMeasure(true);
				sortList.add(mp);
			}
		}

		if (plans != null) {
			for (int i = 0; i < plans.size(); i++) {
				MeasurePlan pl = plans.get(i);
				pl.setMeasure(false);
				sortList.add(pl);
			}
		}

		Collections.sort(sortList, new TimeComparator());

		return sortList;
	}

	// 時間の比較クラス
	public class TimeComparator implements Comparator<MeasurePlan> {
		public int compare(MeasurePlan pl1, MeasurePlan pl2) {
			return pl1.getStime().compareTo(pl2.getStime());
		}
	}
}
