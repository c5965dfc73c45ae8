/*
 * Serves as the abstract base for the app's screens, combining ads, toasts, locale handling, a
 * notification-permission prompt, volume keys and purchase checks. onCreate reads ad-configuration
 * flags from the launching intent and builds the purchase helper that isPurchased relies on.
 * Subclasses then call refreshAds, which either hides the banner layout for purchasers or walks a
 * banner fallback chain and loads interstitial and rewarded ads. Load failures set pending flags,
 * and the connectivity receiver uses them to retry once the network returns; the receiver is
 * registered in onResume and unregistered in onPause. The lifecycle callbacks pause, resume and
 * release the ad views and reapply the language read in attachBaseContext.
 */
package com.ralrelio.rainsounds;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import billing.BillingManager;
import billing.PurchaseHelper;
import app.utils.AppHelper;
import app.utils.SoundModuleActivity;
import app.utils.WindowInsetsHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Subclasses must implement onTrackNameChanged and areAllModulesInstalled; the latter helps decide
 * whether rewarded ads are loaded.
 */
public abstract class BaseActivity
    extends Activity {
	private static final int TRANSPARENT_COLOR = Color.TRANSPARENT;
	/**
	 * The two request codes keep the settings-screen result (133) apart from the
	 * notification-permission result (33).
	 */
	private static final int SETTINGS_REQUEST_CODE = 133;
	private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 33;
	protected static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Filled in attachBaseContext before onCreate, and reapplied wherever the locale may have been
	 * reset, such as after an activity result or an interstitial.
	 */
	protected String language = "";
	protected String country = "";

	protected DisplayMetrics displayMetrics = null;
	/**
	 * Set to this in onCreate and null before that, so the toast, network and preference helpers
	 * that use it must not run earlier.
	 */
	protected Context activityContext = null;
	protected InterstitialAd interstitialAd = null;
	protected RewardedAd rewardedAd = null;
	/**
	 * Holds the interstitial loaded in place of a rewarded ad when rewardedToInterstitial is set.
	 */
	protected InterstitialAd rewardedInterstitialAd = null;
	/**
	 * A pending flag means the last load failed or could not start; the connectivity receiver
	 * retries only the loads whose flag is set.
	 */
	protected boolean rewardedLoadPending = false;
	protected boolean interstitialLoadPending = false;
	/**
	 * Epoch milliseconds when the current interstitial finished loading, or 0 if none has loaded;
	 * onResume uses it to expire ads older than an hour.
	 */
	private long lastInterstitialTime = 0;
	/**
	 * Created without a looper argument, so it posts to the thread that builds the activity;
	 * reloadRunnable retries the interstitial through it.
	 */
	private final Handler reloadHandler = new Handler();
	private final Runnable reloadRunnable = new Runnable() {
		@Override
		public void run() {
			loadInterstitialAd();
		}
	};
	private AdView adView = null;
	/**
	 * Becomes true after a banner load fails or cannot start. The fallback listeners check it so a
	 * chain is not restarted, and the receiver uses it to retry adView.
	 */
	private boolean bannerPending = false;
	protected ArrayList bannerLabels;
	protected ArrayList resourceNames;
	private final int bannerLayoutId = R.id.layout_banner;
	/**
	 * Set by showAdView and cleared by releaseAdViews, so a late ad cannot replace one already on
	 * screen.
	 */
	private boolean adLayoutFilled = false;
	private Toast currentToast = null;
	protected VolumeController audioPlayer = null;
	protected Dialog permissionDialog = null;
	private boolean permissionDialogShown;
	private AdLoader nativeAdLoader = null;
	private boolean nativeAdPending = false;
	private NativeAdView nativeAdView = null;
	private NativeAd nativeAd = null;
	private BillingManager billingClient = null;
	private PurchaseHelper adsHelper = null;
	protected rewarded.Reward bannerHelper = null;
	/**
	 * Preference key shared by isNonPersonalizedAds and setNonPersonalizedAds in the RSpreferences
	 * file.
	 */
	private static String nonPersonalizedKey = "nonPersonalizedAds";
	/**
	 * Cached copy of the preference. buildAdRequest reads it, and updateNonPersonalizedAds reloads
	 * ads only when the stored value differs from it.
	 */
	private boolean nonPersonalizedAds;
	/**
	 * These flags come from intent extras read in onCreate; each defaults to false or 0 when the
	 * extra is absent.
	 */
	protected boolean showTransInterstitial;
	protected boolean showBannerAds;
	protected boolean changeSmartBannerToBanner;
	protected boolean changeSmartBannerToNativeBanner;
	protected boolean showAdaptiveBanner;
	protected boolean mustReloadAds;
	protected long bannerIdChoice;
	protected long interstitialIdChoice;
	protected long audioTrackBreakTimeMin;
	protected boolean rewardedToInterstitial;
	protected boolean showInfoBeforeInterstitial;

	/**
	 * Reads through the application context so every activity sees the same stored value; returns
	 * false when it was never set.
	 */
	public static boolean isNonPersonalizedAds(Context context) {
		return context.getApplicationContext().getSharedPreferences("RSpreferences", Context.MODE_PRIVATE).getBoolean(nonPersonalizedKey, false);
	}

	private String getRewardedInterstitialAdUnitId() {
		if (showInfoBeforeInterstitial)
			return getString(R.string.ext_showinfobeforeinterstitial);
		else
			return getString(R.string.ext_interstitialadinfo);
	}

	/**
	 * nextInt(5) yields 0 to 4, so the name runs from bg_ad_bottom_banner_bt0 to bt4;
	 * getIdentifier returns 0 if that drawable does not exist.
	 */
	private int getRandomBannerBackground() {
		Random random = new Random();
		int index = random.nextInt(5);
		String name = String.format(Locale.ENGLISH, "bg_ad_bottom_banner_bt%d", index);

		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	/**
	 * The adaptive banner is sized by WindowInsetsHelper for this screen and falls back to the
	 * fixed banner on failure. Being offline or a throwing load only marks bannerPending for the
	 * connectivity receiver.
	 */
	private void loadAdaptiveBanner(RelativeLayout layout) {
		if (layout != null) {
			releaseAdViews(layout);

			adView = new AdView(this);
			adView.setAdSize(WindowInsetsHelper.getAdaptiveBannerAdSize(this));
			adView.setAdUnitId(getBannerAdUnitId());
			final RelativeLayout finalLayout = layout;
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError error) {
// fall back to fixed banner
					super.onAdFailedToLoad(error);
					// bannerPending is still false on the first failure, so this starts the fixed
					// banner at most once before a successful load resets the flag.
					if (!bannerPending)
						loadFixedBanner(finalLayout);
					bannerPending = true;
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					bannerPending = false;
					// showAdView attaches this view only if no other ad has filled the layout
					// since the last release.
					showAdView(finalLayout, adView);
				}

			});
			try {
				if (Utilities.checkNetworkConnection(activityContext))
					adView.loadAd(buildAdRequest());
				else
					bannerPending = true;
			} catch (Exception e) {
				bannerPending = true;
			}
		}
	}

	/**
	 * The smart banner's size is chosen by AppHelper, and any load failure falls back to the
	 * native banner.
	 */
	private void loadSmartBanner(RelativeLayout layout) {
		if (layout != null) {
			releaseAdViews(layout);

			// For example, a landscape screen 480 px tall skips the AdView and goes native, while
			// one 720 px tall loads the smart banner.
			int orientation = getResources().getConfiguration().orientation;
// on small landscape screens use native banner instead
			if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (displayMetrics.heightPixels <= 500))
				loadNativeBanner(layout);
			else {
				adView = new AdView(this);
				AppHelper.setBannerAdSize(this, adView);
				adView.setAdUnitId(getBannerAdUnitId());

				final RelativeLayout finalLayout = layout;
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(LoadAdError error) {
// fallback to native banner
						super.onAdFailedToLoad(error);
						// Unlike the other listeners, no bannerPending check guards this fallback,
						// so each failure here starts a fresh native load.
						loadNativeBanner(finalLayout);
						bannerPending = true;
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						bannerPending = false;
						showAdView(finalLayout, adView);
					}

				});
				try {
					if (Utilities.checkNetworkConnection(activityContext))
						adView.loadAd(buildAdRequest());
					else
						bannerPending = true;
				} catch (Exception e) {
					bannerPending = true;
				}
			}
		}
	}

	/**
	 * The standard fixed-size banner is the middle step between the adaptive and smart banners.
	 */
	private void loadFixedBanner(RelativeLayout layout) {
		if (layout != null) {
			releaseAdViews(layout);

			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getBannerAdUnitId());

			final RelativeLayout finalLayout = layout;
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError error) {
// fall back to smart banner
					super.onAdFailedToLoad(error);
					// In the adaptive chain the adaptive listener has already set bannerPending
					// before this view can fail, so with showAdaptiveBanner the smart banner is
					// always tried. Otherwise it is tried only on the first failure.
					if (showAdaptiveBanner)
						loadSmartBanner(finalLayout);
					else
						if (!bannerPending)
							loadSmartBanner(finalLayout);
					bannerPending = true;
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					bannerPending = false;
					showAdView(finalLayout, adView);
				}
			});
			try {
				if (Utilities.checkNetworkConnection(activityContext))
					adView.loadAd(buildAdRequest());
				else
					bannerPending = true;
			} catch (Exception e) {
				bannerPending = true;
			}
		}
	}

	/**
	 * Native ads use their own loader and nativeAdPending flag instead of adView and
	 * bannerPending, and the receiver reuses nativeAdLoader to retry.
	 */
	private void loadNativeBanner(final RelativeLayout layout) {
		if (layout != null) {
			releaseAdViews(layout);

			nativeAdLoader = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
				@Override
				public void onNativeAdLoaded(NativeAd ad) {
// if previous ad exists, destroy it
					if (nativeAd != null)
						nativeAd.destroy();

					// An ad that arrives while the activity is finishing is destroyed instead of
					// being inflated and shown.
					if (isFinishing()) {
						ad.destroy();
						return;
					}
					nativeAd = ad;
					// The view is inflated without a parent; showAdView later adds it to the
					// banner layout.
					NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad, null);
					bindNativeAdViews(adView);
					populateNativeAdView(ad, adView);
					nativeAdView = adView;
					showAdView(layout, nativeAdView);
					nativeAdPending = false;
				}
			}).withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError error) {
					Log.e("BaseActivity", "The native ad failed to load");
					nativeAdPending = true;
				}
			}).build();
			if (Utilities.checkNetworkConnection(activityContext))
				nativeAdLoader.loadAd(buildAdRequest());
			else
				nativeAdPending = true;
		}
	}

	/**
	 * When the preference is set, the request carries the AdMob network extra npa=1, which asks
	 * for non-personalized ads; otherwise it is a plain request.
	 */
	private AdRequest buildAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		if (nonPersonalizedAds) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}

		return builder.build();
	}

	/**
	 * bindNativeAdViews must run first, because each getter returns the view registered there. The
	 * casts assume a TextView headline and body, a Button call to action and an ImageView icon.
	 */
	public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
		((Button) adView.getCallToActionView()).setBackgroundResource(getRandomBannerBackground());
		// A missing icon hides its view but keeps its space, because INVISIBLE is used and not
		// GONE.
		NativeAd.Image icon = nativeAd.getIcon();
		if (icon == null)
			adView.getIconView().setVisibility(View.INVISIBLE);
		else {
			((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		// The media view is always hidden, so the ad shows only text, icon and button.
		adView.getMediaView().setVisibility(View.GONE);
		adView.setNativeAd(nativeAd);
	}

	/**
	 * Each asset view is looked up by id inside the inflated native_ad layout; an id the layout
	 * lacks registers null for that asset.
	 */
	public void bindNativeAdViews(NativeAdView adView) {
		adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setBodyView(adView.findViewById(R.id.ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		adView.setIconView(adView.findViewById(R.id.ad_icon));
		adView.setPriceView(adView.findViewById(R.id.ad_price));
		adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
		adView.setStoreView(adView.findViewById(R.id.ad_store));
		adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
	}

	private void showAdView(RelativeLayout layout, View adView) {
		// Only the first ad to arrive is attached. Later arrivals from a fallback chain are
		// ignored until releaseAdViews clears adLayoutFilled again.
		if (!adLayoutFilled && (layout != null) && (adView != null)) {
			adLayoutFilled = true;
			layout.setBackgroundColor(TRANSPARENT_COLOR);
			layout.removeAllViews();
			layout.addView(adView);
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drops the current banner and native ad, empties the layout and resets adLayoutFilled so
	 * the next loaded ad can be shown. If the banner teardown throws, adView is still nulled so
	 * the next load builds a fresh view.
	 */
	private void releaseAdViews(RelativeLayout layout) {
// remove existing adview
		try {
			if (adView != null) {
				adView.removeAllViews();
				adView.pause();
				adView.destroy();
				adView = null;
			}
		} catch (Exception e1) {
			adView = null;
		}
		nativeAdView = null;
		if (nativeAd != null) {
			nativeAd.destroy();
			nativeAd = null;
		}
		if (layout != null) {
			layout.removeAllViews();
			adLayoutFilled = false;
		}
	}

	/**
	 * bannerIdChoice comes from an intent extra. Values 1 to 3 pick an alternative unit, and any
	 * other value, including 0 when the extra is absent, picks the default.
	 */
	private String getBannerAdUnitId() {
		switch ((int) bannerIdChoice) {
		case 1:
			return getString(R.string.alternative_banner_ad_unit_id_1);

		case 2:
			return getString(R.string.alternative_banner_ad_unit_id_2);

		case 3:
			return getString(R.string.alternative_banner_ad_unit_id_3);

		default:
			return getString(R.string.banner_ad_unit_id);
		}
	}

	/**
	 * Only choice 1 selects the alternative interstitial unit; every other value uses the default.
	 */
	private String getInterstitialAdUnitId() {
		switch ((int) interstitialIdChoice) {
		case 1:
			return getString(R.string.alternative_interstitial_ad_unit_id_1);

		default:
			return getString(R.string.interstitial_ad_unit_id);
		}
	}

// pause ads, used on pause
	protected void pauseAds() {
		// The banner is paused and hidden, while the native view is only hidden. Errors are logged
		// instead of thrown, so onPause always completes.
		try {
			if (adView != null) {
				adView.pause();
				adView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			CatchException.logException(e);
		}
		if (nativeAdView != null)
			nativeAdView.setVisibility(View.INVISIBLE);
	}

// resume ads, used on resume
	protected void resumeAds() {
		// Undoes pauseAds by resuming the banner and making both ad views visible again.
		try {
			if (adView != null) {
				adView.resume();
				adView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			CatchException.logException(e);
		}
		if (nativeAdView != null)
			nativeAdView.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty by default; subclasses may override it.
	 */
	public void refreshBannersHook() {
	}

	protected abstract void onTrackNameChanged(String name);

	/**
	 * Appends _png to the resourceNames entry at index, so an entry named rain looks up rain_png.
	 * Returns 0 when no such drawable exists, and index must be within the list.
	 */
	protected int getBannerDrawableId(int index) {
		return getResources().getIdentifier(resourceNames.get(index) + "_png", "drawable", getPackageName());
	}

	/**
	 * The same resourceNames entry, without a suffix, names the raw sound, which is looked up
	 * through SoundModuleActivity.
	 */
	protected int getRawResourceId(int index) {
		return SoundModuleActivity.getResourceId(getApplicationContext(), (String) resourceNames.get(index), "raw");
	}

	protected int getLabelDrawableId(int index) {
		return getResources().getIdentifier(bannerLabels.get(index) + "_png", "drawable", getPackageName());
	}

	/**
	 * A lookup result of 0 means no resource was found, so callers use this to test whether a
	 * sound is available.
	 */
	protected boolean hasRawResource(int index) {
		return getRawResourceId(index) != 0;
	}

	/**
	 * activityContext must already be set by onCreate. Toasts are skipped once the activity is
	 * finishing, and any Exception or Error from show is only printed.
	 */
	private void showToastIfActive(Toast toast) {
		if (!((Activity) activityContext).isFinishing())
			try {
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
	}

	/**
	 * The previous toast is cancelled first so only one is on screen. toastLength 1, 2 or 3 picks
	 * a matching c3.e_2 factory, and any other value picks the last. The offset is a quarter of
	 * the screen height, for example 500 px on a 2000 px display.
	 */
	protected void showBottomToastResource(int resId, byte toastLength) {
		cancelToast();

		switch (toastLength) {
		case 1:
			currentToast = c3.e_2.b(activityContext.getApplicationContext(), getString(resId), Toast.LENGTH_LONG);
			break;

		case 2:
			currentToast = c3.e_2.k(activityContext.getApplicationContext(), getString(resId));
			break;

		case 3:
			currentToast = c3.e_2.e(activityContext.getApplicationContext(), getString(resId), Toast.LENGTH_LONG);
			break;

		default:
			currentToast = c3.e_2.g(activityContext.getApplicationContext(), getString(resId));
			break;
		}
		currentToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, displayMetrics.heightPixels / 4);
		showToastIfActive(currentToast);
	}

	/**
	 * Works like the resource version, but a null or empty text shows nothing after the previous
	 * toast is cancelled.
	 */
	protected void showBottomToastText(String text, byte toastLength) {
		cancelToast();
		if ((text != null) && !text.equals("")) {

			switch (toastLength) {
			case 1:
				currentToast = c3.e_2.b(activityContext.getApplicationContext(), text, Toast.LENGTH_LONG);
				break;

			case 2:
				currentToast = c3.e_2.k(activityContext.getApplicationContext(), text);
				break;

			case 3:
				currentToast = c3.e_2.e(activityContext.getApplicationContext(), text, Toast.LENGTH_LONG);
				break;

			default:
				currentToast = c3.e_2.g(activityContext.getApplicationContext(), text);
				break;
			}
			currentToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, displayMetrics.heightPixels / 4);
			showToastIfActive(currentToast);
		}
	}

	/**
	 * Top-anchored twin of showBottomToastResource; here the quarter-height offset is measured
	 * down from the top edge.
	 */
	protected void showTopToastResource(int resId, byte toastLength) {
		cancelToast();

		switch (toastLength) {
		case 1:
			currentToast = c3.e_2.b(activityContext.getApplicationContext(), getString(resId), Toast.LENGTH_LONG);
			break;

		case 2:
			currentToast = c3.e_2.k(activityContext.getApplicationContext(), getString(resId));
			break;

		case 3:
			currentToast = c3.e_2.e(activityContext.getApplicationContext(), getString(resId), Toast.LENGTH_LONG);
			break;

		default:
			currentToast = c3.e_2.g(activityContext.getApplicationContext(), getString(resId));
			break;
		}
		currentToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, displayMetrics.heightPixels / 4);
		showToastIfActive(currentToast);
	}

	protected void cancelToast() {
		if (currentToast != null)
			currentToast.cancel();
	}

	/**
	 * The animation is cleared and then restarted from the beginning; the NullPointerException
	 * catch covers layouts without a loading_view.
	 */
	protected void showLoadingView() {
		LottieAnimationView loadingView = findViewById(R.id.loading_view);
		try {
			loadingView.clearAnimation();
			loadingView.playAnimation();
			loadingView.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view is hidden and its animation paused; a layout without loading_view is tolerated as
	 * in showLoadingView.
	 */
	protected void hideLoadingView() {
		LottieAnimationView loadingView = findViewById(R.id.loading_view);
		try {
			loadingView.setVisibility(View.GONE);
			loadingView.pauseAnimation();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	protected void hideSystemBars() {
		WindowInsetsHelper.collapseStatusBarSpace(this);
	}

	/**
	 * Together with SoundModuleActivity.areAllSubsetsEnabled, this decides whether refreshAds and
	 * the receiver load a rewarded ad.
	 */
	protected abstract boolean areAllModulesInstalled();

	/**
	 * The held interstitial, both pending flags and any scheduled retry are cleared first. This
	 * way a new pass starts clean, and an earlier retry cannot fire after it.
	 */
	protected void refreshAds(boolean showInts) {
		RelativeLayout layout = findViewById(bannerLayoutId);

		interstitialAd = null;
		interstitialLoadPending = false;
		rewardedLoadPending = false;
		reloadHandler.removeCallbacks(reloadRunnable);
		// For a purchaser the banner is released and its layout hidden, and no interstitial or
		// rewarded ad is loaded.
		if (isPurchased()) {
			if (layout != null) {
				releaseAdViews(layout);
				layout.setVisibility(View.GONE);
			}
		} else {
			// Banner types take precedence in this order: native, smart, adaptive, then fixed.
			// With showBannerAds off, the layout is only hidden.
			if (showBannerAds && (layout != null))
				if (changeSmartBannerToNativeBanner)
					loadNativeBanner(layout);
				else
					if (changeSmartBannerToBanner)
						loadSmartBanner(layout);
					else
						if (showAdaptiveBanner)
							loadAdaptiveBanner(layout);
						else
							loadFixedBanner(layout);
			else
				if (layout != null)
					layout.setVisibility(View.GONE);
			// With showInts false, as from reloadBanners, the interstitial slot cleared above
			// stays empty until another load.
			if (showInts)
				loadInterstitialAd();
			// A rewarded ad is loaded when not every module is installed or when not every subset is
			// enabled.
			if (!areAllModulesInstalled() || !SoundModuleActivity.areAllSubsetsEnabled(activityContext))
				loadRewardedAd();
		}
	}

	/**
	 * adsHelper is created in onCreate, so this must not be called earlier.
	 */
	protected boolean isPurchased() {
		return adsHelper.isPurchased();
	}

	/**
	 * Does nothing while an interstitial is already held.
	 */
	protected void loadInterstitialAd() {
		if (interstitialAd == null)
			try {
				if (Utilities.checkNetworkConnection(activityContext)) {
			// The scheduled retry is removed before loading, so a timer cannot start a second load
			// while this one is in flight.
			reloadHandler.removeCallbacks(reloadRunnable);
			InterstitialAd.load(this, getInterstitialAdUnitId(), buildAdRequest(), new InterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
					super.onAdFailedToLoad(loadAdError);
					interstitialAd = null;
					interstitialLoadPending = true;
					// A failed load is retried after 60000 ms, which is one minute.
					// interstitialLoadPending also lets a reconnect trigger an earlier retry.
					reloadHandler.postDelayed(reloadRunnable, 60000);
				}

				@Override
				public void onAdLoaded(InterstitialAd ad) {
					super.onAdLoaded(ad);
					// Recorded at load time, not show time, so the one-hour expiry in onResume
					// counts from here.
					lastInterstitialTime = System.currentTimeMillis();
					interstitialAd = ad;
					interstitialLoadPending = false;
					reloadHandler.removeCallbacks(reloadRunnable);
				}
			});
				} else
					interstitialLoadPending = true;
			} catch (Exception e) {
				interstitialLoadPending = true;
			}
	}

	/**
	 * Skipped while an ad of the selected kind is already held; offline and throwing loads set
	 * rewardedLoadPending.
	 */
	protected void loadRewardedAd() {
		// rewardedToInterstitial chooses between loading a rewarded ad and a second interstitial.
		// Both record a failure in rewardedLoadPending for the connectivity receiver.
		if (!rewardedToInterstitial) {
			if (rewardedAd == null)
				try {
					if (Utilities.checkNetworkConnection(activityContext))
						RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id), buildAdRequest(), new RewardedAdLoadCallback() {
							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								super.onAdFailedToLoad(loadAdError);
								Log.d(TAG, loadAdError.toString());
								rewardedAd = null;
								rewardedLoadPending = true;
							}

							@Override
							public void onAdLoaded(RewardedAd ad) {
								super.onAdLoaded(ad);
								rewardedAd = ad;
								rewardedLoadPending = false;
								Log.d(TAG, "RAd was loaded.");
							}
						});
					else
						rewardedLoadPending = true;
				} catch (Exception e) {
					rewardedLoadPending = true;
				}
		} else
			if (rewardedInterstitialAd == null)
				try {
					if (Utilities.checkNetworkConnection(activityContext))
						InterstitialAd.load(this, getRewardedInterstitialAdUnitId(), buildAdRequest(), new InterstitialAdLoadCallback() {
							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								super.onAdFailedToLoad(loadAdError);
								rewardedInterstitialAd = null;
								rewardedLoadPending = true;
							}

							@Override
							public void onAdLoaded(InterstitialAd ad) {
								super.onAdLoaded(ad);
								rewardedInterstitialAd = ad;
								rewardedLoadPending = false;
							}
						});
					else
						rewardedLoadPending = true;
				} catch (Exception e) {
					rewardedLoadPending = true;
				}
	}

	/**
	 * Sets mustReloadAds, then refreshes banners and the rewarded ad without reloading the
	 * interstitial.
	 */
	public void reloadBanners() {
		mustReloadAds = true;
		refreshAds(false);
	}

// reload ads when the non-personalized ads preference has changed
	public void updateNonPersonalizedAds() {
		// Only a change in the stored value triggers a refresh, which rebuilds requests with the
		// new npa setting. The interstitial is reloaded only if showTransInterstitial is set.
		boolean value = isNonPersonalizedAds(activityContext);
		if (value != nonPersonalizedAds) {
			nonPersonalizedAds = value;
			refreshAds(showTransInterstitial);
		}
	}

	/**
	 * When the system says a rationale should be shown, that is recorded through AppHelper before
	 * the dialog is built. The positive button either opens the app's settings or requests the
	 * permission; the negative button only shows a long info toast.
	 */
	protected void showNotificationPermissionDialog() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS))
			AppHelper.setGenericPreference(activityContext, Manifest.permission.POST_NOTIFICATIONS);
		AlertDialog.Builder builder = AppHelper.createDialogBuilder(this);
		builder.setTitle(R.string.app_name_full);
		builder.setMessage(getString(R.string.perm_request_text));
		builder.setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				permissionDialogShown = false;
				AppHelper.resetFlag(activityContext, Manifest.permission.POST_NOTIFICATIONS);
// perm not granted
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && AppHelper.isPermissionPermanentlyDenied(BaseActivity.this, Manifest.permission.POST_NOTIFICATIONS)) {
					// On Android 13 and later a permanently denied permission cannot be requested
					// again, so this app's details settings are opened instead.
					// SETTINGS_REQUEST_CODE lets onActivityResult check the outcome.
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					try {
						startActivityForResult(intent, SETTINGS_REQUEST_CODE);
					} catch (Exception e) {
						CatchException.logException(e);
						// If the settings screen cannot be started, the error is logged and the
						// user is told with a toast.
						showBottomToastText(getString(R.string.perms_settings_open_failed), (byte) 1);
					}
				} else
					ActivityCompat.requestPermissions(BaseActivity.this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST_CODE);
			}

		});
		builder.setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				showBottomToastResource(R.string.perm_notification_info, (byte) 3);
			}
		});
		permissionDialog = builder.create();
		// Clearing the field on dismiss lets onConfigurationChanged skip a dialog that is already
		// closed.
		permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				permissionDialog = null;
			}
		});
		permissionDialog.setCancelable(true);
		permissionDialog.setOwnerActivity(this);
		permissionDialogShown = true;
		permissionDialog.show();
	}

	/**
	 * Does nothing for a purchaser, because billingClient is only built when not purchased. A
	 * failure to start the purchase is shown as a long toast with the exception text.
	 */
	protected void purchaseInApp() {
		if (billingClient != null)
			try {
				billingClient.purchase(BillingManager.getProductId(), "inapp");
			} catch (Exception e) {
				showBottomToastText("Purchase exception: " + e.toString(), (byte) 1);
			}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate. It reads the saved language and country and wraps the base context
		// in that language, so resources load in the chosen locale from the start.
		language = LocaleManager.getLanguage(base);
		country = LocaleManager.getCountry(base);
		super.attachBaseContext(LocaleManager.updateConfig(base, language));
	}

	@Override
	protected void onActivityResult(int req, int res, Intent intent) {
		super.onActivityResult(req, res, intent);

// must set locale
		LocaleManager.updateConfig(activityContext, language);

		if (req == SETTINGS_REQUEST_CODE)
// after return from the settings screen, notify if the permission is still not granted
			if (!AppHelper.hasNotificationPermission(activityContext))
				showBottomToastResource(R.string.perm_notification_info, (byte) 3);
		// A returning activity may hand back a playerVolume extra; -1 marks it as absent, and the
		// current volume is then kept.
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null)
				if (audioPlayer != null) {
					int vol = b.getInt("playerVolume", -1);
					if (vol != -1)
						audioPlayer.setVolume(0, vol);
				}
		}
		// This also brings the mute button back in line with the player's state on return.
		verifyAppIntegrity();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The existing metrics object is refilled, so later toast offsets and the landscape height
		// check use the new size.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		LocaleManager.updateConfig(activityContext, newConfig);
// release adview/nativeview layouts on configuration change
		RelativeLayout layout = findViewById(bannerLayoutId);
		// The ad views are released and the layout emptied, so anything shown afterwards needs a
		// fresh load.
		releaseAdViews(layout);

		// An open permission dialog is dismissed and the field cleared.
		if (permissionDialog != null)
			try {
				permissionDialog.dismiss();
				permissionDialog = null;
			} catch (Exception e) {
				CatchException.logException(e);
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowInsetsHelper.setLightStatusBarIcons(this, false);

// must be set after call to attachBaseContext
		activityContext = this;
		LocaleManager.setLayoutDirection(this, language);

		// displayMetrics is created once here and refilled on each configuration change.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		bannerLabels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.banner_labels)));
		resourceNames = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.banner_resourses)));

		adsHelper = new PurchaseHelper(this);
		// mustReloadAds starts true for a purchaser. The billing client is only created when not
		// purchased, so purchaseInApp and the onResume query do nothing for purchasers.
		mustReloadAds = isPurchased();
		if (!isPurchased())
			billingClient = new BillingManager(this, adsHelper.getLicenseKey());

		showTransInterstitial = getIntent().getBooleanExtra("showTransInterstitial", false);
		showBannerAds = getIntent().getBooleanExtra("showBannerAds", false);
		changeSmartBannerToBanner = getIntent().getBooleanExtra("changeSmartBannerToBanner", false);
		changeSmartBannerToNativeBanner = getIntent().getBooleanExtra("changeSmartBannerToNativeBanner", false);
		showAdaptiveBanner = getIntent().getBooleanExtra("showAdaptiveBanner", false);
		bannerIdChoice = getIntent().getLongExtra("bannerIdChoice", 0);
		interstitialIdChoice = getIntent().getLongExtra("interstitialIdChoice", 0);
		audioTrackBreakTimeMin = getIntent().getLongExtra("audioTrackBreakTimeMin", 0);
		rewardedToInterstitial = getIntent().getBooleanExtra("switchRewardedToInterstitial", false);
		showInfoBeforeInterstitial = getIntent().getBooleanExtra("showInfoBeforeInterstitial", false);

		nonPersonalizedAds = isNonPersonalizedAds(getApplicationContext());

		audioPlayer = new VolumeController(this, false);
		// A saved state takes precedence over the intent extra, and both default to 100, so a
		// recreated screen keeps its volume.
		if (savedInstanceState != null)
			audioPlayer.setVolume(0, savedInstanceState.getInt("playerVolume", 100));
		else
			audioPlayer.setVolume(0, getIntent().getIntExtra("playerVolume", 100));
	}

	@Override
	protected void onDestroy() {

		// The billing connection and the ad views are released after the framework teardown.
		super.onDestroy();

		if (billingClient != null)
			billingClient.release();

		RelativeLayout layout = findViewById(bannerLayoutId);
		releaseAdViews(layout);
	}

	/****************
	 * on key down event handler can be overriden by subclass to handle the event
	 * 
	 * @param keyCode : Integer
	 * @param event : KeyEvent
	 * @return boolean
	 ****************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys are handled by the player's volume panel and consumed by returning true;
		// all other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioPlayer.showVolumePanel(AudioManager.ADJUST_RAISE, true, false);
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioPlayer.showVolumePanel(AudioManager.ADJUST_LOWER, true, false);
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The receiver is registered in each onResume, so it is unregistered here; any error from
		// unregistering is logged, not thrown.
		try {
			if (connectivityReceiver != null)
				unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
			CatchException.logException(e);
		}
		pauseAds();
	}

	@Override
	public void onRequestPermissionsResult(int reqCode, String names[], int result[]) {
		super.onRequestPermissionsResult(reqCode, names, result);
		// An empty result array, which Android delivers when the request is interrupted, is
		// ignored.
		if ((reqCode == NOTIFICATION_PERMISSION_REQUEST_CODE) && (result.length > 0))
			if (result[0] != PackageManager.PERMISSION_GRANTED)
				showBottomToastResource(R.string.perm_notification_info, (byte) 3);
			else {
				// Once the permission is granted, a MainActivity host goes on to its reminder
				// dialog.
				if (activityContext instanceof MainActivity)
					((MainActivity) activityContext).showReminderDialog();
			}
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = null;

		// A billing connection state of 0 triggers a purchase query on every resume.
		if (billingClient != null)
			if (billingClient.getConnectionState() == 0)
				billingClient.queryPurchases();
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// While in the foreground, the receiver hears connectivity changes and headset plugs.
		registerReceiver(connectivityReceiver, intentFilter);
		verifyAppIntegrity();

		resumeAds();
		// An interstitial loaded 3,600,000 ms (1000*3600, one hour) or more ago is dropped, and a
		// fresh load is scheduled 500 ms later through the retry runnable.
		if ((interstitialAd != null) && (lastInterstitialTime != 0))
			if (System.currentTimeMillis() - lastInterstitialTime >= 1000*3600) {
				interstitialAd = null;
				reloadHandler.postDelayed(reloadRunnable, 500);
			}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The volume is saved only when the player has at least one sound, and it is read from the
		// sound at index 0.
		if (audioPlayer.getSoundCount() > 0)
			outState.putInt("playerVolume", audioPlayer.getSoundVolume(0));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stopping cancels any scheduled interstitial retry and the visible toast, so neither runs
		// while the activity is off screen.
		reloadHandler.removeCallbacks(reloadRunnable);
		if (currentToast != null)
			currentToast.cancel();
	}

	/**
	 * commit writes synchronously, so a following isNonPersonalizedAds sees the new value;
	 * updateNonPersonalizedAds must still be called to reload ads.
	 */
	public static void setNonPersonalizedAds(Context context, boolean value) {
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(nonPersonalizedKey, value);
		editor.commit();
	}

	/**
	 * Although declared after the lifecycle methods, it is initialized with the instance, so it
	 * exists before onResume registers it.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			// When the network returns, each ad whose last attempt failed or never started is
			// reloaded. The banner and native retries reuse the existing adView and nativeAdLoader
			// with their listeners.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
				if (Utilities.checkNetworkConnection(arg0)) {
// load banner behind scene
					if ((adView != null) && bannerPending) {
						try {
							adView.loadAd(buildAdRequest());
						} catch (Exception e) {
							bannerPending = true;
						}
					}
					if ((nativeAdLoader != null) && nativeAdPending) {
						try {
							nativeAdLoader.loadAd(buildAdRequest());
						} catch (Exception e) {
							nativeAdPending = true;
						}
					}
					if (interstitialLoadPending)
						loadInterstitialAd();
					// The rewarded retry repeats the condition from refreshAds, so it happens only
					// while some module or subset is missing.
					if (rewardedLoadPending) {
						if (!areAllModulesInstalled() || !SoundModuleActivity.areAllSubsetsEnabled(activityContext))
							loadRewardedAd();
					}
				}
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
// update controls on headset plug/unplug
				verifyAppIntegrity();
		}
	};

	/**
	 * The held interstitial is shown before the target activity is started for a result. A
	 * purchaser, showTransInterstitial off or no loaded ad starts the activity at once.
	 */
	protected void startActivityWithInterstitial(final Intent intent, final int requestCode) {
		if (!isPurchased() && showTransInterstitial && (interstitialAd != null)) {
			interstitialAd.setFullScreenCallback(new ads.FullScreenCallback() {
				/**
				 * Called when a fullscreen content failed to show.
				 */
				@Override
				public void onShowFailed(ads.AdShowError adError) {
					super.onShowFailed(adError);
					// Whether the ad fails to show or is dismissed, the next interstitial is
					// loaded and the target activity still starts.
					interstitialAd = null;
					loadInterstitialAd();
// restore locale, don't set to default
					LocaleManager.updateConfig(activityContext, language);
					hideLoadingView();
					startActivityForResult(intent, requestCode);
				}

				/**
				 * Called when fullscreen content is dismissed.
				 */
				@Override
				public void onDismissed() {
					super.onDismissed();
					loadInterstitialAd();
// restore locale, don't set to default
					LocaleManager.updateConfig(activityContext, language);
					hideLoadingView();
					startActivityForResult(intent, requestCode);
				}

				/**
				 * Called when fullscreen content is shown.
				 */
				@Override
				public void onShown() {
					super.onShown();
					// Clearing the slot on show keeps the same ad from being shown twice. The
					// loading view appears 200 ms later and is hidden again on dismiss or failure.
					interstitialAd = null;
					new Handler(Looper.myLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							showLoadingView();
						}

					}, 200);
				}

			});
			interstitialAd.show(this);
		} else
			startActivityForResult(intent, requestCode);
	}

	/**
	 * Sets the mute button from the player's mute state when the layout has one. It then compares
	 * the package name with a decoded constant; on a mismatch it posts a runnable that throws
	 * after 5000 to 9999 ms, since nextInt(5000) returns 0 to 4999.
	 */
	public void verifyAppIntegrity() {
		AppCompatButton muteButton = findViewById(R.id.main_mute);
		if (muteButton != null)
			muteButton.setSelected(audioPlayer.updateMuteState());
		try {
			String s = new String(Base64.decode("Y29tLmRyZWFtc3R1ZGlvLnJhaW5zb3VuZHM=", Base64.DEFAULT), "UTF-8");
			if (!getPackageName().contentEquals(s))
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						throw new NullPointerException();
					}
				}, (new Random()).nextInt(5000) + 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
