/*
 * Checks that existTag finds a tag only after createTag and only by its whole name, so "Bob" does
 * not match the stored "Bob's". The apostrophe also passes a quote character through the lookup.
 */
package jp.melvono.hiron.StampCalendar.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagDataSourceTest {

	@Test
	public void existTagMatchesTheWholeNameOnly() {
		TagDataSource tags = new TagDataSource(RuntimeEnvironment.getApplication());
		tags.open();
		Tag tag = new Tag();
		tag.setName("Bob's");
		assertEquals(false, tags.existTag(tag));
		tags.createTag(tag);
		assertEquals(true, tags.existTag(tag));
		tag.setName("Bob");
		assertEquals(false, tags.existTag(tag));
		tags.close();
	}
}
