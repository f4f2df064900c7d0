/*
 * Carries one integer CommandType, with public constants listing the request codes it can take.
 */
package com.prisator.entity;

public class Info {

    /**
     * The codes are 100 and 102 through 109; 101 is not defined, so code switching over them
     * cannot assume a dense range.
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


    int CommandType;

    public int getCommandType() {
        return CommandType;
    }

    public void setCommandType(int commandType) {
        CommandType = commandType;
    }
}
