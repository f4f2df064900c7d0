/*
 * Opens a companion support app when the availability check passes. If the app is installed it is
 * started either through a deep-link URI or through its launcher intent. If it is not installed,
 * the store listing is opened instead, first through the market: scheme and then through a web URL
 * when nothing handles that scheme. Demo users also get an analytics event whose label records
 * whether the app or the store link was chosen.
 */
package com.prisator.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.prisator.Constants;
import com.prisator.entity.RemotoOptions;

import java.util.List;

public class RemotoSupportAppManager {

  public static void openSupportAppIfInstalled(Context context) {
    if (Constants.isSupportAppAvailable(context)) {
      if (RemotoSupportAppManager.isPackageExisted(context, "")) {
        if (Constants.isSupportAppDeepLink()) {
          openWithDeepLink(context);
        } else {
          RemotoSupportAppManager.goToPackage(context, "");
        }
        if (RemotoOptions.getInstance(context).isDemoUser()) {
          GoogleAnaliticsUtil.trackEvent(GoogleAnaliticsUtil.kiaRusOpened(), "Target : App");
        }
      } else {
        if (RemotoOptions.getInstance(context).isDemoUser()) {
          GoogleAnaliticsUtil.trackEvent(GoogleAnaliticsUtil.kiaRusOpened(), "Target : Url");
        }
        // The market: intent fails with ActivityNotFoundException when no store app is present, so
        // the browser URL serves as the fallback.
        try {
          context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=")));
        } catch (ActivityNotFoundException anfe) {
          context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/apps/details?id=")));
        }
      }
    }
  }

  private static void openWithDeepLink(Context context) {
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getSupportAppUri(context)));
    context.startActivity(i);
  }

  @Deprecated
  public static boolean checkValidSupportAppInstalled(Context context) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
    return isIntentCanBeHandled(context, intent);
  }

  /**
   * Returns true when at least one activity resolves the intent.
   */
  @Deprecated
  private static boolean isIntentCanBeHandled(Context context, Intent intent) {
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
    return infos.size() > 0;
  }

  /**
   * Scans every installed application for an exact package-name match and stops at the first hit.
   */
  public static boolean isPackageExisted(Context context, String targetPackage) {
    boolean isExist = false;
    PackageManager pm = context.getPackageManager();
    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
    for (ApplicationInfo packageInfo : packages) {
      if (packageInfo.packageName.equals(targetPackage)) {
        isExist = true;
        break;
      }
    }
    return isExist;
  }

  public static void goToPackage(Context context, String stringPackage) {
    PackageManager pm = context.getPackageManager();
    try {
      Intent intent = pm.getLaunchIntentForPackage(stringPackage);
      // A missing launch intent is turned into NameNotFoundException so that it shares the empty
      // catch below, which means no activity is started and no error reaches the caller.
      if (intent == null) {
        throw new PackageManager.NameNotFoundException();
      }
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      // Passes the calling app's own package name to the launched app as the "sender_package"
      // extra.
      intent.putExtra("sender_package", context.getPackageName());
      context.startActivity(intent);
    } catch (PackageManager.NameNotFoundException e) {
    }
  }
}
