/*
 * Request body carrying a confirmation code and a new PIN given twice, in constructor order. It
 * stores both PIN copies unchanged; this class does not compare them.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyPinChange extends BodyAbstract {

    @SerializedName("ConfirmationCode")
    private final String confirmationCode;

    @SerializedName("NewPin")
    private final String newPin;

    @SerializedName("NewPinConfirm")
    private final String newPinConfirm;

    /* package */ BodyPinChange(final String confirmationCode, final String newPin,
                                final String newPinConfirm) {
        this.confirmationCode = confirmationCode;
        this.newPin = newPin;
        this.newPinConfirm = newPinConfirm;
    }
}
