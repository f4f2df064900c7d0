/*
 * Wraps one ticket under the "ticket" key, so the serialized body is an object with that single
 * field; the field accepts any ticket subclass.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class ZendeskReg implements ModelAbstract {
    @SerializedName("ticket")
    private ZendeskTicketAbstract ticket;

    public ZendeskReg() {
    }

    public ZendeskReg(ZendeskTicketAbstract ticket) {
        this.ticket = ticket;
    }

    public ZendeskTicketAbstract getTicket() {
        return ticket;
    }

    public void setTicket(ZendeskTicketAbstract ticket) {
        this.ticket = ticket;
    }
}
