/*
 * Server groups a Method can name; SERVER_STATUS requests skip the gzip and apikey headers.
 */
package com.prisator.server;

public enum ServerUrl {
	
	DEFAULT_URL,
    SERVER_STATUS

}
