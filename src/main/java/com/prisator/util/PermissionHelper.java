/*
 * Request codes and broadcast action names for runtime permission flows, plus a builder for an
 * HTML explanation of why location access is needed. The request codes tell a result handler which
 * flow asked for a permission, and isLocationPermission groups the location ones so one branch can
 * handle them all. An instance holds a Context only so that getHtmlInfo can resolve localized
 * strings.
 */
package com.prisator.util;

import android.content.Context;

import com.prisator.R;

public class PermissionHelper {

  /**
   * Location request codes, one per flow that asks for location; each must be listed in
   * isLocationPermission to be treated as a location request.
   */
  public static final int REQUEST_CODE_PERMISSIONS_LOCATION = 100;
  public static final int REQUEST_CODE_PERMISSIONS_LOCATION_REQUEST_DIALOG = 101;
  public static final int REQUEST_CODE_PERMISSIONS_LOCATION_REGISTRATION = 102;
  /**
   * Sits outside the 100–105 run but is still a location code and is matched by
   * isLocationPermission.
   */
  public static final int REQUEST_CODE_PERMISSIONS_LOCATION_REGISTRATION_SECOND = 120;
  public static final int REQUEST_CODE_PERMISSIONS_LOCATION_PHONENUMBER = 103;
  public static final int REQUEST_CODE_PERMISSIONS_LOCATION_VALET_MODE = 104;
  /**
   * Storage codes; 105 is the one Sharing checks before saving a screenshot to attach.
   */
  public static final int REQUEST_CODE_PERMISSIONS_MEMORY = 105;
  public static final int REQUEST_CODE_PERMISSIONS_MEMORY_SHARE_MAP = 106;
  public static final int REQUEST_CODE_PERMISSIONS_OVERLAY = 110;
  public static final int REQUEST_CODE_PERMISSIONS_CAMERA = 99;

  public static final String ACTION_PERMISSION_SHARE_STAT = "com.prisator.service.permission.ACTION_PERMISSION_SHARE_STAT";
  public static final String ACTION_PERMISSION_SHARE_MAP = "com.prisator.service.permission.ACTION_PERMISSION_SHARE_MAP";
  public static final String ACTION_PERMISSION_CHANGE_PHONELOCATION = "com.prisator.service.permission.ACTION_PERMISSION_CHANGE_PHONELOCATION";
  public static final String ACTION_PERMISSION_TURN_VALET_MODE = "com.prisator.service.permission.ACTION_PERMISSION_TURN_VALET_MODE";

  private Context context;

  public PermissionHelper(Context context) {
    this.context = context;
  }

  /**
   * True for exactly the six location request codes above; memory, overlay and camera codes return
   * false.
   */
  public static boolean isLocationPermission(int requestCode) {
    return requestCode == REQUEST_CODE_PERMISSIONS_LOCATION ||
        requestCode == REQUEST_CODE_PERMISSIONS_LOCATION_REQUEST_DIALOG ||
        requestCode == REQUEST_CODE_PERMISSIONS_LOCATION_REGISTRATION ||
        requestCode == REQUEST_CODE_PERMISSIONS_LOCATION_REGISTRATION_SECOND ||
        requestCode == REQUEST_CODE_PERMISSIONS_LOCATION_PHONENUMBER ||
        requestCode == REQUEST_CODE_PERMISSIONS_LOCATION_VALET_MODE;
  }

  /**
   * Builds the page from string resources in a fixed layout: an intro paragraph, a bullet list of
   * reasons, a second paragraph, then a two-step numbered list of instructions.
   */
  public String getHtmlInfo() {
    return "<html>\n" +
        "<body>\n" +
        "<div>" +
        "   <p>" + context.getString(R.string.permission_allow_location_0) + "</p>\n" +
        "\n" +
        "    <ul><li>" + context.getString(R.string.permission_allow_location_1) + "</li><li>" + context.getString(R.string.permission_allow_location_2) + "</li>" +
        (("toyotame".equals("kia") || "toyotame".equals("infiniti")) ? "<li>" + context.getString(R.string.permission_allow_location_3) + "</li>" : "") +
        "</ul>\n\n" +
        "    <p>" + context.getString(R.string.permission_allow_location_4) + "</p>\n" +
        "\n" +
        "    <ol>\n" +
        "        <li>" + context.getString(R.string.permission_allow_location_5) + "</li>\n" +
        "        <li>" + context.getString(R.string.permission_allow_location_6) + "</li>\n" +
        "    </ol>\n" +
        "</div>\n" +
        "</body>\n" +
        "</html>";
  }
}
