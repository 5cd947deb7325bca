/*
 * HTTP request methods; HttpClient sends each one by its constant name.
 */
package com.privito.sdk.network.http;

/**
 * Request methods; HttpClient sends the name.
 */
public enum HttpMethod {
    GET, POST, PUT
}
