/*
 * Shared static helpers for activities. They read and write two private preference files: one
 * holds the run count, the rated flag and a version code, and the other holds boolean flags under
 * keys the caller supplies. They also pick banner ad sizes from the screen width, check the
 * notification permission, and build the language picker and terms dialogs. Both dialogs start
 * from one themed builder. Both call verifyAppIntegrity on dismiss when the activity's direct
 * superclass is named like SoundModuleActivity. Choosing a language stores the locale and restarts
 * the activity. The terms dialog shows a local HTML page in a WebView and destroys that WebView on
 * dismiss.
 */
package app.utils;

import audio.LanguageAdapter;
import audio.LanguageList;

import com.ralrelio.rainsounds.BaseActivity;
import com.ralrelio.rainsounds.R;

import app.resids.MessageDialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.Utilities;

import java.util.Locale;

// Utility class
@SuppressWarnings("deprecation")
public abstract class AppHelper {

    /**
     * Converts dp to pixels with the display density and compares the result to the full display
     * width in pixels. For example, at density 2.0, 468 dp becomes 936 px, so a 1080 px wide
     * display passes. The cast drops any fractional pixel.
     */
    private static boolean isWidthAtLeastDp(Activity activity, int dp) {
    int px = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            activity.getResources().getDisplayMetrics());
    return activity.getResources().getDisplayMetrics().widthPixels >= px;
    }

    /**
     * Every dialog in this class starts from this builder, so they all share one theme resource.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context) {
        // Dialog theme
        return new AlertDialog.Builder(context, 2131755172);
    }

    /**
     * The widest size is checked first so the largest fitting banner wins: an 800 dp display gets
     * LEADERBOARD, a 500 dp display gets FULL_BANNER, and anything under 468 dp falls back to
     * SMART_BANNER.
     */
    public static void setBannerAdSize(Activity activity, AdView adView) {
        if (isWidthAtLeastDp(activity, 728))
            adView.setAdSize(AdSize.LEADERBOARD);
        else if (isWidthAtLeastDp(activity, 468))
            adView.setAdSize(AdSize.FULL_BANNER);
        else
            adView.setAdSize(AdSize.SMART_BANNER);
    }

    /**
     * Reads the counter and flag written by incrementRunCount and markRated. When nothing is
     * stored, the count reads as 1 and rated as false.
     */
    public static RunState getRunState(Context context) {
        RunState runState = new RunState();
        SharedPreferences runPreferences = context.getSharedPreferences
                (
                    "RSpreferences",
                    Context.MODE_PRIVATE
                );
        runState.runCount = runPreferences.getInt("runCnt", 1);
        runState.rated = runPreferences.getBoolean("rated", false);
        return runState;
    }

    /**
     * Reads a flag written by setGenericPreference; a key that was never set reads as false.
     * isPermissionPermanentlyDenied uses permission names as keys here.
     */
    public static boolean getGenericPreference(Context context, String key) {
        SharedPreferences preferences =
                context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * Posting notifications needs a runtime grant only from Android 13 (API 33); earlier versions
     * always report true.
     */
    public static boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        else
            return true;
    }

    /**
     * Returns true when exactly one signal is set: a stored flag with no rationale prompt, or a
     * rationale prompt with no stored flag. When both agree, the result is false.
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        boolean prevDenied = AppHelper.getGenericPreference(activity, permission);
        boolean showRationale = activity.shouldShowRequestPermissionRationale(permission);
        return prevDenied != showRationale;
    }

    /**
     * The layout must contain R.id.termsWebView. The caller owns the returned WebView and must
     * release it, as showTermsDialog does on dismiss.
     */
    public static WebView setupTermsView(Context context, View layout) {
        WebView webView = (WebView) layout.findViewById(R.id.termsWebView);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The query parameter selects the page style for the current night mode
        String termsUrl = "file:///android_res/raw/terms_of_use.html";
        // Only the night bits of uiMode are compared. A masked value outside these cases keeps the
        // URL without a query.
        switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES: {
                termsUrl = "file:///android_res/raw/terms_of_use.html" + "?s=0";
                break;
            }
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED: {
                termsUrl = "file:///android_res/raw/terms_of_use.html" + "?s=1";
                break;
            }
        }
        webView.loadUrl(termsUrl);
        return webView;
    }
    
    /**
     * Writes false into the same file that holds the run count and the rated flag, so passing
     * "rated" undoes markRated.
     */
    public static void resetFlag(Context context, String flag) {
        SharedPreferences runPreferences = context.getSharedPreferences(
                                            "RSpreferences",
                                            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = runPreferences.edit();
        editor.putBoolean(flag, false);
        editor.apply();
    }

    /**
     * Only ever stores true. commit writes synchronously, so the flag is on disk before the caller
     * continues, unlike the apply calls elsewhere here.
     */
    public static void setGenericPreference(Context context, String key) {
        SharedPreferences preferences =
                context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    public static void showLanguagePicker(Context context, LanguageList languageList) {
        showLanguagePickerWithRestart(context, languageList, false);
    }

    /**
     * The context must be an Activity, because it is cast. The dialog works on a separate
     * LanguageList that starts at the caller's index, so row taps leave the caller's list alone
     * until the positive button copies the choice back. The restart flag is passed unchanged to
     * Utilities.restart.
     */
    public static void showLanguagePickerWithRestart(final Context context, final LanguageList languageList, final boolean restart) {
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = createDialogBuilder(context);
        builder.setTitle(context.getResources().getString(2131689552));

        final LanguageList selection = new LanguageList();
        // Selected language index
        selection.selectedItem = languageList.selectedItem;

        final LanguageAdapter adapter =
                new LanguageAdapter(context, 2131492911, selection);

        builder.setSingleChoiceItems(adapter, languageList.selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Updates only the working copy and redraws the list so the tapped row shows as
                // chosen; nothing is saved yet.
                selection.selectedItem = which;
                adapter.notifyDataSetChanged();
            }
        });
        builder.setPositiveButton(context.getResources().getString(2131689542),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Copying the index back before the restart keeps the caller's list in
                        // step with the locale now stored.
                        languageList.selectedItem = selection.selectedItem;
                        // Country is stored before language, and both come from the locale of the
                        // chosen entry.
                        Locale newLocale = selection.langList.get(selection.selectedItem).langListLocale;
                        LocaleManager.setCountry(context, newLocale.getCountry());
                        LocaleManager.setNewLocale(context, newLocale.getLanguage());
                        dialog.dismiss();
                        // Restart so the new language takes effect
                        Utilities.restart(activity, restart);
                    }
                });
        builder.setNeutralButton(activity.getResources().getString(2131689544),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reverts to the system language, then restarts the same way a confirmed
                        // choice does.
                        LocaleManager.setSystemLanguage(context);
                        dialog.cancel();
                        Utilities.restart(activity, restart);
                    }
                });
        builder.setNegativeButton(activity.getResources().getString(2131689540),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves both the stored locale and the caller's selectedItem
                        // unchanged; the dismiss listener below still runs.
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        // Notify the base activity once the language dialog was dismissed
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only runs when the activity's direct superclass has SoundModuleActivity's simple name.
                // Activities further down the hierarchy are skipped.
                if (activity.getClass().getSuperclass().getSimpleName().equals(SoundModuleActivity.class.getSimpleName())) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.verifyAppIntegrity();
                }
            }
        });
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    public static void showTermsDialog(final Activity activity, boolean fromGate) {
        AlertDialog.Builder builder = createDialogBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout;
        try {
            // If inflation throws, the method returns before any dialog is built, so the caller
            // sees neither a dialog nor an error.
            layout = inflater.inflate(2131492946, null);
            builder.setView(layout);
        } catch (Exception e) {
            return;
        }
        // The WebView is created here so the dismiss listener below can capture it and release it.
        WebView webView = AppHelper.setupTermsView(activity, layout);

        builder.setPositiveButton(activity.getResources().getString(2131689542),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        SwitchCompat switchAppearance = (SwitchCompat) layout.findViewById(R.id.licenseSwitchAppearance);
        // The switch starts from the stored non-personalized ads setting and writes each toggle
        // straight back. updateNonPersonalizedAds applies the setting on dismiss.
        switchAppearance.setChecked(BaseActivity.isNonPersonalizedAds(activity));
        switchAppearance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchAppearance, boolean isChecked) {
                BaseActivity.setNonPersonalizedAds(activity, isChecked);
            }
        });
        // ***********  license dialog  ***********
        Dialog dialog = builder.create();
        // Underlined link text
        SpannableString licenseString = new SpannableString(activity.getString(2131689659));
        // The span runs from 0 to the string's length, so the whole label is underlined.
        licenseString.setSpan(new UnderlineSpan(), 0, licenseString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView licenseLink = (TextView) layout.findViewById(R.id.license_text);
        licenseLink.setText(licenseString);
        licenseLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics
                        .getInstance(activity)
                        .a();
                MessageDialogs.createMessageDialog(activity, 2131689577).show();
            }
        });
        // The privacy link is filled in, wired up and made visible only when the dialog opens from
        // the gate. Otherwise it keeps the visibility set in the layout.
        if (fromGate) {
            SpannableString privacyString = new SpannableString(activity.getString(2131689596));
            privacyString.setSpan(new UnderlineSpan(), 0, privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView privacyLink = (TextView) layout.findViewById(R.id.privacy_text);
            privacyLink.setText(privacyString);
            privacyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null result carries a message to show
                    ads.AdRequester.showPrivacyOptionsForm(activity, error -> {
                        if (error != null)
                            MessageDialogs.createMessageDialog(activity, error.getMessage()).show();
                    });
                }
            });
            privacyLink.setVisibility(View.VISIBLE);
        }
        // Notify the base activity and release the web view after the terms dialog was dismissed
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Same superclass-name check as the language dialog. Here such activities also
                // reapply the ad personalization choice made with the switch.
                if (activity.getClass().getSuperclass().getSimpleName().equals(SoundModuleActivity.class.getSimpleName())) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.verifyAppIntegrity();
                    baseActivity.updateNonPersonalizedAds();
                }
                // Each call builds its own WebView, so it is stopped, cleared and destroyed once
                // this dialog closes.
                webView.stopLoading();
                webView.clearHistory();
                webView.clearCache(true);
                webView.destroy();
            }
        });
        // The back key and touches outside the dialog don't close it; the positive button does.
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    /**
     * A missing count reads as 0 here, so the first call stores 1, and a stored 3 becomes 4. The
     * version code is rewritten with the same fixed value on every call.
     */
    public static void incrementRunCount(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);

        int runCount = preferences.getInt("runCnt", 0);
        SharedPreferences.Editor editor = preferences.edit();
        // App version code
        editor.putInt("APP_VERSION_CODE",
                    70);
         // The pre-increment stores the new value; a post-increment would write back the old count
         // unchanged.
         editor.putInt("runCnt",
                    ++runCount);
        editor.apply();
   }

    /**
     * Sets the flag that getRunState reports as rated; resetFlag with "rated" clears it.
     */
    public static void markRated(Context context) {
        SharedPreferences runPreferences = context.getSharedPreferences(
                                            "RSpreferences",
                                            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = runPreferences.edit();
        editor.putBoolean("rated", true);
        editor.apply();
    }

    /**
     * A plain holder that getRunState fills. Both defaults are overwritten there.
     */
    public static class RunState {
        public int runCount = 0;
        public boolean rated = false;
    }
}
