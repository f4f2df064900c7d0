/*
 * Pairs a UserModel with a Success string; the getter is spelled getSucces, while the setter is
 * setSuccess.
 */
package com.prisator.entity;

public class PayInfo {
    UserModel UserModel;
    String Success;

    public com.prisator.entity.UserModel getUserModel() {
        return UserModel;
    }

    public void setUserModel(com.prisator.entity.UserModel userModel) {
        UserModel = userModel;
    }

    public String getSucces() {
        return Success;
    }

    public void setSuccess(String success) {
        Success = success;
    }
}
