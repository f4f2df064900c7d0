/*
 * Shares the user's rating through an ACTION_SEND chooser. The message text always carries the
 * formatted rating. When the activity already holds storage permission, the current screen is also
 * captured, stamped with a header bar, saved as a PNG in the public Pictures directory and
 * attached as a file URI. Image steps that fail are skipped, so the text is still shared.
 */
package com.prisator.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.prisator.R;
import com.prisator.activity.BaseActivity;
import com.prisator.activity.BaseLoginActivity;
import com.prisator.ui.UiUtils;

import java.io.File;
import java.io.FileOutputStream;

public class Sharing {

  /**
   * Returns the saved file's absolute path, or null after any exception; the stream is closed in
   * finally even when compress fails.
   */
  @Nullable
  private static String saveImageLocally(Bitmap bmp) {
    String path = null;
    try {
      File exportedFile = File.createTempFile("tmp", ".png",
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
      FileOutputStream out = new FileOutputStream(exportedFile);
      try {
        bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
      } finally {
        out.close();
      }
      path = exportedFile.getAbsolutePath();
    } catch (Exception e) {
      Log.e("Cannot save image", e);
    }
    return path;
  }

  public static void shareScore(final Activity activity, String carDisplayName, int rating) {
    String carString;
    if ("toyotame".equals("toyotame")) {
      carString = String.format(activity.getString(R.string.charts_my_rating_is_ld), rating);
    } else {
      carString = String.format(activity.getString(R.string.charts_my_rating_is_ld), rating);
    }
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("*/*");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
    emailIntent.putExtra(Intent.EXTRA_TEXT, carString);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
    // The permission check is reached only through the two base activity types; from any other
    // activity the share goes out as text only.
    if (activity instanceof BaseLoginActivity || activity instanceof BaseActivity) {
      if ((activity instanceof BaseLoginActivity && ((BaseLoginActivity) activity).checkPermissionWithoutDialog(PermissionHelper.REQUEST_CODE_PERMISSIONS_MEMORY))
          || (activity instanceof BaseActivity && ((BaseActivity) activity).checkPermissionWithoutDialog(PermissionHelper.REQUEST_CODE_PERMISSIONS_MEMORY))) {
        String imagePath = saveImageLocally(getCarScoreBitmap(activity, carDisplayName));
        // A null path means saving failed, so the intent is sent without an attachment.
        if (imagePath != null) {
          emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
        }
      }
    }
    activity.startActivity(Intent.createChooser(emailIntent, "Sharing Options"));
  }

  /**
   * Copies the content view's drawing cache so the bitmap outlives the cache once it is disabled,
   * then paints a header over it.
   */
  private static Bitmap getCarScoreBitmap(Activity activity, String carDisplayName) {
    View parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
    parent.setDrawingCacheEnabled(true);
    Bitmap bitmap = Bitmap.createBitmap(parent.getDrawingCache());
    parent.setDrawingCacheEnabled(false);
    // On API 21 and later the top 25dp are cut off, so the header is drawn over the remaining
    // image.
    if (Build.VERSION.SDK_INT >= 21) {
      bitmap = Bitmap.createBitmap(bitmap, 0, UiUtils.dip2px(25), bitmap.getWidth(), bitmap.getHeight() - UiUtils.dip2px(25));
    }
    Paint paint = new Paint();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xff38444f);
    Canvas canvas = new Canvas(bitmap);
    // Header: a 56dp dark bar, the launcher icon scaled to 48dp with a 4dp inset, and the car name
    // starting at 72dp (4 + 48 + 20 of spacing).
    canvas.drawRect(0, 0, bitmap.getWidth(), UiUtils.dip2px(56), paint);
    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_launcher);
    canvas.drawBitmap(drawableToBitmap(drawable, 0, 0, UiUtils.dip2px(48), UiUtils.dip2px(48)), UiUtils.dip2px(4), UiUtils.dip2px(4), paint);
    paint.setColor(Color.WHITE);
    paint.setTextSize(UiUtils.dip2px(20));
    paint.setFakeBoldText(true);
    Rect bounds = new Rect();
    // Only the first character is measured, so carDisplayName must not be empty; the baseline
    // (56dp + glyph height) / 2 centers a glyph of that height in the bar.
    paint.getTextBounds(carDisplayName, 0, 1, bounds);
    canvas.drawText(carDisplayName, UiUtils.dip2px(72), (UiUtils.dip2px(56) + bounds.height()) / 2, paint);
    return bitmap;
  }

  /**
   * функция для xml ресурсов
   */
  public static Bitmap drawableToBitmap(Drawable drawable, int x, int y, int widthScreen, int heightScreen) {
    Bitmap bitmap;
    bitmap = Bitmap.createBitmap(widthScreen, heightScreen, Bitmap.Config.ARGB_8888);
    Canvas canvaS = new Canvas(bitmap);
    // The drawable is stretched from (x, y) to the bitmap's far corner, so x and y inset its
    // top-left edge instead of shifting it.
    drawable.setBounds(x, y, canvaS.getWidth(), canvaS.getHeight());
    drawable.draw(canvaS);
    return bitmap;
  }
}
