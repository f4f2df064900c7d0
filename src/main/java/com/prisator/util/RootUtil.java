/*
 * When the device is reported as rooted or emulated, this sends an analytics event and then ends
 * the app. Identity fields are first filled with "undefined" placeholders and the security event
 * is sent, and an exception is thrown on the calling thread's looper four seconds later.
 */
package com.prisator.util;

import android.os.Handler;

import com.prisator.api.util.SecurityUtil;
import com.prisator.service.MixPanelService;

import java.util.ConcurrentModificationException;

public class RootUtil {
  public static void crashIfRooted(){
    boolean rooted = SecurityUtil.isDeviceRooted();
    boolean emulated = SecurityUtil.isDeviceEmulated();
    if (rooted || emulated) {
      // Tracking is switched on before the identity fields and the event are sent.
      MixPanelService.INSTANCE.ShouldTrack(true);
      MixPanelService.INSTANCE.setIdentify("undefined");
      MixPanelService.INSTANCE.setPeopleIdentify("undefined");
      MixPanelService.INSTANCE.setUserName("undefined", "undefined");
      MixPanelService.INSTANCE.setUserPhone("undefined");
      MixPanelService.INSTANCE.trackSecurityCrash(rooted, emulated);
      // crash the app shortly after reporting
      new Handler().postDelayed(() -> {
        throw new ConcurrentModificationException("ConcurrentModificationException");
      }, 4000);
    }
  }
}
