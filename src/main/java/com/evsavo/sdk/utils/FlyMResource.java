/*
 * Looks up resource ids at run time by name and type in the host application's package.
 * initInstance must run first to store a Context. packageName and resources then resolve the
 * application's package name and Resources from it on first use and cache them. Every typed helper
 * delegates to identifier, which returns 0 when no resource of that name and type exists, as
 * Resources.getIdentifier does.
 */
package com.evsavo.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

public class FlyMResource {

  /**
   * Singleton handed back by initInstance; it holds no state of its own, since all lookups use the
   * static fields.
   */
  private static FlyMResource mInstance = null;
  /**
   * Overwritten by every initInstance call, but only read until the package name and Resources are
   * cached, so later contexts do not change lookups.
   */
  private static Context mContext;
  private static String sPackageName;
  private static Resources sResources;

  public static int anim(String pAnimName) {
    return identifier(pAnimName, "anim");
  }

  public static int array(String pArrayName) {
    return identifier(pArrayName, "array");
  }

  public static final int attr(String name) {
    return identifier(name, "attr");
  }

  public static int color(String pColorName) {
    return identifier(pColorName, "color");
  }

  public static final int drawable(String name) {
    return identifier(name, "drawable");
  }

  public static int getDrawableId(String name) {
    return identifier(name, "drawable");
  }

  public static int getIdentifier(String name, String defType) {
    return identifier(name, defType);
  }

  public static int getItemId(String pItemIdName) {
    return identifier(pItemIdName, "id");
  }

  public static int getLayoutId(String pLayoutName) {
    return identifier(pLayoutName, "layout");
  }

  public static final int id(String name) {
    return identifier(name, "id");
  }

  /**
   * Once Resources are cached, the lookup skips resources(). On the very first lookup mContext
   * must already be set, or the application-context call throws. Example:
   * identifier("fly_sdk_alert", "layout") gives that layout's id in the app package, or 0.
   */
  private static final int identifier(String name, String type) {
    if (sResources != null)
      return sResources.getIdentifier(name, type, packageName());
    return resources().getIdentifier(name, type, packageName());
  }

  /**
   * Stores the context on every call but creates the instance only once.
   */
  public static FlyMResource initInstance(Context context) {
    mContext = context;
    if (mInstance == null) {
      mInstance = new FlyMResource();
    }
    return mInstance;
  }

  public static int integer(String pInteger) {
    return identifier(pInteger, "integer");
  }

  public static final int layout(String name) {
    return identifier(name, "layout");
  }

  public static final int menu(String name) {
    return identifier(name, "menu");
  }

  private static final String packageName() {
    if (sPackageName == null) {
      sPackageName = mContext.getApplicationContext().getPackageName();
    }
    return sPackageName;
  }

  public static int raw(String pRawName) {
    return identifier(pRawName, "raw");
  }

  private static final Resources resources() {
    if (sResources == null) {
      sResources = mContext.getApplicationContext().getResources();
    }
    return sResources;
  }

  public static final int string(String name) {
    return identifier(name, "string");
  }

  public static final int style(String name) {
    return identifier(name, "style");
  }

}
