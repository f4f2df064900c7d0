/*
 * Converts car state into UI values. getCarPartDrawable maps a part constant and a DoorsStatus to
 * a drawable resource id. The two text methods format an InfoDto's message and a sync date with
 * DateUtil, using the Context passed to the constructor.
 */
package com.prisator.helpers;

import android.content.Context;

import com.prisator.R;
import com.prisator.entity.DoorsStatus;
import com.prisator.entity.InfoDto;
import com.prisator.util.DateUtil;

import java.util.Date;

public class CarControlHelper {
    /**
     * These instance constants are compile-time constant values, so they can be used as case
     * labels in the switch below.
     */
    public final int DOOR_LEFT = 0;
    public final int DOOR_RIGHT = 1;
    public final int DOOR_LEFT_FRONT = 2;
    public final int DOOR_RIGHT_FRONT = 3;
    public final int DOOR_LEFT_REAR = 4;
    public final int DOOR_RIGHT_REAR = 5;
    public final int TRUNK = 6;
    public final int COWLING = 7;
    private Context context;

    public CarControlHelper(Context context) {
        this.context = context;
    }

    public int getCarPartDrawable(int partId, DoorsStatus status) {
        int result;
        switch (partId) {
            // A combined door side has four images: both open, only the rear open, only the front
            // open, or both closed. For example, with driver false and leftRear true, the result
            // is door_left_second_open.
            case DOOR_LEFT:
                if (status.isDriver() && status.isLeftRear()) {
                    result = R.drawable.doors_left_open;
                } else if (!status.isDriver() && status.isLeftRear()) {
                    result = R.drawable.door_left_second_open;
                } else if (status.isDriver()) {
                    result = R.drawable.door_left_first_open;
                } else {
                    result = R.drawable.doors_left_close;
                }
                break;
            case DOOR_RIGHT:
                if (status.isPassenger() && status.isRightRear()) {
                    result = R.drawable.doors_right_open;
                } else if (!status.isPassenger() && status.isRightRear()) {
                    result = R.drawable.door_right_second_open;
                } else if (status.isPassenger()) {
                    result = R.drawable.door_right_first_open;
                } else {
                    result = R.drawable.doors_right_close;
                }
                break;
            case DOOR_LEFT_FRONT:
                if (status.isDriver()) {
                    result = R.drawable.front_left_open;
                } else {
                    result = R.drawable.front_left_close;
                }
                break;
            case DOOR_RIGHT_FRONT:
                if (status.isPassenger()) {
                    result = R.drawable.front_right_open;
                } else {
                    result = R.drawable.front_right_close;
                }
                break;
            case DOOR_LEFT_REAR:
                if (status.isLeftRear()) {
                    result = R.drawable.rear_left_open;
                } else {
                    result = R.drawable.rear_left_close;
                }
                break;
            case DOOR_RIGHT_REAR:
                if (status.isRightRear()) {
                    result = R.drawable.rear_right_open;
                } else {
                    result = R.drawable.rear_right_close;
                }
                break;
            case TRUNK:
                if (status.isTrunk()) {
                    result = R.drawable.trunk_open;
                } else {
                    result = R.drawable.trunk_close;
                }
                break;
            // The cowling image does not depend on status, and any unknown part id also falls back
            // to it.
            case COWLING:
                result = R.drawable.cowling;
                break;
            default:
                result = R.drawable.cowling;
                break;
        }
        return result;
    }

    public String getLastCommandText(InfoDto infoDto, boolean isDemoUser) {
        // Demo users see only the message; other users see the formatted time, a space, and then
        // the message.
        return isDemoUser ? infoDto.getMessage() : DateUtil.formatTime(context, infoDto.getDate()) + " " + infoDto.getMessage();
    }

    public String getDateSync(Date date) {
        // The result has the form "time (date)", with both parts formatted for the context.
        return String.format("%s (%s)", DateUtil.formatTime(context, date), DateUtil.formatDate(context, date));
    }
}
