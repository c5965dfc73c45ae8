/*
 * Runs the app's main screen. It inflates the full-screen layout, sends every button to one shared
 * click listener, and keeps a list of selected sound indices that decides whether the play icon is
 * enabled. It also opens the selection, menu, reminder, about and exit dialogs, and each of them
 * calls verifyAppIntegrity when dismissed. Play and stop requests go through requestPlayback,
 * which throttles clicks and may wait on a one-second Handler countdown for an interstitial before
 * openImagesActivity forwards the remote-config ad flags to ImagesActivity. onCreate runs the
 * consent flow, which starts ad initialization on a background thread, and that thread then posts
 * the remote-config fetch back to the UI thread.
 */
package com.ralrelio.rainsounds;

import audio.LanguageList;
import audio.LikesStore;
import audio.RecyclingBitmapDrawable;

import ads.AdConfiguration;
import ads.AdRequester;
import ads.ConsentInfo;

import app.utils.AppHelper;
import app.utils.EdgeToEdgeDialog;
import app.utils.ServiceChecker;
import app.utils.SoundModuleActivity;
import app.utils.WindowInsetsHelper;

import config.RemoteConfigSettings;

import launch.hooks.LaunchProcessor;

import startup.checks.StartupCheck;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends SoundModuleActivity {
	
	/**
	 * Used by onCreate to resolve the language and country, and passed to the language picker in
	 * the menu dialog.
	 */
	public final LanguageList languageList = new LanguageList();
	
	/**
	 * Holds Integer indices into the sound arrays (R.array.or_549 and R.array.or_551).
	 * setSelection replaces the whole list with the saved likes in onResume and with the result of
	 * the selection dialog when it closes.
	 */
	private ArrayList selectedIds = new ArrayList();
	
	/**
	 * Non-null only while the selection dialog is open; its dismiss listener and dismissAndRequest
	 * both reset it to null.
	 */
	AlertDialog selectionDialog = null;
	
	// Remote Config
    FirebaseRemoteConfig remoteConfig = null;
    
    // Reminder Dialog
    ReminderDialog reminderDialog = null;
	
	// Thumbnail list of the selection dialog
	ThumbnailListManager thumbnailList = null;
	
	/**
	 * The running pulse animation, kept so it can be ended before a new one starts or when the
	 * activity pauses.
	 */
	private AnimatorSet buttonAnimator = null;
	/**
	 * The pulse target, looked up in hideSystemBars; while it is null, setButtonPulse does
	 * nothing.
	 */
	private AppCompatImageButton animatedButton = null;
	
	/**
	 * Guards initAds so ad setup starts at most once, even though the consent callbacks and
	 * onCreate can each call it.
	 */
	private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);

	/**
	 * Set when the consent status is REQUIRED and passed on to the terms dialog from the menu.
	 */
	private boolean needsConsent = false;
	/**
	 * Set in onCreate when the app is purchased, the system country is empty, or the country is
	 * not in the built-in list; while it is true the menu drops its shopping-cart item.
	 */
	private boolean showConsentItem = false;
	
	// Retry logic
	private int retryCountdown;
	/**
	 * One runnable is created lazily and reused for every wait; it reads pendingType and
	 * pendingPosition, so it always opens the most recent request.
	 */
	private Runnable retryRunnable;
	private Handler retryHandler;
	private int pendingType;
	private int pendingPosition;
	/**
	 * Counts the times the countdown ended before ads were initialized; only the first such end
	 * stops without opening the next screen.
	 */
	private int retryAttempts = 0;
	/**
	 * Elapsed-realtime stamp of the last accepted request, used by the click throttle in
	 * requestPlayback.
	 */
	private long lastRequestTime = 0;
	/**
	 * Starts at 4 and drops to 1 once the next screen has been opened. It sets both the throttle
	 * window and the countdown length in seconds.
	 */
	private int retryIntervalSeconds = 4;

	/**
	 * One listener serves all main-screen buttons and branches on the view id; hideSystemBars
	 * reattaches it whenever the layout is reinflated.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.selectionImageView:
				showSelectionDialog();
				break;
				
			case R.id.playButton:
				// Play only proceeds when updateSelectionState finds a valid selection; otherwise
				// a toast is shown and nothing opens.
				if (updateSelectionState()) {
					// Type 99 with position 0 is the play request, while the stop button and
					// dismissAndRequest send type 0.
					requestPlayback(99, 0);
				} else {
					showBottomToastResource(2131689595, (byte) 3);
				}
				break;
				
			case R.id.menuImageView:
				showMenuDialog();
				break;
				
			case R.id.scheduleImageView:
				showReminderDialog();
				break;
				
			case R.id.sharingImageView:
				shareApp();
				break;
				
			case R.id.stopButtonImageView:
				requestPlayback(0, 0);
				break;
				
			case R.id.bt_clear:
				// ADJUST_SAME shows the volume panel without changing the volume.
				audioPlayer.showVolumePanel(AudioManager.ADJUST_SAME, false, true);
				break;
			}
		}
	};

	// ==================== Utility Methods ====================

	private int getDialogWidth() {
		// In portrait the width is 90% of the screen width, e.g. 1080 px gives 972. In landscape
		// it is 95% of the height, so the dialog keeps about the portrait width.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return (int)((float)this.displayMetrics.widthPixels * 0.9);
		} else {
			return (int)((float)this.displayMetrics.heightPixels * 0.95);
		}
	}
	
	// ==================== Ad Initialization ====================

	private void initAds() {
		// getAndSet returns the previous value, so every call after the first sees true and
		// returns at once.
		if (adsInitStarted.getAndSet(true)) return;
		// MobileAds.initialize runs off the UI thread. Once it returns, the ad volume is set close
		// to zero and fetchRemoteConfig is posted back to the UI thread, so the remote-config
		// fetch always comes after ad setup has started.
		new Thread(() -> {
			MobileAds.initialize(MainActivity.this, initializationStatus -> {});
			MobileAds.setAppVolume(0.0001f);
			runOnUiThread(this::fetchRemoteConfig);
		}).start();
	}
	
	// ==================== Animation ====================

	private void setButtonPulse(boolean enable) {
		if (MainActivity.this.animatedButton != null) {

			// Enabling ends any running animator first, so only one animation ever drives the
			// button, and then inflates a fresh set from R.animator.scale_anim.
			if (enable) {
				if (MainActivity.this.buttonAnimator != null) {
					MainActivity.this.buttonAnimator.end();
				}
				MainActivity.this.buttonAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this.activityContext, R.animator.scale_anim);
				MainActivity.this.buttonAnimator.setTarget(MainActivity.this.animatedButton);
				MainActivity.this.buttonAnimator.start();
			} else if (MainActivity.this.buttonAnimator != null) {
				MainActivity.this.buttonAnimator.end();
				MainActivity.this.buttonAnimator = null;
			}

		}
	}
	
	// ==================== Email Helper ====================

	public static void sendFeedbackEmail(final BaseActivity activity, String prefilledBody) {
		// These defaults are used in the subject if the package info lookup throws.
		int versionCode = 0;
		String versionName = "";
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The subject fills the R.string.rs_info pattern with the app name, version name and code,
		// system country, Android release, manufacturer and model.
		String subject = String.format(activity.getString(R.string.rs_info),
				activity.getString(R.string.fi_app_name),
				versionName,
				Integer.valueOf(versionCode),
				LocaleManager.getSystemCountry(activity),
				Build.VERSION.RELEASE,
				Build.MANUFACTURER,
				Build.MODEL);
		
		String msg = "&body=" + prefilledBody;
		
		// The mailto URI is built by plain concatenation of the subject, body and recipient query
		// parts.
		String emailUri = "mailto:?subject=" + subject + msg + "&to=" + activity.getString(R.string.rs_email_address);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(emailUri));
		
		// When no app handles the mailto intent, a toast is shown instead of letting the exception
		// escape.
		try {
		    activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		    activity.showBottomToastResource(R.string.no_application_installed, (byte) 1);
		}
	}

	// ==================== Selection ====================

	private void setSelection(ArrayList ids) {
		// The ids are copied rather than kept by reference, because callers such as onResume clear
		// their own list straight after this call.
		this.selectedIds.clear();
		this.selectedIds.addAll(ids);
		
		updateSelectionState();
	}
	
	private boolean updateSelectionState() {
		
		// Check whether there is selection...
		boolean hasSelection = false;
		
		// A selection counts only if some id falls inside R.array.or_551 and its title is not
		// "--". For example, ids [3, 900] with 10 titles, where title 3 is "--", give false.
		TypedArray soundTitles = getResources().obtainTypedArray(R.array.or_551);
		
		for (int i = 0; i < this.selectedIds.size(); i++) {
			// The cast assumes that selectedIds holds only Integer values.
			int id = (Integer) this.selectedIds.get(i);
			if (id < soundTitles.length()) {
				String title = soundTitles.getString(id);
				if (!title.contentEquals("--")) {
					hasSelection = true;
					break;
				}
			}
		}
		// The TypedArray must be recycled after the loop, once the titles have been read.
		soundTitles.recycle();
		
		// update ic_play button icon
		AppCompatImageView playButton = (AppCompatImageView) findViewById(R.id.playButton);
		// The enabled or disabled play icon is kept in step with the returned flag; the play click
		// handler uses the same flag to decide whether to open.
		if (hasSelection) {
			playButton.setBackgroundResource(R.drawable.ic_play_white);
		} else {
			playButton.setBackgroundResource(R.drawable.ic_play_white_disabled);
		}
		
		return hasSelection;
	}
	
	// Options Menu...
	private void showMenuDialog() {

		AlertDialog.Builder builder = AppHelper.createDialogBuilder(this.activityContext);

		final MenuItemList menuItems = new MenuItemList(this.activityContext);
		final MenuItemAdapter adapter = new MenuItemAdapter(this.activityContext, R.layout.dialog_menu_list_item, menuItems);

		// The shopping-cart entry is removed from the list before the adapter is shown.
		if (showConsentItem) {
			menuItems.removeItemById(R.drawable.ic_shopping_cart_white);
		}
		
		// A checked item of -1 means no entry starts selected; a click acts right away and then
		// dismisses the dialog.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				// The action is picked by the clicked item's icon resource rather than by its
				// position, so removing an item does not shift the actions.
				MenuItemList.MenuItem item = (MenuItemList.MenuItem) menuItems.items.get(position);
				switch(item.iconRes) {
				case R.drawable.ic_location_search_white:
					AppHelper.showLanguagePicker(MainActivity.this.activityContext, MainActivity.this.languageList);
					break;
					
				case R.drawable.ic_schedule_white:
					// Below Android M this case does nothing except close the dialog.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						try {
							Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			                intent.setData(Uri.parse("package:" + MainActivity.this.getPackageName()));
			                MainActivity.this.startActivity(intent);
						} catch (Exception e) {
							MainActivity.this.showBottomToastText(MainActivity.this.getString(R.string.not_found_activ), (byte) 1);
						}
		            }
					break;
					
				// This case is matched by a numeric resource id and opens the notification
				// permission dialog.
				case 2131230875:
					showNotificationPermissionDialog();
					break;
					
				case R.drawable.ic_shopping_cart_white:
					purchaseInApp();
					break;
					
				case R.drawable.ic_menu_alarm_white:
					showReminderDialog();
					break;
					
				case R.drawable.ic_thumb_up_white:
					openRatePage();
					break;
					
				case R.drawable.ic_alternate_email_white:
					sendFeedbackEmail(MainActivity.this, "");
					break;
					
				case R.drawable.ic_star_white:
					// Marks the app as rated before opening the store listing, which also removes
					// the rating buttons from later exit dialogs.
					AppHelper.markRated(MainActivity.this.activityContext);
					MainActivity.openStoreListing(MainActivity.this, getPackageName());
					break;
					
				case R.drawable.ic_share_white:
					shareApp();
					break;
					
				case R.drawable.ic_info_outline_white:
					showAboutDialog();
					break;
					
				case R.drawable.ic_security_white:
					AppHelper.showTermsDialog((Activity) MainActivity.this.activityContext, MainActivity.this.needsConsent);
					break;
				}
				
				dialog.dismiss();
			}
		});

		final Dialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs after every way of closing the menu, including after an item has been
				// picked.
				verifyAppIntegrity();
			}
		});
		dialog.setOwnerActivity((Activity) this.activityContext);
		dialog.show();
	}

	public static void openStoreListing(BaseActivity activity, String packageName) {
		// Tries the market URI scheme first and falls back to the web scheme when no activity
		// resolves it. If neither resolves, or starting the activity throws, the user gets a
		// toast.
		Uri uri = Uri.parse(activity.getString(R.string.market_schema) + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        
        try {
        	if (goToMarket.resolveActivity(activity.getPackageManager()) != null) {
        		activity.startActivity(goToMarket);
        	} else {

        		// Backup solution to start activity
	            uri = Uri.parse(activity.getString(R.string.market_schema_web) + packageName);
	            goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	            
	            if (goToMarket.resolveActivity(activity.getPackageManager()) != null) {
	            	activity.startActivity(goToMarket);
	        	} else {
	        		// could not find an application to start new activity
	        		activity.showBottomToastText(activity.getString(R.string.not_found_activ), (byte) 1);
	        	}
        	}
        	
        } catch (Exception e) {
        	CatchException.logException(e);
        	activity.showBottomToastText(activity.getString(R.string.not_found_activ), (byte) 1);
        }
    }

	private void cancelRetry() {
		// Does nothing until the first wait has created the handler; after that it removes any
		// pending tick and hides the loading view.
		if (this.retryHandler != null) {
			this.retryHandler.removeCallbacks(this.retryRunnable);
			hideLoadingView();
		}
	}

	private void requestPlayback(int type, int position) {
		// Prevent rapid consecutive clicks
		long now = SystemClock.elapsedRealtime();
		// Throttle window: one second when the app is purchased or offline, otherwise
		// retryIntervalSeconds. For example, online and unpurchased with the starting value of 4,
		// a second tap within 4000 ms is ignored; after the first open the window becomes 1000 ms.
		long minDelay = (isPurchased() || !Utilities.checkNetworkConnection(this.activityContext)) ? 1000
				: (long) this.retryIntervalSeconds * 1000;
		if (now - this.lastRequestTime < minDelay) return;
		this.lastRequestTime = now;

		// Stored in fields because the shared retry runnable opens whatever request came last.
		this.pendingType = type;
		this.pendingPosition = position;

		// No internet, already purchased or interstitial ready: launch immediately
		if (isPurchased() || this.interstitialAd != null || !Utilities.checkNetworkConnection(this.activityContext)) {
			// After any open, later requests use a one-second window and a one-second countdown.
			this.retryIntervalSeconds = 1;
			cancelRetry();
			openImagesActivity(this.pendingType, this.pendingPosition);
			return;
		}

		// Interstitial not loaded yet: wait with retry countdown
		if (this.retryHandler == null) {
			this.retryHandler = new Handler();
			this.retryRunnable = new Runnable() {
				@Override
				public void run() {
					// Each tick comes one second after the previous one. With a countdown of 4 and
					// no ad, the ticks leave 3, 2 and 1 and keep waiting, and the fourth leaves 0
					// and opens. A loaded ad makes the next tick open at once.
					retryCountdown--;
					if (interstitialAd == null && retryCountdown > 0) {
						// keep waiting for the interstitial
						if (retryHandler.postDelayed(retryRunnable, 1000)) return;
					} else if (!adsInitStarted.get() && retryAttempts++ < 1) {
						// ads not initialized yet: stop once without opening
						cancelRetry();
						return;
					}

					// stop everything
					cancelRetry();

					// set retryIntervalSeconds
					retryIntervalSeconds = 1;

					// A failed re-post inside the first branch also falls through to here and
					// opens straight away.
					openImagesActivity(pendingType, pendingPosition);
				}
			};
		} else {
			// Cancel any running retry
			this.retryHandler.removeCallbacks(this.retryRunnable);
		}

		// The countdown is measured in one-second ticks, so a value of 4 waits about four seconds.
		this.retryCountdown = this.retryIntervalSeconds;
		showLoadingView();

		// postDelayed returns false when the message could not be queued; in that case the screen
		// opens without waiting.
		if (this.retryHandler.postDelayed(this.retryRunnable, 1000)) return;

		// Posting failed: open right away
		cancelRetry();

		openImagesActivity(this.pendingType, this.pendingPosition);
	}
	
	// ==================== Remote config data-sync method ====================
	
	void fetchRemoteConfig() {
		try {
			remoteConfig = FirebaseRemoteConfig.getInstance();
	
			// Minimum fetch interval: none while debugging, three hours otherwise
			long updateTime = (Utilities.isDebugable(activityContext)) ? 0 : 3 * 60 * 60;
			
			RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
	        		.setFetchInterval(updateTime)
	                .build();
			// Settings and defaults are applied asynchronously before the fetch starts.
			remoteConfig.setConfigSettingsAsync(configSettings);
	
			remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
			
			// The values are read right away, from the defaults or earlier activated values, so
			// the ad flags are set even if the fetch never completes.
			showTransInterstitial = remoteConfig.getBoolean("transition_interstitial_enable");
	        showBannerAds = remoteConfig.getBoolean("lower_banner_enable");
	        changeSmartBannerToBanner = remoteConfig.getBoolean("change_smart_banner_to_banner");
	        changeSmartBannerToNativeBanner = remoteConfig.getBoolean("change_smart_banner_to_native_banner");
	    	showAdaptiveBanner = remoteConfig.getBoolean("show_adaptive_banner");
	        bannerIdChoice = remoteConfig.getLong("lower_banner_id_choice");
	        interstitialIdChoice = remoteConfig.getLong("interstitial_id_choice");
	        rewardedToInterstitial = remoteConfig.getBoolean("switch_rewarded_to_interstitial");
	        showInfoBeforeInterstitial = remoteConfig.getBoolean("show_info_before_interstitial");
			// The listeners are tied to this activity, so they are only called while it is active.
			remoteConfig.fetchAndActivate()
		    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
				@Override
				public void onComplete(Task<Boolean> task) {
					
					if (task.isSuccessful()) {
						boolean updated = task.getResult();
	
						showTransInterstitial = remoteConfig.getBoolean("transition_interstitial_enable");
						showBannerAds = remoteConfig.getBoolean("lower_banner_enable");
						changeSmartBannerToBanner = remoteConfig.getBoolean("change_smart_banner_to_banner");
						changeSmartBannerToNativeBanner = remoteConfig.getBoolean("change_smart_banner_to_native_banner");
						showAdaptiveBanner = remoteConfig.getBoolean("show_adaptive_banner");
						bannerIdChoice = remoteConfig.getLong("lower_banner_id_choice");
						interstitialIdChoice = remoteConfig.getLong("interstitial_id_choice");
						rewardedToInterstitial = remoteConfig.getBoolean("switch_rewarded_to_interstitial");
						showInfoBeforeInterstitial = remoteConfig.getBoolean("show_info_before_interstitial");
						
						// After a successful fetch the flags are read again from the activated
						// values, and then the ads are refreshed with them.
						refreshAds(showTransInterstitial);
					}
					
				}
			}).addOnFailureListener(this, new OnFailureListener() {
	        	@Override
	            public void onFailure(Exception e) {
					// On failure the ads are refreshed with the values read before the fetch.
					refreshAds(showTransInterstitial);
	            }
	        });
			
		} catch(Exception e) {
			// Any exception during setup is logged, and the ads are still refreshed with the
			// current flag values.
			CatchException.logException(e);
			refreshAds(showTransInterstitial);
		}
	}
	
	// ==================== populate item list method ====================
	
	// fill the selection dialog's thumbnail list
	public void populateItemList(ThumbnailListManager thumbnails, int width) {
		// get folder name list from Resources Files
		ArrayList sounds = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.or_549)));
		// get sound title list from Resources Files
		ArrayList titles = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.or_551)));
		// get selectable flags from Resources Files
		TypedArray selectableFlags = getResources().obtainTypedArray(R.array.or_550);
		// One flag per sound, where 0 means not selectable; a flag that cannot be read counts as
		// 0.
		ArrayList selectables = new ArrayList();
		if (selectableFlags != null) {
			selectables.clear();
			for (int i = 0; i < selectableFlags.length(); i++) {
				selectables.add(selectableFlags.getInt(i, 0));
			}
			selectableFlags.recycle();
		}
		// keep only selectable items...
		for (int i = 0; i < sounds.size(); i++) {
			// Indexing the flags by the sound index requires R.array.or_550 to have at least as
			// many entries as R.array.or_549.
			if ((Integer) selectables.get(i) == 0) continue;
			// Be safe: my_sound_id must have its respective name in titles
			if (i < titles.size()) {
				// get id number from resources, id is a song "thumbnail" for user selection!
				int drawableId = this.getResources().getIdentifier("thumb_" + (String) sounds.get(i), "drawable", this.getPackageName());
				if (drawableId == 0) {
					continue;
				}
				// check if non empty compressed file exists
				boolean inRaw = isAvailable(i) ? getResourceId(getApplicationContext(), (String) sounds.get(i), "raw") != 0 : false;
				
				thumbnails.addThumbnail(drawableId, (String) titles.get(i), i, width, inRaw);
			}
		}
		
		sounds.clear();
		selectables.clear();
		titles.clear();
	}
	
	// ==================== System Bars ====================
	@Override
	protected void hideSystemBars() {
		super.hideSystemBars();
		
		// Refreshes displayMetrics, which getDialogWidth and the background decode both read,
		// since this also runs after a rotation.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// activate imagebutton if exists...
		animatedButton = (AppCompatImageButton) findViewById(R.id.ib_pulse_effect);

		AppCompatButton clearButton = (AppCompatButton) findViewById(R.id.bt_clear);
		clearButton.setOnClickListener(buttonClickListener);
		
		AppCompatImageView stopButtonImageView = (AppCompatImageView) findViewById(R.id.stopButtonImageView);
		stopButtonImageView.setOnClickListener(buttonClickListener);
		
		AppCompatImageView menuImageView = (AppCompatImageView) findViewById(R.id.menuImageView);
		menuImageView.setOnClickListener(buttonClickListener);
		
		AppCompatImageView playButton = (AppCompatImageView) findViewById(R.id.playButton);
		playButton.setOnClickListener(buttonClickListener);
		
		AppCompatImageView selectionImageView = (AppCompatImageView) findViewById(R.id.selectionImageView);
		selectionImageView.setOnClickListener(buttonClickListener);
		
		AppCompatImageView sharingImageView = (AppCompatImageView) findViewById(R.id.sharingImageView);
		sharingImageView.setOnClickListener(buttonClickListener);
		
		AppCompatImageView scheduleImageView = (AppCompatImageView) findViewById(R.id.scheduleImageView);
		scheduleImageView.setOnClickListener(buttonClickListener);
		
		// An open reminder dialog is re-initialized after the layout is rebuilt; the dialog's
		// dismiss listener sets the field back to null.
		if (this.reminderDialog != null) {
			this.reminderDialog.initialize(null);
		}
	}
	
	// set default image when there is no saved preference
	protected void setDefaultImage() {
		// Sets the default wallpaper drawable on the main image view.
		CustomImageViewObjects recImView = (CustomImageViewObjects) findViewById(R.id.imageView1);
        recImView.setImageDrawable(getResources().getDrawable(R.drawable.default_wallpaper));
	}
	
	protected void clearImages() {
		// Both image views drop their drawables before the layout is replaced and when the
		// activity stops.
		CustomImageView accImView = (CustomImageView) findViewById(R.id.iv_imAcc);
		accImView.setImageDrawable(null);
		
		CustomImageViewObjects recImView = (CustomImageViewObjects) findViewById(R.id.imageView1);
		recImView.setImageDrawable(null);
	}
	
	// Share the app
	public void shareApp() {
    	Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fi_app_name));
		// The shared text is the app name, a blank line, and the web store link built from the
		// package name.
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.fi_app_name) + "\n\n" + getString(R.string.market_schema_web) + getPackageName());
		share.setType("text/plain");
		startActivity(Intent.createChooser(share, getString(R.string.share_via)));
	}
	
	public void showSelectionDialog() {
		AlertDialog.Builder builder = AppHelper.createDialogBuilder(this.activityContext);
		LayoutInflater inflater = ((Activity) this.activityContext).getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.thumbnails_list_dialog, null);
		builder.setView(dialogView);
		builder.setTitle(R.string.fi_app_name);
		selectionDialog = builder.create();
		
		// The width is computed before the dialog is built and applied after show, once the
		// dialog's window has been laid out.
		int width = getDialogWidth();
		// pass current IDs selection to select its positions...
		this.thumbnailList = new ThumbnailListManager(this.activityContext, dialogView, this.selectedIds, SoundModuleActivity.moduleRanges);
		this.populateItemList(this.thumbnailList, width);
		
		selectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// get back modified IDs 
				ThumbnailListManager thumbnails = MainActivity.this.thumbnailList;
				// On close, the selection edited in the dialog replaces selectedIds and updates
				// the play icon. This also happens when dismissAndRequest closes the dialog.
				if (thumbnails != null) {
					MainActivity.this.setSelection(thumbnails.getSelectedIds());
					MainActivity.this.thumbnailList.reset();
			  	}
				verifyAppIntegrity();
				MainActivity.this.thumbnailList = null;
				MainActivity.this.selectionDialog = null;
			}
		});
		selectionDialog.setOwnerActivity((Activity) MainActivity.this.activityContext);
		selectionDialog.show();
		selectionDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public void showAboutDialog() {
		final Dialog dialog = new EdgeToEdgeDialog(this.activityContext, R.style.FullHeightDialog);
		LayoutInflater inflater = ((Activity) this.activityContext).getLayoutInflater();
		dialog.setContentView(inflater.inflate(R.layout.about, null));
		
		TextView tv = ((TextView) dialog.findViewById(R.id.credits));
		tv.setText(String.format(Locale.ENGLISH, "%s", getString(R.string.credits)));		        
		Button bt = (Button) dialog.findViewById(R.id.ok_button);
		bt.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dialog.dismiss();
	        }
	    });
		
		// Stored in the inherited permissionDialog field, which the dismiss listener resets to
		// null.
		MainActivity.this.permissionDialog = dialog;
	    MainActivity.this.permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	@Override
	    	public void onDismiss(DialogInterface dialog) {
				MainActivity.this.permissionDialog = null;
				verifyAppIntegrity();
				resumeAds();
			}
		});
	    MainActivity.this.permissionDialog.setCanceledOnTouchOutside(false);
	    MainActivity.this.permissionDialog.setOwnerActivity((Activity) this.activityContext);
	    // Ads are paused while the about dialog is open and resumed in its dismiss listener.
	    pauseAds();
	    MainActivity.this.permissionDialog.show();
	}
	
	public void openRatePage() {
		// The first numeric string id gives the URI to try, and the second is used as a fallback
		// when no activity resolves the first. A toast is shown if neither resolves or if starting
		// throws.
		Uri uri = Uri.parse(MainActivity.this.getString(2131689620));
		Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
		
		try {
			if (gotoMarket.resolveActivity(MainActivity.this.getPackageManager()) != null) {
				MainActivity.this.startActivity(gotoMarket);
        	} else {
        		// Backup solution to start activity
        		gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.this.getString(2131689621)));
	            if (gotoMarket.resolveActivity(MainActivity.this.getPackageManager()) != null) {
	            	MainActivity.this.startActivity(gotoMarket);
	        	} else {
	        		// could not find an application to start new activity
	        		MainActivity.this.showBottomToastText(MainActivity.this.getString(R.string.not_found_activ), (byte) 1);
	        	}
        	}
			
		} catch (Exception e) {
			CatchException.logException(e);
			MainActivity.this.showBottomToastText(MainActivity.this.getString(R.string.not_found_activ), (byte) 1);
		}
	}
	
	public void showExitDialog() {
		final Dialog dialog = new Dialog(this.activityContext, R.style.FullHeightDialog);
		LayoutInflater inflater = ((Activity) this.activityContext).getLayoutInflater();
		dialog.setContentView(inflater.inflate(R.layout.exitdialog, null));
		
		AppHelper.RunState runState = AppHelper.getRunState(this.activityContext);
		// Rating actions are offered only when the app has not been rated and has run at least
		// twice; with a run count of 1, the rating row and image are hidden and the message gets
		// extra padding.
		boolean shouldMarkRated = (!runState.rated) && (runState.runCount >= 2);
		
		if ((runState.rated) || (runState.runCount < 2)) {
			dialog.findViewById(R.id.custombtns2).setVisibility(View.GONE);
			dialog.findViewById(R.id.ratingImageView).setVisibility(View.GONE);
			
			TextView tv = (TextView) dialog.findViewById(R.id.textViewMessage);
			tv.setPadding(20, 20, 20, 20);
		}
		Button bt = (Button) dialog.findViewById(R.id.exitButton);
		bt.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    			// Exit closes the dialog and finishes the activity, while the clear button only
    			// cancels the dialog.
    			MainActivity.this.finish();
    		}
    	});
		bt = (Button) dialog.findViewById(R.id.clearButton);
		bt.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dialog.cancel();
    		}
    	});
		bt = (Button) dialog.findViewById(R.id.rateButton);
		// When rating is offered, the button and the image both mark the app as rated before
		// opening the store listing; otherwise the button is relabelled and opens the rate page.
		if (shouldMarkRated) {
			bt.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			AppHelper.markRated(MainActivity.this.activityContext);
	    			MainActivity.openStoreListing(MainActivity.this, getPackageName());
	    		}
	    	});
			
			ImageView iv = (ImageView) dialog.findViewById(R.id.ratingImageView);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					AppHelper.markRated(MainActivity.this.activityContext);
					MainActivity.openStoreListing(MainActivity.this, getPackageName());
				}
			});
		} else {
			bt.setText(R.string.rate);
			bt.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			openRatePage();
	    		}
	    	});
		}
		
		// The contact image opens the rate page as well.
		ImageView iv = (ImageView) dialog.findViewById(R.id.contactImageView);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				openRatePage();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				verifyAppIntegrity();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOwnerActivity((Activity) this.activityContext);
		// An exception from show is printed rather than crashing the back-button path.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showReminderDialog() {
		// The reminder dialog opens only when notification permission has been granted; otherwise
		// the permission dialog is shown instead.
		if (AppHelper.hasNotificationPermission(this.activityContext)) {
			this.reminderDialog = new ReminderDialog(this.activityContext);
			this.reminderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The field is reset so that hideSystemBars does not re-initialize a dialog
					// that has closed.
					MainActivity.this.reminderDialog = null;
					verifyAppIntegrity();
				}
			});
	        
			MainActivity.this.reminderDialog.setOwnerActivity((Activity) MainActivity.this.activityContext);
	        MainActivity.this.reminderDialog.show();
			return;
		}
		showNotificationPermissionDialog();
	}
	
	public void openImagesActivity(int type, int position) {
		Intent intent = new Intent(this.getApplicationContext(), ImagesActivity.class);
		// The type is narrowed to a byte; the values used here, 0 and 99, both fit.
		intent.putExtra("type", (byte) type);
		intent.putExtra("mPosition", position);
		// The transition interstitial flag is always passed as false; the remote value is used
		// only for refreshAds.
		intent.putExtra("showTransInterstitial", false);
		intent.putExtra("showBannerAds", showBannerAds);
		intent.putExtra("changeSmartBannerToBanner", changeSmartBannerToBanner);
		intent.putExtra("changeSmartBannerToNativeBanner", changeSmartBannerToNativeBanner);
		intent.putExtra("showAdaptiveBanner", showAdaptiveBanner);
		intent.putExtra("bannerIdChoice", bannerIdChoice);
		intent.putExtra("interstitialIdChoice", interstitialIdChoice);
		intent.putExtra("switchRewardedToInterstitial", rewardedToInterstitial);
		intent.putExtra("showInfoBeforeInterstitial", showInfoBeforeInterstitial);

		// The intent goes through startActivityWithInterstitial with request code 1, and the
		// extras carry the current remote-config ad flags.
		startActivityWithInterstitial(intent, 1);
	}

	// ==================== Selection Dialog Close Handler ====================

	public void dismissAndRequest(int position) {
		// The request is queued before the dialog closes; the dismiss listener then copies back
		// the selection and clears the manager.
		requestPlayback(0, position);
		if (this.selectionDialog != null) {
			this.selectionDialog.dismiss();
			this.selectionDialog = null;
		}
	}
	
	// ==================== Module Overrides ====================

	@Override
	protected void dismissProgress() {
		// Clears the thumbnails and rebuilds them, which only matters while the selection dialog
		// is open, so items from newly installed modules appear with their current availability.
		if (this.thumbnailList != null) {
			this.thumbnailList.clearThumbnails();
			this.populateItemList(this.thumbnailList, this.getDialogWidth());
			this.thumbnailList.refreshAdapter();
		}
	}

	@Override
	protected void onTrackNameChanged(String moduleName) {
		// An installed module refreshes the thumbnail list; a missing one refreshes the selectable
		// state and then requests its install.
		if (isModuleInstalled(moduleName)) {
			dismissProgress();
		} else {
			if (this.thumbnailList != null) {
				this.thumbnailList.refreshSelectable();
				this.thumbnailList.refreshAdapter();
			}
			requestInstall(moduleName);
		}
	}

	@Override
	protected void onDownloadProgress(float progress) {
	}
	
	// ==================== Activity Lifecycle ====================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Cancelling first stops a pending countdown from opening the next screen behind the exit
		// dialog.
		cancelRetry();
		showExitDialog();		// show Exit Dialog...
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The pulse is stopped before the layout is replaced, because animatedButton still points
		// to the old view.
		setButtonPulse(false);
		
		// re-insert content view...
		clearImages();
		// Reinflating the layout replaces every view, so the following calls re-find the views,
		// reattach the listeners and redraw the play icon.
		this.setContentView(R.layout.fullscreen_main_act);
		WindowInsetsHelper.applyInsetsPadding(this, R.id.parentLayout);
		this.hideSystemBars();
		
		// update selection state
		updateSelectionState();
		
		verifyAppIntegrity();
		
		// The background is decoded again at the new displayMetrics size, which hideSystemBars has
		// just refreshed.
		final int backgroundResId = this.getResources().getIdentifier("nature_sounds", "drawable", this.getPackageName());
		// re-create the background image
		CustomImageView imageView = (CustomImageView) findViewById(R.id.iv_imAcc);						
        imageView.setImageDrawable(
        		new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(
        				this, getResources(), backgroundResId, displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888)));
        
        setDefaultImage();
        
        // Restarts the pulse on the newly found button.
        setButtonPulse(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both hooks run before super.onCreate.
		LaunchProcessor.process(this);
		StartupCheck.run(this);
		super.onCreate(savedInstanceState);
		
		// A launcher MAIN intent that starts a second copy of this activity inside an existing
		// task finishes at once.
		if (!isTaskRoot()) {
            // Android launched another instance of the root activity into an existing task
            // so just quietly finish and go away, dropping the user back into the activity
            // at the top of the stack (ie: the last state of this task)
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
		
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowInsetsHelper.makeStatusBarTransparent(this);
        
        // Resolve language and prepare Locale...
        Utilities.LocaleHolder localeHolder = Utilities.checkAndPrepareLanguage(this.activityContext, this.languageList, language, country);
        language = localeHolder.lang;
        country = localeHolder.country;
		
		// Let's show a clean view as soon as possible...
		setContentView(R.layout.fullscreen_main_act);
		WindowInsetsHelper.applyInsetsPadding(this, R.id.parentLayout);
		
		// This local variable hides the country field for the rest of the method.
		String country = LocaleManager.getSystemCountry(this.activityContext);
		// The lookup is a substring test on the space-separated code list; a purchase, an empty
		// country or a code not in the list enables showConsentItem.
		if (isPurchased() || country.isEmpty() || !"AX FO GF PF GI GL GP VA IS LI MQ YT MC NC RE BL SM MF PM SJ WF AL GH GE KZ KE MA TR NZ AU BH BD BY CM KH CA CL AT BE BG HR CY CZ DK EE FI FR GR ES NL IE LT LU LV MT DE PL PT RO SK SI SE HU IT IN ID MY MX MD NG NO OM RU SA RS SG ZA KR TW TH UA AE GB US GU MP PW PR AS VI MH UZ VN BR EG LA NP UG PH SN JP CI ZM".contains(country)) {
			showConsentItem = true;
		}
		
	    // Run counter, used to enable rating...
	 	AppHelper.incrementRunCount(this.activityContext);
			
		if (!isPurchased()) {
			AdConfiguration adConfiguration = new AdConfiguration.Builder()
					.setUnderAgeOfConsent(false)
					.build();
			
			ConsentInfo consentInfo = AdRequester.getConsentInfo(this);
			// After the consent info updates, the form is shown if needed. Then needsConsent
			// records whether consent is required, and ads start only if requests are allowed.
			consentInfo.requestUpdate(this, adConfiguration, () -> {
				AdRequester.showFormIfRequired(MainActivity.this, formError -> {
					if (formError != null) {
						Log.w(MainActivity.class.getSimpleName(), String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
					}
					if (consentInfo.getConsentStatus() == ConsentInfo.ConsentStatus.REQUIRED) {
						needsConsent = true;
					}
					if (consentInfo.canRequestAds()) {
						initAds();
					}
				});
			}, formError -> {
				// If the consent update fails, the error is logged and ad initialization starts
				// anyway.
				Log.w(MainActivity.class.getSimpleName(), String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
				initAds();
			});
			
			// Ads also start right away when consent already allows requests; adsInitStarted turns
			// any later duplicate call into a no-op.
			if (consentInfo.canRequestAds()) {
				initAds();
			}
		}
		
		hideSystemBars();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
		showMenuDialog();
        // Returning false stops a system menu from showing; the custom menu dialog is opened
        // instead.
        return false;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the selection list once the activity is destroyed.
		this.selectedIds.clear();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops a pending countdown and the pulse while the screen is not visible.
		cancelRetry();
		setButtonPulse(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setButtonPulse(true);
		
		// Explicitly stop service (if running)
		if (ServiceChecker.isMusicServiceRunning(this)) {
			// Playback through MusicService is stopped whenever the main screen comes back into
			// view.
			stopService(new Intent(this, MusicService.class));
		}
		
        // The saved likes become the selection each time the activity resumes; setSelection copies
        // them, so clearing the loaded list afterwards is harmless.
        ArrayList likingSounds = LikesStore.loadLikes(this.activityContext);
        setSelection(likingSounds);
        likingSounds.clear();
		verifyAppIntegrity();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The background is decoded at display size on every start, after onStop has released it.
		final int backgroundResId = this.getResources().getIdentifier("nature_sounds", "drawable", this.getPackageName());
		// re-create the background image
		CustomImageView imageView = (CustomImageView) findViewById(R.id.iv_imAcc);
		imageView.setImageDrawable(
                new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(this.activityContext,
                getResources(), backgroundResId, displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888)));
        
        setDefaultImage();
        
		// Makes the hardware volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	// volume... 		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// also, remove images, it is needed in order to switch from
		// portrait to landscape before resume...
		clearImages();
	}
	
}
