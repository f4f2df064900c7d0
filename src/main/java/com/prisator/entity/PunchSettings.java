/*
 * Holds one SendPush flag, false until set, with a getter and setter.
 */
package com.prisator.entity;

public class PunchSettings {

	boolean SendPush;

	public boolean isSendPush() {
		return SendPush;
	}

	public void setSendPush(boolean sendPush) {
		SendPush = sendPush;
	}

}
