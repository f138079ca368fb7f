/*
 * Loads a drawable resource, trying AppCompat's loader with an optional theme first and
 * ResourcesCompat second. Both public overloads end in the private getDrawable. The volatile flag
 * is shared by every caller on every thread, so one NoClassDefFoundError sends all later calls to
 * the fallback.
 */
package com.bumptech.glide.load.resource.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

public final class DrawableDecoderCompat {
  // Cleared once the AppCompat lookup turns out to be unavailable, so later calls go straight to the fallback.
  private static volatile boolean shouldCallAppCompatResources = true;

  public static Drawable getDrawable(Context ourContext, Context targetContext, int id) {
    return getDrawable(ourContext, targetContext, id, null);
  }
  
  /**
   * ourContext and targetContext are the same here, so an IllegalStateException from the AppCompat
   * path always has matching package names and is rethrown.
   */
  public static Drawable getDrawable(Context ourContext, int id, Resources.Theme theme) {
    return getDrawable(ourContext, ourContext, id, theme);
  }
  
  private static Drawable getDrawable(Context ourContext, Context targetContext, int id, Resources.Theme theme) {
    try {
      if (shouldCallAppCompatResources)
        return loadDrawableV7(targetContext, id, theme);
    } catch (NoClassDefFoundError noClassDefFoundError) {
      shouldCallAppCompatResources = false;
    } catch (IllegalStateException illegalStateException) {
      // For a context of another package, ContextCompat answers instead, without a theme; for the
      // same package the error propagates.
      if (ourContext.getPackageName().equals(targetContext.getPackageName()))
        throw illegalStateException; 
      return android.support.v4.content.ContextCompat.getDrawable(targetContext, id);
    } catch (android.content.res.Resources.NotFoundException notFoundException) {}
    // A null theme, always the case from the two-context overload, becomes the target context's
    // own theme.
    if (theme == null)
      theme = targetContext.getTheme(); 
    return loadDrawableV4(targetContext, id, theme);
  }
  
  private static Drawable loadDrawableV7(Context context, int id, Resources.Theme theme) {
    Context themedContext = context;
    if (theme != null)
      themedContext = new android.support.v7.view.ContextThemeWrapper(context, theme); 
    return android.support.v7.content.res.AppCompatResources.getDrawable(themedContext, id);
  }
  
  private static Drawable loadDrawableV4(Context context, int id, Resources.Theme theme) {
    return ResourcesCompat.getDrawable(context.getResources(), id, theme);
  }
}
