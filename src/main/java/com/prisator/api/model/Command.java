/*
 * Gson model that carries one numeric command type, serialized as CommandType and chosen from the
 * request codes below.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class Command implements ModelAbstract {

    /**
     * The request codes run from 100 to 109, with no constant for 101. type is a plain int, so any
     * value is accepted.
     */
    public static final int SERVER_START_ENGINE_REQ = 100;
    public static final int SERVER_STOP_ENGINE_REQ = 102;
    public static final int SERVER_BLINK_REQ = 103;
    public static final int SERVER_ALARM_ON_REQ = 104;
    public static final int SERVER_ALARM_OFF_REQ = 105;
    public static final int SERVER_TRUNK_LOCK_REQ = 106;
    public static final int SERVER_TRUNK_UNLOCK_REQ = 107;
    public static final int SERVER_LOCK_REQ = 108;
    public static final int SERVER_UNLOCK_REQ = 109;

    @SerializedName("CommandType")
    private int type;

    /**
     * The type stays 0, which matches none of the codes, until it is set.
     */
    public Command() {
    }

    public Command(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
