package app.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;

import com.google.android.gms.ads.AdSize;
import com.medio.myutilities.Utilities;

public abstract class WindowInsetsHelper {

    /**
     * Applies the window insets to the given view as padding.
     * Only on API 35 and above; a no-op on earlier versions.
     * @param activity The activity containing the view
     * @param viewId The resource ID of the view to apply insets to
     */
    public static void applyInsetsPadding(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        // Does nothing when the view is missing or the API level is below 35.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                    // Each padding value is the larger of the matching cutout and system-bar
                    // values. For example, 80 and 63 give 80.
                    int topInset = Math.max(cutout.top, sysBars.top);
                    int bottomInset = Math.max(cutout.bottom, sysBars.bottom);

                    // Horizontal insets are applied only in landscape
                    boolean isLandscape = activity.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE;

                    // In portrait, horizontal padding is 0.
                    int leftInset = isLandscape ? Math.max(cutout.left, sysBars.left) : 0;
                    int rightInset = isLandscape ? Math.max(cutout.right, sysBars.right) : 0;

                    // Both sides get the larger horizontal inset so content stays centred. For
                    // example, left 0 and right 120 gives 120 on each side.
                    v.setPadding(
                            Math.max(leftInset, rightInset),
                            topInset,
                            Math.max(leftInset, rightInset),
                            bottomInset);
                    return WindowInsetsCompat.CONSUMED;
                }
            });
            ViewCompat.requestApplyInsets(view);
        }
    }

    /**
     * Returns the ad size for the current window width in dp.
     * On API 35 and above in landscape, the status bar and navigation bar heights
     * are subtracted from the width.
     */
    public static AdSize getAdaptiveBannerAdSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int widthPx = dm.widthPixels;
        // From API 30, the current window bounds replace the display width, so a window narrower
        // than the display is measured as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            widthPx = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For example, 2400 px minus a 63 px status bar and a 126 px navigation bar leaves
            // 2211 px. At density 2.625 that is 842 dp.
            widthPx -= getStatusBarHeight(activity) + getNavigationBarHeight(activity);
        }
        // The cast truncates toward zero.
        int adaptiveWidth = (int) (widthPx / dm.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adaptiveWidth);
    }

    /**
     * Returns the height of the navigation bar in pixels, or 0 if not present.
     * @param activity The activity to get dimensions from
     */
    public static int getNavigationBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, so 0 is returned instead.
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Returns the height of the status bar in pixels, or 0 if not present.
     * @param activity The activity to get dimensions from
     */
    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Passes the given flag to the activity's window on API 35 and above.
     * @param activity The activity whose window to modify
     * @param lightIcons the flag passed to the window
     */
    public static void setLightStatusBarIcons(Activity activity, boolean lightIcons) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window = activity.getWindow();
            if (window != null) {
                WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(lightIcons);
            }
        }
    }

    /**
     * Sets the status bar spacer view's height to 0 (API 35+) or to the status bar
     * height (below API 35) if the view exists.
     * @param activity The activity containing the status bar spacer
     */
    public static void collapseStatusBarSpace(Activity activity) {
        View statusBarSpacer = activity.findViewById(com.ralrelio.rainsounds.R.id.rs_status_bar_spacer);
        if (statusBarSpacer != null) {
            // Below API 35, the height stays unchanged if the status bar dimension is not found.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusBarSpacer.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                params.height = 0;
            } else {
                Resources res = activity.getResources();
                int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    params.height = res.getDimensionPixelSize(resourceId);
                }
            }
        }
    }

    /**
     * Makes the status bar transparent below API 35.
     * @param activity The activity whose status bar should become transparent
     */
    public static void makeStatusBarTransparent(Activity activity) {
        // From API 35, the status bar is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Utilities.setStatusbarTransparent(activity);
        }
    }
}
