package com.prisator.controllers;

import android.text.TextUtils;

import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.api.model.ZendeskCustomField;
import com.prisator.api.model.ZendeskReg;
import com.prisator.api.model.ZendeskTicket;
import com.prisator.api.server.ApiZendesk;
import com.prisator.api.server.Remoto;
import com.prisator.helpers.DisposableRegistrator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

import retrofit2.HttpException;

/**
 * Files a user's feedback as a Zendesk ticket. The ticket names its requester by external id (the
 * user's phone), name and email, so Zendesk finds or creates that user itself. The outcome goes
 * to the listener on the main thread, in the codes the feedback screens understand.
 */
public class ZendeskController {

    /**
     * Zendesk account of the help centre (support.vendor.example/hc/...).
     */
    private static final String ZENDESK_URL = "https://support.vendor.example/";
    private static final String ZENDESK_USER = "YOUR_ZENDESK_EMAIL/token";
    private static final String ZENDESK_TOKEN = "YOUR_ZENDESK_API_TOKEN";

    private static final String TICKET_TYPE = "question";
    private static final String TICKET_VIA = "mobile";
    private static final List<String> TICKET_TAGS = Collections.singletonList("android");

    /**
     * Codes passed to ZendeskListener.onError: the requester's email belongs to another Zendesk
     * user, Zendesk refused the credentials, and no connection.
     */
    private static final int ERROR_EMAIL_DUPLICATE = 2422;
    private static final int ERROR_REJECTED = 4010;
    private static final int ERROR_NO_CONNECTION = -1;
    /**
     * messageResId when there is no text to show.
     */
    private static final int NO_MESSAGE = -1;

    public interface ZendeskListener {
        void onSuccess();

        /**
         * @param code         one of the ERROR_ codes, or the HTTP status of any other failure
         * @param messageResId string resource with the details, or NO_MESSAGE
         */
        void onError(int code, int messageResId);
    }

    private final String mobilePhone;
    private final String subject;
    private final String comment;
    private final String email;
    private final DisposableRegistrator registrator;
    private final ZendeskListener listener;
    private final String name;
    private final String vin;
    private final String model;

    private ZendeskController(Builder builder) {
        mobilePhone = builder.mobilePhone;
        subject = builder.subject;
        comment = builder.comment;
        email = builder.email;
        registrator = builder.registrator;
        listener = builder.listener;
        name = builder.name;
        vin = builder.vin;
        model = builder.model;
    }

    /**
     * Posts the ticket. The request is registered with the registrator, so it is dropped when the
     * screen that asked for it goes away.
     */
    public void send() {
        ApiZendesk zendesk = new Remoto.Builder(RemotoApplication.getContext().getString(R.string.locale), null, false)
                .apiZendesk(RemotoBuildConfiguration.serverUrl(ZENDESK_URL), ZENDESK_USER, ZENDESK_TOKEN)
                .build()
                .zendesk();

        ZendeskTicket ticket = new ZendeskTicket(subject, TICKET_TYPE, getTicketBody(), TICKET_VIA,
                TICKET_TAGS, Collections.<ZendeskCustomField>emptyList(), mobilePhone, name, email);

        Disposable disposable = zendesk.zendeskTicketRegister(new ZendeskReg(ticket))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    body.close();
                    listener.onSuccess();
                }, this::onError);
        registrator.register(disposable);
    }

    /**
     * The user's text, followed by the car it is about when known.
     */
    private String getTicketBody() {
        StringBuilder body = new StringBuilder(comment);
        if (!TextUtils.isEmpty(vin)) {
            body.append("\n\nVIN: ").append(vin);
        }
        if (!TextUtils.isEmpty(model)) {
            body.append(TextUtils.isEmpty(vin) ? "\n\n" : "\n").append("Model: ").append(model);
        }
        return body.toString();
    }

    private void onError(Throwable error) {
        if (error instanceof HttpException) {
            int code = ((HttpException) error).code();
            if (code == 422) {
                // Zendesk refuses a requester whose email is already another user's.
                listener.onError(ERROR_EMAIL_DUPLICATE, R.string.alert_feedback_email_duplicate);
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                listener.onError(ERROR_REJECTED, NO_MESSAGE);
            } else {
                listener.onError(code, NO_MESSAGE);
            }
        } else if (error instanceof IOException) {
            listener.onError(ERROR_NO_CONNECTION, NO_MESSAGE);
        } else {
            listener.onError(0, NO_MESSAGE);
        }
    }

    public static class Builder {
        private final String mobilePhone;
        private String subject;
        private String comment;
        private String email;
        private DisposableRegistrator registrator;
        private ZendeskListener listener;
        private String name;
        private String vin;
        private String model;

        /**
         * The phone is the requester's external id in Zendesk.
         */
        public Builder(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder registrator(DisposableRegistrator registrator) {
            this.registrator = registrator;
            return this;
        }

        public Builder listener(ZendeskListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder vin(String vin) {
            this.vin = vin;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public ZendeskController build() {
            return new ZendeskController(this);
        }
    }
}
