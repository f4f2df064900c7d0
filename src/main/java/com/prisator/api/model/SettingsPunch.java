/*
 * Gson-mapped wrapper around a single SendPush flag. Settings copies this flag alone when
 * duplicating punch settings.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class SettingsPunch implements ModelAbstract {
    @SerializedName("SendPush")
    private boolean sendPush;

    public SettingsPunch() { }
    public SettingsPunch(boolean sendPush) {
        this.sendPush = sendPush;
    }

    public boolean isSendPush() {
        return sendPush;
    }

    public void setSendPush(boolean sendPush) {
        this.sendPush = sendPush;
    }
}
