// Stand-in for the Facebook SDK's HTTP method of a graph request.
package com.facebook;

/**
 * Only GET here; the SDK's enum also has POST and DELETE.
 */
public enum HttpMethod {
    GET
}
