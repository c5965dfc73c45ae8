/*
 * Saves and loads the liked list through LikesStore on a fresh application: nothing saved loads as
 * an empty list, order is kept as given, and each save replaces the whole list, also with a
 * shorter or empty one.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LikesStoreTest {
	@Test
	public void likesAreKeptInOrderAndAShorterListReplacesALongerOne() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(List.of(), LikesStore.loadLikes(context));
		assertTrue(LikesStore.saveLikes(context, new ArrayList<>(Arrays.asList(9, 2, 30))));
		assertEquals(List.of(9, 2, 30), LikesStore.loadLikes(context));
		// A one-item list after three items must not leave the old trailing entries behind.
		LikesStore.saveLikes(context, new ArrayList<>(List.of(30)));
		assertEquals(List.of(30), LikesStore.loadLikes(context));
		LikesStore.saveLikes(context, new ArrayList<>());
		assertEquals(List.of(), LikesStore.loadLikes(context));
	}
}
