package com.facebook;

/** Stand-in for the Facebook SDK's HttpMethod: the method a GraphRequest is made with. */
public enum HttpMethod {
    /**
     * There is only GET; the SDK also has POST and DELETE.
     */
    GET
}
