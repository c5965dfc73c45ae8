/*
 * Hides a RelativeLayout after a delay. doInBackground waits on a worker thread in 100 ms slices.
 * onPostExecute then hands the layout to fadeOutView on the UI thread, which fades the layout out
 * and hides it. Cancelling the task at any point stops the hide.
 */
package audio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrelio.rainsounds.R;

/*AsyncTask плавно высветляет видимость панели управления. */

public class FadeOutTask extends AsyncTask
{
    @Override
    protected RelativeLayout doInBackground(Object[] params)
    {
        try
        {
            // params[0] must be the RelativeLayout and params[1] the delay in ms as an Integer.
            // Integer division truncates, so 2500 gives 25 sleeps, 150 gives 1, and anything under
            // 100 gives none.
            int steps = (int)params[1] / 100;
            while(steps-- > 0)  // wait in 100 ms steps, checking for cancellation
            {
                Thread.sleep(100);
                if(isCancelled())
                    break;
            }
            // A cancelled wait returns null, and fadeOutView then skips the animation.
            if(!isCancelled())
                return (RelativeLayout) params[0];
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    protected void fadeOutView(RelativeLayout view)
    {
        super.onPostExecute(view);
        if(!isCancelled())
        {
            if(view != null)
            {
                // Fades to alpha 0 over 125 ms.
                view.animate().translationY(0).alpha(0.0f).setDuration(125).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // A task cancelled during the fade leaves the view shown, at full alpha.
                        if (isCancelled())
                        {
                            view.setAlpha(1.0f);
                            return;
                        }
                        // Both panels inside the layout are disabled before it is hidden.
                        view.findViewById(R.id.controlPanel).setEnabled(false);
                        view.findViewById(R.id.resultPanel).setEnabled(false);
                        view.clearAnimation();
                        view.setVisibility(View.GONE);
                        // Alpha is restored to 1 after the view is set to GONE, so the layout is
                        // fully opaque the next time it is made visible.
                        view.setAlpha(1.0f);
                    }
                });
            }
        }
    }

    @Override
    protected void onPostExecute(Object object)
    {
        fadeOutView((RelativeLayout) object);
    }
}
