/*
 * HTTP verbs that Server.sendRequest maps onto the OkHttp request builder.
 */
package com.prisator.server;

public enum RequestMethod {
	
	GET,
    POST,
	PUT,
	DELETE;
	
}
