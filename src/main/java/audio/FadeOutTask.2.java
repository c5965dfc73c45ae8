package audio;

import android.animation.Animator;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

/*AsyncTask плавно высветляет видимость панели управления. */

/*Входящие параметры
  0: View которую нужно плавно скрыть
  1: время ожидания перед скрытием
*/

public class FadeOutTask extends AsyncTask<Object, String, Boolean>
{

    /**
     * params[0] must be a RelativeLayout and params[1] an Integer delay in milliseconds. The delay
     * sleeps on the background thread.
     */
    @Override
    protected Boolean doInBackground(final Object... params) {
        // cancel(false) does not interrupt this sleep. Cancellation is only noticed after the
        // delay.
        android.os.SystemClock.sleep((int)params[1]);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (!isCancelled() ){
                ViewPropertyAnimator animator = ((RelativeLayout)params[0]).animate();
                // Fades to alpha 0 over 125 ms. The view is set to GONE at the end unless the task
                // was cancelled in the meantime.
                animator.setDuration(125);
                animator.alpha(0f);
                animator.setListener(
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {}

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (!isCancelled()) {
                                    ((RelativeLayout)params[0]).setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {}

                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                        }
                );
            }
        } else {
            // Older platforms hide the view at once without animation.
            if (!isCancelled()) ((RelativeLayout)params[0]).setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
    }
}
