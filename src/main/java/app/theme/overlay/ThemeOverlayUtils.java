/*
 * Wraps a view's context in the Material theme overlay named by the view's attributes or default
 * style. It then re-applies the view's own theme on top, so a theme set directly on the view wins
 * over the overlay. When no overlay is set, or the context already wraps that same overlay, the
 * original context is returned unchanged.
 */
package app.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayUtils {
	
	public static final int[] themeAttrs = new int[] {
			android.R.attr.theme,
			R.attr.theme,
	};
	
	public static final int[] themeOverlayAttrs = new int[]{
			R.attr.materialThemeOverlay
	};
	
	public static Context createThemeOverlayContext(Context context
			, AttributeSet attrs, int defStyleAtrr, int defStyleRes) {
		TypedArray themeOverlayArray = context.obtainStyledAttributes(attrs, themeOverlayAttrs, defStyleAtrr, defStyleRes);
		
		int themeOverlayResourceId = themeOverlayArray.getResourceId(0, 0);
		themeOverlayArray.recycle();
		
		// This check keeps the same overlay from being wrapped around a context twice.
		boolean alreadyWrapped = context instanceof ContextThemeWrapper
				&& ((ContextThemeWrapper) context).getThemeResId() == themeOverlayResourceId;
		if (themeOverlayResourceId != 0 && !alreadyWrapped) {
			final ContextThemeWrapper overlaidContext = new ContextThemeWrapper(context, themeOverlayResourceId);
			
			// Re-apply the view's own theme attribute on top of the overlay
			TypedArray contextArray = context.obtainStyledAttributes(attrs, themeAttrs);
			int contextThemeResourceId1 = contextArray.getResourceId(0, 0);
			int contextThemeResourceId2 = contextArray.getResourceId(1, 0);
			contextArray.recycle();

			// android:theme takes priority over app:theme. Both are read only from the view's
			// attributes, not its default style, and are applied with force so they override the
			// overlay's values.
			final int contextThemeResourceId = contextThemeResourceId1 != 0 ? contextThemeResourceId1 : contextThemeResourceId2;
			if (contextThemeResourceId != 0) {
				overlaidContext.getTheme().applyStyle(contextThemeResourceId, true);
			}
	
			return overlaidContext;
		}
		return context;
	}
}
