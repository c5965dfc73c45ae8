/*
 * Base activity that gates numbered sounds behind on-demand modules and per-index unlock flags.
 * Indices 15–32 are split across three modules in moduleRanges, and each module range is cut into
 * chunks of rangeDivisor indices. An index inside a chunk is available when its module is
 * installed and either isPurchased() holds or its subsnd_<index> flag in the RSpreferences file is
 * set. Unlocking starts at showInstallPrompt, which shows a loaded rewarded ad, directly or after
 * an info dialog, and writes the flags for the whole chunk. installStateListener reports install
 * progress to the subclass through onDownloadProgress and dismissProgress.
 */
package app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ads.AdShowError;
import ads.FullScreenCallback;
import ads.RewardListener;

import com.ralrelio.rainsounds.BaseActivity;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;

import rewarded.Reward;

import splitinstall.InstallException;
import splitinstall.InstallHelper;
import splitinstall.InstallRequest;
import splitinstall.InstallSessionState;
import splitinstall.InstallStateListener;
import splitinstall.ModuleInstaller;
import splitinstall.ModuleInstallerFactory;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class SoundModuleActivity extends BaseActivity
{
	/**
	 * Order matters: getResourceId and areAllModulesInstalled check modules in this order.
	 */
	public static final List<String> moduleNames = Arrays.asList("soundsmodule1", "soundsmodule2", "soundsmodule3");
	/**
	 * Inclusive index ranges, one per module, in moduleNames order; they do not overlap, so
	 * findRangeContaining returns the only match.
	 */
	public static final List<SoundModuleRange> moduleRanges = Arrays.asList(new SoundModuleRange(moduleNames.get(0), 15, 20), new SoundModuleRange(moduleNames.get(1), 21, 26), new SoundModuleRange(moduleNames.get(2), 27, 32));
	public static float scaleMin = 0.5F;
	public static float scaleMax = 3.0F;
	public static float scaleDefault = 1.0F;
	/**
	 * Chunk size used by findSubRange and shown in the prompt text; with 2, range 15–20 splits
	 * into 15–16, 17–18 and 19–20.
	 */
	public static int rangeDivisor = 2;
	private static final String logTag = SoundModuleActivity.class.getSimpleName();
	private ModuleInstaller splitInstallManager;
	/**
	 * True while the prompt dialog is open and neither button has been pressed; the dismiss
	 * listener reads it to tell a button press from any other dismissal.
	 */
	private boolean installPending;
	/**
	 * Id of the session started by requestInstall; it stays 0 until the start succeeds, and
	 * updates for other sessions are ignored.
	 */
	int sessionId = 0;
	/**
	 * Reacts to installer state updates, and the log line in each case names the status. Statuses
	 * 0, 5, 6 and 7 dismiss progress, 2 reports the download fraction, and 8 opens the
	 * confirmation screen. The remaining statuses only log.
	 */
	private InstallStateListener<InstallSessionState> installStateListener = new InstallStateListener<InstallSessionState>()
	{
		@Override
		public void onStateUpdate(InstallSessionState state)
		{
			// status 6 with a negative session id: the install service went away
			if(state.status() == 6 && state.sessionId() < 0)
			{
				dismissProgress();
				Log.d(getLogTag(), "Service process died");
				return;
			}
			if(state.sessionId() != sessionId)
			{
				return;
			}
			switch(state.status())
			{
				case 0:
					dismissProgress();
					Log.d(getLogTag(), "Installation unknown");
					break;
				case 1:
					Log.d(getLogTag(), "Installation pending");
					break;
				case 2:
					long total = state.totalBytesToDownload();
					long downloaded = state.bytesDownloaded();
					Log.d(getLogTag(), "Downloaded: " + downloaded + " from " + total + "B");
					// E.g. 3,000,000 of 12,000,000 bytes passes 0.25.
					onDownloadProgress(((float)downloaded) / ((float)total));
					break;
				case 3:
					Log.d(getLogTag(), "Installation downloaded");
					break;
				case 4:
					Log.d(getLogTag(), "Installation installing");
					break;
				case 5:
					Log.d(getLogTag(), "Split successfully installed");
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						InstallHelper.updateAppInfo(getApplicationContext());
					}
					dismissProgress();
					break;
				case 6:
					Log.e(getLogTag(), "Install failed");
					dismissProgress();
					showBottomToastResource(2131689619, (byte)1);
					break;
				case 7:
					dismissProgress();
					Log.d(getLogTag(), "Installation canceled");
					showBottomToastResource(2131689618, (byte)3);
					break;
				case 8:
					Log.d(getLogTag(), "Installation requires user confirmation");
					try
					{
						// The request code passed here is the one onActivityResult checks.
						splitInstallManager.startConfirmationDialog(state, SoundModuleActivity.this, 11092003);
					}
					catch(IntentSender.SendIntentException e)
					{
						// the confirmation dialog could not be started
					}
					break;
				case 9:
					Log.d(getLogTag(), "Installation canceling");
					break;
			}
		}
	};

	protected abstract void dismissProgress();

	static String getLogTag()
	{
		return logTag;
	}

	/**
	 * True only when every index of every module range has its flag set; the first missing flag
	 * returns false, and a key absent from the file counts as false.
	 */
	public static boolean areAllSubsetsEnabled(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
		for(SoundModuleRange range : moduleRanges)
		{
			for(int i = range.startIndex; i <= range.endIndex; i++)
			{
				// Locale.ENGLISH keeps the digits ASCII, so these keys match the ones
				// markRangeInstalled writes whatever the device locale.
				if(!preferences.getBoolean(String.format(Locale.ENGLISH, "subsnd_%d", i), false))
				{
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isSubsetEnabled(Context context, int index)
	{
		SharedPreferences preferences = context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
		return preferences.getBoolean(String.format(Locale.ENGLISH, "subsnd_%d", index), false);
	}

	/**
	 * Looks up the name in the base package first. Next it tries the package appName.moduleName
	 * for each module in order, and last it tries a fully qualified name string, stopping at the
	 * first non-zero id. 0 means not found and is logged. E.g. a name absent from the base but
	 * present in soundsmodule2 resolves on the second iteration of the first module loop.
	 */
	public static int getResourceId(Context context, String resName, String defType)
	{
		Resources res = context.getResources();
		String appName = context.getPackageName();
		int id = res.getIdentifier(resName, defType, appName);
		if(id != 0)
		{
			return id;
		}
		for(String moduleName : moduleNames)
		{
			id = res.getIdentifier(resName, defType, appName + "." + moduleName);
			if(id != 0)
			{
				break;
			}
		}
		if(id == 0)
		{
			for(String moduleName : moduleNames)
			{
				id = res.getIdentifier(appName + "." + moduleName + ":" + defType + "/" + resName, null, null);
				if(id != 0)
				{
					break;
				}
			}
		}
		if(id == 0)
		{
			CatchException.log(String.format("getResourceId()==0, resName=%s, defType=%s", resName, defType));
		}
		return id;
	}

	/**
	 * Returns a fresh copy, so editing the result leaves moduleRanges unchanged; null for an index
	 * outside every range.
	 */
	public static SoundModuleRange findRangeContaining(int index)
	{
		for(SoundModuleRange range : moduleRanges)
		{
			if(index >= range.startIndex && index <= range.endIndex)
			{
				return new SoundModuleRange(range.moduleName, range.startIndex, range.endIndex);
			}
		}
		return null;
	}

	/**
	 * Finds the rangeDivisor-sized chunk that holds the index within its module range. With
	 * divisor 2 and index 18: the range is 15–20, total 6, count 3; at i=1, start is 17 and end is
	 * 18, so 17–18 is returned. An index past the last full chunk, which can occur when the range
	 * length is not a multiple of the divisor, gets null.
	 */
	public static SoundModuleRange findSubRange(int index)
	{
		SoundModuleRange range = findRangeContaining(index);
		if(range != null && index >= range.startIndex && index <= range.endIndex)
		{
			int total = range.endIndex - range.startIndex + 1;
			int count = total / rangeDivisor;
			for(int i = 0; i < count; i++)
			{
				int start = range.startIndex + i * rangeDivisor;
				int end = range.startIndex + (i + 1) * rangeDivisor - 1;
				if(index >= start && index <= end)
				{
					return new SoundModuleRange(range.moduleName, start, end);
				}
			}
		}
		return null;
	}

	/**
	 * Writes all the chunk's flags through one editor and applies them asynchronously; a null
	 * range, as findSubRange returns for unmapped indices, writes nothing.
	 */
	public static void markRangeInstalled(Context context, SoundModuleRange range)
	{
		if(range != null)
		{
			SharedPreferences.Editor editor = context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE).edit();
			for(int i = range.startIndex; i <= range.endIndex; i++)
			{
				editor.putBoolean(String.format(Locale.ENGLISH, "subsnd_%d", i), true);
			}
			editor.apply();
		}
	}

	/**
	 * -1 and any index with no chunk count as available; otherwise the module must be installed
	 * and either the purchase check passes or the index's own flag is set.
	 */
	public boolean isAvailable(int index)
	{
		if(index != -1)
		{
			SoundModuleRange range = findSubRange(index);
			if(range != null)
			{
				return isModuleInstalled(range.moduleName) && (isPurchased() || isSubsetEnabled(activityContext, index));
			}
		}
		return true;
	}

	public boolean isSplitEnabled()
	{
		return true;
	}

	protected boolean isModuleInstalled(String moduleName)
	{
		for(String name : splitInstallManager.getInstalledModules())
		{
			if(name.equals(moduleName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts an install of one module, and on success stores the session id so the state listener
	 * follows that session. On failure, progress is dismissed and an InstallException's error code
	 * picks a toast; codes not listed show nothing. Other exception types land in the
	 * ClassCastException catch and are only logged.
	 */
	protected void requestInstall(final String moduleName)
	{
		final SoundModuleActivity thisActivity = this;
		InstallRequest request = InstallRequest.newBuilder().addModule(moduleName).build();
		splitInstallManager.startInstall(request).addOnSuccessListener(new OnSuccessListener()
		{
			@Override
			public void onSuccess(Object sid)
			{
				setSessionId((Integer)sid);
			}
			public void setSessionId(Integer sessionId)
			{
				SoundModuleActivity.this.sessionId = sessionId;
			}
		}
		).addOnFailureListener(exception ->
		{
			dismissProgress();
			try
			{
				int errorCode = ((InstallException)exception).getErrorCode();
				switch(errorCode)
				{
					case 0:
						thisActivity.showBottomToastText("NO_ERROR", (byte)1);
						break;
					case -2:
						thisActivity.showBottomToastText("MODULE_UNAVAILABLE", (byte)1);
						break;
					case -3:
						thisActivity.showBottomToastText("INVALID_REQUEST", (byte)1);
						break;
					case -4:
						thisActivity.showBottomToastText("SESSION_NOT_FOUND", (byte)1);
						break;
					case -5:
						thisActivity.showBottomToastText("API_NOT_AVAILABLE", (byte)1);
						break;
					case -6:
						thisActivity.showBottomToastResource(2131689591, (byte)1);
						break;
					case -7:
						thisActivity.showBottomToastText("ACCESS_DENIED", (byte)1);
						break;
					case -8:
						thisActivity.showBottomToastText("INCOMPATIBLE_WITH_EXISTING_SESSION", (byte)1);
						break;
					case -9:
						thisActivity.showBottomToastText("SERVICE_DIED", (byte)1);
						break;
					case -10:
						thisActivity.showBottomToastText("INSUFFICIENT_STORAGE", (byte)1);
						break;
					case -15:
						thisActivity.showBottomToastText("APP_NOT_OWNED", (byte)1);
						break;
					case -11:
						thisActivity.showBottomToastText("SPLITCOMPAT_VERIFICATION_ERROR", (byte)1);
						break;
					case -12:
						thisActivity.showBottomToastText("SPLITCOMPAT_EMULATION_ERROR", (byte)1);
						break;
					case -13:
						thisActivity.showBottomToastText("SPLITCOMPAT_COPY_ERROR", (byte)1);
						break;
					case -14:
						thisActivity.showBottomToastText("PLAY_STORE_NOT_FOUND", (byte)1);
						break;
					case -100:
						thisActivity.showBottomToastText("INTERNAL_ERROR", (byte)1);
						break;
					case -1:
						thisActivity.showBottomToastText("ACTIVE_SESSIONS_LIMIT_EXCEEDED", (byte)1);
						break;
				}
			}
			catch(ClassCastException e)
			{
				CatchException.logException(e);
			}
		}
		);
	}

	protected abstract void onDownloadProgress(float progress);

	/**
	 * Unlocks the chunk holding startIndex, behind the rewarded interstitial when one is loaded.
	 * The chunk is marked when the ad shows or fails to show; with no ad it is marked at once.
	 * onTrackNameChanged runs after dismissal, after a failed show, or right away, and
	 * loadRewardedAd fetches the next ad.
	 */
	protected void confirmAndInstall(final String moduleName, final int startIndex)
	{
		if(rewardedInterstitialAd != null)
		{
			rewardedInterstitialAd.setFullScreenCallback(new FullScreenCallback()
			{
				@Override
				public void onShowFailed(AdShowError adError)
				{
					super.onShowFailed(adError);
					rewardedInterstitialAd = null;
					loadRewardedAd();
					LocaleManager.updateConfig(activityContext, language);
					SoundModuleActivity.markRangeInstalled(activityContext, SoundModuleActivity.findSubRange(startIndex));
					onTrackNameChanged(moduleName);
				}

				@Override
				public void onDismissed()
				{
					super.onDismissed();
					loadRewardedAd();
					LocaleManager.updateConfig(activityContext, language);
					onTrackNameChanged(moduleName);
				}

				@Override
				public void onShown()
				{
					super.onShown();
					SoundModuleActivity.markRangeInstalled(activityContext, SoundModuleActivity.findSubRange(startIndex));
					rewardedInterstitialAd = null;
				}
			});
			rewardedInterstitialAd.show(SoundModuleActivity.this);
		}
		else
		{
			SoundModuleActivity.markRangeInstalled(activityContext, SoundModuleActivity.findSubRange(startIndex));
			onTrackNameChanged(moduleName);
		}
	}

	/**
	 * Unlocks the chunk only when the rewarded ad reports an earned reward. onRewardEarned stores
	 * the reward in bannerHelper and writes the flags. onDismissed then calls onTrackNameChanged
	 * when bannerHelper is set, or else just dismisses progress. A missing ad or a failed show
	 * dismisses progress and shows a toast.
	 */
	protected void retryInstall(final String moduleName, final int startIndex)
	{
		if(rewardedAd != null)
		{
			rewardedAd.setFullScreenCallback(new FullScreenCallback()
			{
				@Override
				public void onShowFailed(AdShowError adError)
				{
					super.onShowFailed(adError);
					rewardedAd = null;
					loadRewardedAd();
					LocaleManager.updateConfig(activityContext, language);
					dismissProgress();
					showBottomToastResource(2131689660, (byte)1);
				}

				@Override
				public void onDismissed()
				{
					super.onDismissed();
					loadRewardedAd();
					LocaleManager.updateConfig(activityContext, language);
					if(bannerHelper != null)
					{
						onTrackNameChanged(moduleName);
					}
					else
					{
						dismissProgress();
					}
					// Reset so that a later dismissal without a reward is not taken for a rewarded
					// one.
					bannerHelper = null;
				}

				@Override
				public void onShown()
				{
					super.onShown();
					rewardedAd = null;
				}
			});
			rewardedAd.show(SoundModuleActivity.this, new RewardListener()
			{
				@Override
				public void onRewardEarned(Reward reward)
				{
					bannerHelper = reward;
					SoundModuleActivity.markRangeInstalled(activityContext, SoundModuleActivity.findSubRange(startIndex));
				}
			});
		}
		else
		{
			dismissProgress();
			showBottomToastResource(2131689660, (byte)1);
		}
	}

	/**
	 * With rewardedToInterstitial set and showInfoBeforeInterstitial clear, this goes straight to
	 * confirmAndInstall. Otherwise it shows an info dialog whose text is formatted with
	 * rangeDivisor. The confirm button runs retryInstall or confirmAndInstall, depending on
	 * rewardedToInterstitial; the cancel button dismisses progress. Ads are paused while the
	 * dialog is up and resumed on any dismissal.
	 */
	public void showInstallPrompt(final String moduleName, final int startIndex)
	{
		if(rewardedToInterstitial && !showInfoBeforeInterstitial)
		{
			confirmAndInstall(moduleName, startIndex);
		}
		else
		{
			final Dialog dialog = new EdgeToEdgeDialog(activityContext, 2131755371);
			dialog.setContentView(((Activity)activityContext).getLayoutInflater().inflate(2131492894, null));
			((TextView)dialog.findViewById(2131296328)).setText(String.format(getString(2131689661), rangeDivisor));
			dialog.findViewById(2131296327).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// The dialog delivers its dismiss listener after this handler returns, so
					// clearing the flag here keeps that listener from dismissing progress that the
					// chosen flow now owns.
					installPending = false;
					if(!rewardedToInterstitial)
					{
						retryInstall(moduleName, startIndex);
					}
					else
					{
						confirmAndInstall(moduleName, startIndex);
					}
				}
			});
			dialog.findViewById(2131296326).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					installPending = false;
					dismissProgress();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Only a dismissal caused by neither button, such as the back key, leaves the
					// flag set, so progress is dismissed here for that case alone.
					if(installPending)
					{
						dismissProgress();
					}
					resumeAds();
				}
			});
			dialog.setOwnerActivity((Activity)activityContext);
			pauseAds();
			installPending = true;
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 11092003 && resultCode == RESULT_OK)
		{
			Log.d(getLogTag(), "onActivityResult: Install Approved ");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created here, before onResume registers the listener on it; every installer call in this
		// class relies on onCreate having run.
		splitInstallManager = ModuleInstallerFactory.create(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		splitInstallManager.unregisterListener(installStateListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		splitInstallManager.registerListener(installStateListener);
	}

	@Override
	protected boolean areAllModulesInstalled()
	{
		for(String moduleName : moduleNames)
		{
			if(!isModuleInstalled(moduleName))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Mutable holder for a module name and an inclusive index range; the finders always return new
	 * instances.
	 */
	public static class SoundModuleRange
	{
		public String moduleName;
		public int startIndex;
		public int endIndex;

		public SoundModuleRange(String name, int start, int end)
		{
			moduleName = name;
			startIndex = start;
			endIndex = end;
		}
	}
}
