/*
 * Holds ConfirmationCode, NewPin and NewPinConfirm as three strings with plain accessors; the
 * class itself does not compare NewPin with NewPinConfirm, and every field starts null until set.
 */
package com.prisator.entity;

public class PinChangeInfo {
    String ConfirmationCode;
    String NewPin;
    String NewPinConfirm;

    public String getConfirmationCode() {
        return ConfirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        ConfirmationCode = confirmationCode;
    }

    public String getNewPin() {
        return NewPin;
    }

    public void setNewPin(String newPin) {
        NewPin = newPin;
    }

    public String getNewPinConfirm() {
        return NewPinConfirm;
    }

    public void setNewPinConfirm(String newPinConfirm) {
        NewPinConfirm = newPinConfirm;
    }
}
