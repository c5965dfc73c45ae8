/*
 * Swaps images between two stacked views, photoView in front and photoView2 behind, with an
 * optional entrance animation followed by a two-step zoom. showImage copies the current picture
 * into the back view, starts the chosen animation, then puts the new drawable in the front view.
 * When an entrance animation ends, the back view is cleared and hidden, and startTransition plays
 * two zoom animations on the front view, one after the other. Hardware layers are turned on for
 * the span of these animations. The entrance animations exist only once setImageScaleType has run,
 * so it must come before showImage uses type 1 or 2.
 */
package com.ralrelio.rainsounds;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ImageTransitioner {
    CustomImageViewObjects primaryView = null;
    CustomImageViewObjects secondaryView = null;

    Animation primaryInAnimation = null;
    Animation secondaryInAnimation = null;
    Animation primaryFadeAnimation = null;
    Animation secondaryFadeAnimation = null;
    Animation primaryOutAnimation = null;
    Animation secondaryOutAnimation = null;
    Context context;
    Activity activity = null;


    /**
     * Layer changes apply only above API level N; on older devices both views keep their current
     * layer type.
     */
    private void applyLayerType(int type){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N )
        {
            primaryView.setLayerType(type, null);
            secondaryView.setLayerType(type, null);
        }
    }
    /**
     * Leaves the back view empty and taking no space until the next entrance animation shows it.
     */
    private void resetSecondaryView(){
        secondaryView.clearAnimation();
        secondaryView.setImageDrawable(null);
        secondaryView.setDrawingCacheEnabled(false);
        secondaryView.setVisibility(View.GONE);
    }

    /**
     * Both entrance listeners end the same way: drop the layers, clear the back view, then start
     * the zoom sequence.
     */
    private void setupAnimations(){
        primaryInAnimation =AnimationUtils.loadAnimation(context,R.anim.exit);
        primaryInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                applyLayerType(View.LAYER_TYPE_NONE);
                resetSecondaryView();
                startTransition();
            }
            public void onAnimationRepeat(Animation animation){}
            public void onAnimationStart(Animation animation){}
        });

        secondaryInAnimation = AnimationUtils.loadAnimation(context,R.anim.enter);
        secondaryInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                applyLayerType(View.LAYER_TYPE_NONE);
                resetSecondaryView();
                startTransition();
            }
            public void onAnimationRepeat(Animation animation){}
            public void onAnimationStart(Animation animation){}
        });
        primaryFadeAnimation = AnimationUtils.loadAnimation(context,R.anim.reverseenter);
        secondaryFadeAnimation = AnimationUtils.loadAnimation(context,R.anim.reverseexit);
    }
    /**
     * Fresh zoom animations are loaded on each call, so listeners from an earlier run don't carry
     * over. The end of the first zoom starts the second on the same front view, and the end of the
     * second drops the hardware layers.
     */
    private void startTransition(){
        applyLayerType(View.LAYER_TYPE_HARDWARE);
        primaryOutAnimation = AnimationUtils.loadAnimation(context,R.anim.zoom_in);
        secondaryOutAnimation = AnimationUtils.loadAnimation(context,R.anim.zoom_out);
        primaryOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                primaryView.startAnimation(secondaryOutAnimation);
            }
            public void onAnimationRepeat(Animation animation){}
            public void onAnimationStart(Animation animation){}
        });
        secondaryOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                applyLayerType(View.LAYER_TYPE_NONE);
            }
            public void onAnimationRepeat(Animation animation){}
            public void onAnimationStart(Animation animation){}
        });
        primaryView.startAnimation(primaryOutAnimation);
    }

    /**
     * True from the moment the first zoom starts until the second one ends. Before any transition
     * both animations are null, so the result is false.
     */
    public boolean isTransitionRunning(){
        if (primaryOutAnimation!=null&&secondaryOutAnimation!=null&&primaryOutAnimation.hasStarted()&&!secondaryOutAnimation.hasEnded())
            return true;
        else
            return false;
    }
    public void resetPrimaryView(){
        primaryView.clearAnimation();
        primaryView.setImageDrawable(null);
        primaryView.setDrawingCacheEnabled(false);
        resetSecondaryView();
    }
    public void setImageScaleType(ImageView.ScaleType scaleType){
        primaryView.setScaleType(scaleType);
        secondaryView.setScaleType(scaleType);
        setupAnimations();
    }

    /**
     * transitionType is compared as a numeric char, so 1 and 2 mean code points 1 and 2, not the
     * characters '1' and '2'. Any other value skips the entrance animation.
     */
    public void showImage(Drawable drawable,char transitionType){
        // The outgoing picture is copied before the front view gets the new drawable, so the old
        // image stays visible under the entrance animation.
        secondaryView.setImageDrawable(primaryView.getDrawable());
        switch(transitionType){
            default:
                startTransition();
                secondaryView.clearAnimation();
                break;
            case 1:
                secondaryView.setVisibility(View.VISIBLE);
                applyLayerType(View.LAYER_TYPE_HARDWARE);
                primaryView.startAnimation(primaryInAnimation);
                secondaryView.startAnimation(primaryFadeAnimation);
                break;
            case 2:
                secondaryView.setVisibility(View.VISIBLE);
                applyLayerType(View.LAYER_TYPE_HARDWARE);
                primaryView.startAnimation(secondaryInAnimation);
                secondaryView.startAnimation(secondaryFadeAnimation);
                break;
        }

        primaryView.setImageDrawable(drawable);
        primaryView.setDrawingCacheEnabled(false);
        // Type 0 has no entrance animation to clean up the back view, so it is cleared here. Other
        // values outside 1 and 2 leave the copied drawable in place.
        if(transitionType==0)
            resetSecondaryView();
    }

    public ImageTransitioner(Context context) {
        super();
        this.context=context;
        // The context must be an ImagesActivity whose layout holds both photo views. It is cast to
        // Activity here and to ImagesActivity for the swipe listener.
        activity=(Activity)context;
        primaryView = (CustomImageViewObjects) activity.findViewById(R.id.photoView);
        secondaryView = (CustomImageViewObjects) activity.findViewById(R.id.photoView2);
        final GestureDetector gestureDetector = new GestureDetector(context, new SwipeGestureListener((ImagesActivity) context));
        // Only the front view handles touches; they go through the gesture detector to
        // SwipeGestureListener.
        primaryView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }
}
