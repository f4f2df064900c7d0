/*
 * Gson-mapped payment flag and payee string, read from the IsPaid and PayTo keys.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class Payment implements ModelAbstract {
    @SerializedName("IsPaid")
    private boolean isPaid;
    @SerializedName("PayTo")
    private String payTo;

    public Payment() { }
    public Payment(boolean isPaid, String payTo) {
        this.isPaid = isPaid;
        this.payTo = payTo;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public String getPayTo() {
        return payTo;
    }

    public void setPayTo(String payTo) {
        this.payTo = payTo;
    }
}
