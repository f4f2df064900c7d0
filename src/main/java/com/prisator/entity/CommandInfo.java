/*
 * Wraps a single Info command object behind a getter and setter pair.
 */
package com.prisator.entity;

public class CommandInfo {
    Info Info;

    public Info getInfo() {
        return Info;
    }

    public void setInfo(Info info) {
        Info = info;
    }
}
