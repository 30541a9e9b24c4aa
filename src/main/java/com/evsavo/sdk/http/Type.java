/*
 * Tags which kind of JSON value a Json holds; Json's constructor picks it.
 */
package com.evsavo.sdk.http;

public enum Type {
    /**
     * null
     */
    NULL,

    /**
     * bool
     */
    BOOL,

    /**
     * number
     */
    NUMBER,

    /**
     * string
     */
    STRING,

    /**
     * object
     */
    OBJECT,

    /**
     * array
     */
    ARRAY
}
