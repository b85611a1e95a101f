/*
 * Before each test, fills the database with three tags and four plans, then checks
 * PlanDataSource's search filters and tag reset against those rows. The plans are 会議 on 20240310
 * with tag 2, 定例会議 across all of March with tag 0, O'Neil面談 from 20240320 to 20240322 with tag 2,
 * and 外出 on 20240401 with tag 3.
 */
package jp.melvono.hiron.StampCalendar.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanDataSourceTest {
	private PlanDataSource plans;

	@Before
	public void open() {
		plans = new PlanDataSource(RuntimeEnvironment.getApplication());
		plans.open();
		TagDataSource tags = new TagDataSource(RuntimeEnvironment.getApplication());
		tags.open();
		for (String name : new String[] { "家", "仕事", "外" }) {
			Tag tag = new Tag();
			tag.setName(name);
			tags.createTag(tag);
		}
		tags.close();
		add("会議", 20240310, 20240310, 2);
		add("定例会議", 20240301, 20240331, 0);
		// The apostrophe in this title is searched for below, so a quote character in the search
		// word must be matched as text.
		add("O'Neil面談", 20240320, 20240322, 2);
		add("外出", 20240401, 20240401, 3);
	}

	@After
	public void close() {
		plans.close();
	}

	@Test
	public void searchAndsTitleTagAndBothDateBounds() {
		// Results come back in start-date order, not insertion order: 定例会議 (20240301) comes before
		// 会議 (20240310). With tag 0 or -1 no plan is left out for its tag, yet the last assertion
		// shows that an empty word, tag 0 and no dates together give no rows.
		assertEquals("[定例会議, 会議]", titles("会議", 0, -1, -1));
		assertEquals("[O'Neil面談]", titles("O'Neil", -1, -1, -1));
		assertEquals("[会議, O'Neil面談]", titles("", 2, -1, -1));
		assertEquals("[会議]", titles("会議", 2, -1, -1));
		// sdate on or before the first date, edate on or after the second, both inclusive
		assertEquals("[定例会議, 会議]", titles("", 0, 20240310, -1));
		assertEquals("[定例会議, O'Neil面談, 外出]", titles("", 0, -1, 20240322));
		// Trace: start on or before 20240319 keeps 定例会議 and 会議 and drops O'Neil面談 (20240320); end
		// on or after 20240310 keeps both, since 会議 ends exactly on the 10th.
		assertEquals("[定例会議, 会議]", titles("", 0, 20240319, 20240310));
		assertEquals("[]", titles("", 0, -1, -1));
	}

	@Test
	public void resetTagUntagsOnlyThatTagsPlans() {
		// Only 会議 and O'Neil面談 had tag 2, so they become 0. 外出 keeps 3, and getAllPlans lists the
		// plans in insertion order.
		plans.resetTag(2);
		List<String> tags = new ArrayList<String>();
		for (Plan p : plans.getAllPlans()) tags.add(p.getTitle() + p.getTag());
		assertEquals("[会議0, 定例会議0, O'Neil面談0, 外出3]", tags.toString());
	}

	/**
	 * Joins each row's title into List.toString form, so an empty search reads "[]".
	 */
	private String titles(String word, int tag, int sdate, int edate) {
		List<String> titles = new ArrayList<String>();
		for (Map<String, String> m : plans.searchPlans(word, tag, sdate, edate)) titles.add(m.get("title"));
		return titles.toString();
	}

	private void add(String title, int sdate, int edate, int tag) {
		Plan p = new Plan();
		p.setTitle(title);
		p.setSdate(sdate);
		p.setEdate(edate);
		p.setTag(tag);
		plans.createPlan(p);
	}
}
