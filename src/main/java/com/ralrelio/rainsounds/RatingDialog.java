/*
 * Runs an in-app rating prompt. showRatingIfNeeded decides from run counts whether to open it, and
 * the constructor shows it at once with ads paused and, unless the caller manages orientation,
 * with portrait forced. onCreate pops the five stars in one after another, and only after that
 * animation do the stars become clickable and the buttons appear. Picking a star fills the title,
 * subtitle, image and button text from the parallel id lists. The rate button sends a five-star
 * choice to the store listing and any lower choice to FeedbackDialog, and dismiss undoes the
 * orientation and ad changes.
 */
package com.ralrelio.rainsounds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.utils.AppHelper;
import app.utils.EdgeToEdgeDialog;

import java.util.Arrays;
import java.util.List;

public class RatingDialog extends EdgeToEdgeDialog {
    /**
     * starIds and the three lists after it are indexed by star position, 0 to 4. The first three
     * stars share the poor texts.
     */
    private static final List starIds = Arrays.asList(new Integer[]{R.id.st1, R.id.st2, R.id.st3, R.id.st4, R.id.st5});
    private static final List starTitleIds = Arrays.asList(new Integer[]{R.string.poor_rating, R.string.poor_rating, R.string.poor_rating, R.string.good_rating, R.string.excellent_rating});
    private static final List starSubtitleIds = Arrays.asList(new Integer[]{R.string.poor_rating_note, R.string.poor_rating_note, R.string.poor_rating_note, R.string.good_rating_note, R.string.good_rating_note});
    private static final List starImageIds = Arrays.asList(new Integer[]{R.drawable.rating_image1, R.drawable.rating_image2, R.drawable.rating_image3, R.drawable.rating_image4, R.drawable.rating_image5});
    /**
     * Run gaps between showings: showing n needs runCount to reach the run count stored at the
     * previous showing plus entry n. If the first showing happens at run 2, the second needs run
     * 7, the third run 17 and the fourth run 32. After four showings the prompt never returns.
     */
    private static final List ratingThresholds = Arrays.asList(new Integer[]{2, 5, 10, 15});
    BaseActivity activity;
    private boolean orientationLocked = false;
    /**
     * Set when the rate button opens FeedbackDialog, so dismiss leaves the ads paused for that
     * dialog to resume.
     */
    private boolean feedbackShown = false;
    View.OnClickListener starClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Finds the clicked star by matching its id against starIds. A view that isn't in the
            // list selects nothing but still enables the rate button.
            int i = 0;
            while (true) {
                if (i >= starIds.size()) {
                    break;
                } else if (view.getId() == ((Integer) starIds.get(i)).intValue()) {
                    RatingDialog.this.selectStars(i);
                    break;
                } else {
                    i++;
                }
            }
            RatingDialog.this.findViewById(R.id.rateButton).setEnabled(true);
        }
    };

    /**
     * orientationLocked true means the caller already controls orientation. Otherwise portrait is
     * requested while open, and unspecified is set again on dismiss.
     */
    public RatingDialog(BaseActivity activity, boolean orientationLocked) {
        super(activity, R.style.Dialog_theme);
        this.activity = activity;
        this.orientationLocked = orientationLocked;
        if (!orientationLocked) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.activity.pauseAds();
        this.setCanceledOnTouchOutside(true);
        this.show();
    }

    /**
     * Counts selected stars from the first one up to the first unselected one. After selectStars,
     * this equals the chosen star position plus one.
     */
    private int countSelectedStars() {
        int i = 0;
        while (i < starIds.size() && findViewById(((Integer) starIds.get(i)).intValue()).isSelected()) {
            i++;
        }
        return i;
    }

    private void selectStars(int starIndex) {
        for (int i = 0; i < starIds.size(); i++) {
            // Selects every star up to and including the tapped one, and clears the rest.
            findViewById(((Integer) starIds.get(i)).intValue()).setSelected(i <= starIndex);
        }
        ((TextView) findViewById(R.id.ratingTitle)).setText(((Integer) starTitleIds.get(starIndex)).intValue());
        ((TextView) findViewById(R.id.subtitle)).setText(((Integer) starSubtitleIds.get(starIndex)).intValue());
        ((ImageView) findViewById(R.id.titleImage)).setImageDrawable(this.activity.getResources().getDrawable(((Integer) starImageIds.get(starIndex)).intValue()));
        ((Button) findViewById(R.id.rateButton)).setText(starIndex == starIds.size() - 1 ? R.string.rate_our_app : R.string.share_feedback);
    }

    public static boolean showRatingIfNeeded(BaseActivity baseActivity, boolean orientationLocked) {
        AppHelper.RunState runState = AppHelper.getRunState(baseActivity);
        if (!runState.rated) {
            SharedPreferences sharedPreferences = baseActivity.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
            int showCount = sharedPreferences.getInt("ratingDlgRunCnt", 0);
            // All three must hold: fewer than four earlier showings, portrait orientation, and
            // enough runs since the last showing.
            if (showCount < ratingThresholds.size() && baseActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && runState.runCount >= sharedPreferences.getInt("ratingDlgAppRunCnt", 0) + ((Integer) ratingThresholds.get(showCount)).intValue()) {
                // The counts are written before the dialog opens, so this showing counts even if
                // the user closes it straight away.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("ratingDlgRunCnt", showCount + 1);
                edit.putInt("ratingDlgAppRunCnt", runState.runCount);
                edit.apply();
                new RatingDialog(baseActivity, orientationLocked);
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes only what the constructor changed: orientation when it wasn't locked, and ads unless
     * FeedbackDialog now owns resuming them.
     */
    public void dismiss() {
        super.dismiss();
        if (!this.orientationLocked) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (!this.feedbackShown) {
            this.activity.resumeAds();
        }
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        int i = 0;
        setContentView(this.activity.getLayoutInflater().inflate(R.layout.rating_dialog, null));
        while (i < starIds.size()) {
            // Stars start selected and at zero scale, so they look filled as they pop in. They are
            // deselected when the animation ends.
            findViewById(((Integer) starIds.get(i)).intValue()).setSelected(true);
            findViewById(((Integer) starIds.get(i)).intValue()).setScaleX(0.0f);
            findViewById(((Integer) starIds.get(i)).intValue()).setScaleY(0.0f);
            i++;
        }
        findViewById(R.id.rateButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // More than four selected stars means all five, the only case that marks the app
                // as rated and opens the store listing.
                if (RatingDialog.this.countSelectedStars() > RatingDialog.starIds.size() - 1) {
                    AppHelper.markRated(RatingDialog.this.activity);
                    MainActivity.openStoreListing(RatingDialog.this.activity, RatingDialog.this.activity.getPackageName());
                } else {
                    // Set before the dismiss below runs, so the ads stay paused for
                    // FeedbackDialog.
                    RatingDialog.this.feedbackShown = true;
                    new FeedbackDialog(RatingDialog.this.activity);
                }
                RatingDialog.this.dismiss();
            }
        });
        // Five 150 ms overshoot pops play one after another, about 750 ms in all before the stars
        // accept clicks.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator star1Pop = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.st1), new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{0.0f, 1.0f}), PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{0.0f, 1.0f})});
        star1Pop.setInterpolator(new OvershootInterpolator());
        star1Pop.setDuration(150);
        ObjectAnimator star2Pop = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.st2), new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{0.0f, 1.0f}), PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{0.0f, 1.0f})});
        star2Pop.setInterpolator(new OvershootInterpolator());
        star2Pop.setDuration(150);
        ObjectAnimator star3Pop = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.st3), new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{0.0f, 1.0f}), PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{0.0f, 1.0f})});
        star3Pop.setInterpolator(new OvershootInterpolator());
        star3Pop.setDuration(150);
        ObjectAnimator star4Pop = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.st4), new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{0.0f, 1.0f}), PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{0.0f, 1.0f})});
        star4Pop.setInterpolator(new OvershootInterpolator());
        star4Pop.setDuration(150);
        ObjectAnimator star5Pop = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.st5), new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{0.0f, 1.0f}), PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{0.0f, 1.0f})});
        star5Pop.setInterpolator(new OvershootInterpolator());
        star5Pop.setDuration(150);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Buttons and star clicks become available only here, so no star can be picked
                // while the stars are still animating.
                RatingDialog.this.findViewById(R.id.buttonsLayout).setVisibility(View.VISIBLE);
                for (int i = 0; i < RatingDialog.starIds.size(); i++) {
                    RatingDialog.this.findViewById(((Integer) RatingDialog.starIds.get(i)).intValue()).setOnClickListener(RatingDialog.this.starClickListener);
                    RatingDialog.this.findViewById(((Integer) RatingDialog.starIds.get(i)).intValue()).setSelected(false);
                }
            }
        });
        animatorSet.playSequentially(new Animator[]{star1Pop, star2Pop, star3Pop, star4Pop, star5Pop});
        animatorSet.start();
    }
}
