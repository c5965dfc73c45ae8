/*
 * Public constants hold the generated IDs of three background drawables and of the nine-patch that
 * DrawableHelper.getTintedNinePatch loads.
 */
package app.resids;

import com.ralrelio.rainsounds.R;

public abstract class DrawableIds {
    public static final int primaryDrawableRes = R.drawable.cb_new_rain_background_1;
    public static final int secondaryDrawableRes = R.drawable.cb_new_rain_background_2;
    public static final int tertiaryDrawableRes = R.drawable.cb_new_rain_background_theme_1;
    public static final int ninePatchDrawableRes = R.drawable.view_background1_top;
}
