/*
 * Holds easing curves as shared public constants, so animations across the app can reuse one
 * instance of each curve.
 */
package app.animation.interpolator;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class AnimationInterpolators
{

	/**
	 * An interpolator where the rate of change is constant
	 */
    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();

    /**
     * Uses the default factor, so progress starts fast and slows steadily toward the end.
     */
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    
    public static final TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    
    public static final TimeInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
    
    public static final TimeInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
}
