/*
 * The two HTTP verbs a request can be sent with.
 */
package com.solnonia.login.constant;

public enum HttpMethod {
    GET,
    POST
}
