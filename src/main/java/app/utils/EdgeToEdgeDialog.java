/*
 * Dialog that pads its content view so it clears the system bars. Each setContentView overload
 * installs the view and then calls applyEdgeToEdgePadding. On VANILLA_ICE_CREAM (API 35) and newer
 * only, that method turns off decor fitting. It also sets an insets listener that adds the
 * status-bar height on top and the navigation-bar height at the bottom to the view's original
 * padding.
 */
package app.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public class EdgeToEdgeDialog extends Dialog {

	public EdgeToEdgeDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	private void applyEdgeToEdgePadding(View rootView) {
		if (rootView == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			Window window = getWindow();
			if (window != null) {
				WindowCompat.setDecorFitsSystemWindows(window, false);
			}
			// Base padding is captured once, outside the listener, so each inset pass sets padding
			// from this base instead of adding to it again; e.g. a top padding of 8 with a 24 px
			// status bar stays 32 on every pass.
			int pLeft = rootView.getPaddingLeft();
			int pTop = rootView.getPaddingTop();
			int pRight = rootView.getPaddingRight();
			int pBottom = rootView.getPaddingBottom();
			ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
				int statusBarTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
				int navigationBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
				// fall back to the system dimensions when the insets report zero
				int paddingTop = (statusBarTop == 0) ? getStatusBarHeight() : statusBarTop;
				int paddingBottom = (navigationBarBottom == 0) ? getNavigationBarHeight() : navigationBarBottom;
				v.setPadding(
					pLeft, pTop + paddingTop,
					pRight, pBottom + paddingBottom
				);
				return WindowInsetsCompat.CONSUMED;
			});
			// Requests an inset pass right away so the listener runs for the newly set view.
			ViewCompat.requestApplyInsets(rootView);
		}
	}

	/**
	 * getIdentifier yields 0 when the platform dimension is absent; this method then returns 0, so
	 * no extra padding is added for that bar.
	 */
	private int getNavigationBarHeight() {
		Context ctx = getContext();
		int resourceId = ctx.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return ctx.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	private int getStatusBarHeight() {
		Context ctx = getContext();
		int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return ctx.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	@Override
	public void setContentView(int layoutResId) {
		// Inflated with no parent so the view itself is available for padding; because there is no
		// parent, the XML root's layout_ attributes are not applied.
		View inflated = LayoutInflater.from(getContext())
			.inflate(layoutResId, null);
		super.setContentView(inflated);
		applyEdgeToEdgePadding(inflated);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		applyEdgeToEdgePadding(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		applyEdgeToEdgePadding(view);
	}
}
