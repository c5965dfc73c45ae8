/*
 * Static helpers load colors and drawables through the support libraries and tint them.
 * getTintedNinePatch chains these steps: it loads the nine-patch named in DrawableIds, resolves
 * the color resource, and paints that color over the drawable.
 */
package app.resids;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

abstract class DrawableHelper {
    static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    static Drawable getDrawable(Context context, int drawableRes) {
        return AppCompatResources.getDrawable(context, drawableRes);
    }

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    static Drawable getTintedNinePatch(Context context, int colorRes) {
        // The cast throws ClassCastException if the resource does not load as a NinePatchDrawable.
        return tint((NinePatchDrawable) getDrawable(context, DrawableIds.ninePatchDrawableRes), getColor(context, colorRes));
    }

    static Drawable tint(Drawable drawable, int color) {
        // SRC_IN keeps the drawable's alpha and replaces every visible pixel with the color. The
        // same instance is changed and returned.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
