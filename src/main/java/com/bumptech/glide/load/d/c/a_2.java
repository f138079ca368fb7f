package com.bumptech.glide.load.d.c;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

public final class a_2 {
  // Cleared once the AppCompat lookup turns out to be unavailable, so later calls go straight to the fallback.
  private static volatile boolean a = true;

  public static Drawable a(Context paramContext, Context paramContext1, int paramInt) {
    return a(paramContext, paramContext1, paramInt, null);
  }
  
  public static Drawable a(Context paramContext, int paramInt, Resources.Theme paramTheme) {
    return a(paramContext, paramContext, paramInt, paramTheme);
  }
  
  private static Drawable a(Context paramContext1, Context paramContext2, int paramInt, Resources.Theme paramTheme) {
    try {
      if (a)
        return b(paramContext2, paramInt, paramTheme);
    } catch (NoClassDefFoundError noClassDefFoundError) {
      a = false;
    } catch (IllegalStateException illegalStateException) {
      if (paramContext1.getPackageName().equals(paramContext2.getPackageName()))
        throw illegalStateException; 
      return android.support.v4.content.ContextCompat.getDrawable(paramContext2, paramInt);
    } catch (android.content.res.Resources.NotFoundException notFoundException) {}
    Resources.Theme theme2 = paramTheme, theme1 = theme2;
    if (theme2 == null)
      theme1 = paramContext2.getTheme(); 
    return c(paramContext2, paramInt, theme1);
  }
  
  private static Drawable b(Context paramContext, int paramInt, Resources.Theme paramTheme) {
    Context context = paramContext;
    if (paramTheme != null)
      context = new android.support.v7.view.ContextThemeWrapper(paramContext, paramTheme); 
    return android.support.v7.content.res.AppCompatResources.getDrawable(context, paramInt);
  }
  
  private static Drawable c(Context paramContext, int paramInt, Resources.Theme paramTheme) {
    return ResourcesCompat.getDrawable(paramContext.getResources(), paramInt, paramTheme);
  }
}
