/*
 * Declares a single call that emits the backend's current server status.
 */
package com.prisator.api.server;

import com.prisator.api.model.ServerStatus;

import io.reactivex.Observable;

public interface ApiServerStatus {

    Observable<ServerStatus> status();
}
