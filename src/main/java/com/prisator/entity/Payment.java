/*
 * Holds an IsPaid flag and a PayTo string, each with a getter and setter.
 */
package com.prisator.entity;

public class Payment {

    boolean IsPaid;
    String PayTo;
    public boolean getIsPaid() {
        return IsPaid;
    }

    public void setIsPaid(boolean isPaid) {
        IsPaid = isPaid;
    }

    public String getPayTo() {
        return PayTo;
    }

    public void setPayTo(String payTo) {
        PayTo = payTo;
    }

}
