/*
 * Checks two resource helpers against the app's real resources under Robolectric: the tinted
 * nine-patch that DrawableHelper loads, and ResourceIdList read from the resourceids integer
 * array.
 */
package app.resids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.utils.ResourceIdList;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelpersTest {

	@Test
	public void tintedNinePatchLoadsFromTheAppAndCarriesTheTint() {
		Context context = RuntimeEnvironment.getApplication();
		Drawable drawable = DrawableHelper.getTintedNinePatch(context, com.ralrelio.rainsounds.R.color.state_on);
		assertTrue(drawable instanceof NinePatchDrawable);
		int color = context.getColor(com.ralrelio.rainsounds.R.color.state_on);
		// The tint has to be an SRC_IN filter of the resolved colour, so the patch's drawn pixels
		// take that colour and keep their own alpha.
		assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), ((NinePatchDrawable) drawable).getPaint().getColorFilter());
	}

	@Test
	public void resourceIdListEndsAtTheFirstMinusOne() {
		Context context = RuntimeEnvironment.getApplication();
		int[] raw = context.getResources().getIntArray(com.ralrelio.rainsounds.R.array.resourceids);
		ResourceIdList list = new ResourceIdList(context);
		// The array ends in a -1 marker that the list does not count, so a 5-entry array gives a
		// list of 4.
		assertEquals(raw.length - 1, list.size());
		assertEquals(-1, raw[raw.length - 1]);
		for (int i = 0; i < list.size(); i++)
			assertEquals(raw[i], list.getId(i));
		// A null context yields an empty list instead of failing.
		assertEquals(0, new ResourceIdList(null).size());
	}
}
