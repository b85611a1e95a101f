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
	 * Merges measures (flagged true) and plans (flagged false) into one new list ordered by start
	 * time. A null list is skipped. The items themselves are flagged in place.
	 */
	public List<MeasurePlan> sortByTime(List<Plan> list1, List<Measure> list2) {
		List<MeasurePlan> sortList = new ArrayList<MeasurePlan>();

		if (list2 != null) {
			for (int i = 0; i < list2.size(); i++) {
				MeasurePlan mp = list2.get(i);
				mp.setMeasure(true);
				sortList.add(mp);
			}
		}

		if (list1 != null) {
			for (int i = 0; i < list1.size(); i++) {
				MeasurePlan pl = list1.get(i);
				pl.setMeasure(false);
				sortList.add(pl);
			}
		}

		// The sort is stable, so at equal start times measures stay ahead of plans.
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
