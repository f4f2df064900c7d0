package com.belnero;

public final class R {

    public static final class string {

	public static final int hello = 0x7f080292;

	public static final int lib_name = 0x7f080293;
    }
}
