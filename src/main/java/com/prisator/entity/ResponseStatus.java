package com.prisator.entity;

/**
 * The server's "ResponseStatus" object: ErrorCode 0 means success, any other code is an error
 * described by Message.
 */
public class ResponseStatus {

    int ErrorCode;
    String Message;

    public boolean isSuccessful() {
        return ErrorCode == 0;
    }

    public int getStatus() {
        return ErrorCode;
    }

    public String getMessage() {
        return Message;
    }
}
