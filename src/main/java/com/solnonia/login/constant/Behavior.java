package com.solnonia.login.constant;

/**
 * What a request does on the login server: its toString() is the request's path
 * (Request builds https://&lt;server&gt;/&lt;behavior&gt;).
 */
public interface Behavior {
}
