/*
 * Read-only contract exposing tokens, user, profile and url through the smithy HttpBody, Headers,
 * HttpMethod and Url types.
 */
package app.passkey.model;

import aws.smithy.kotlin.runtime.http.Headers;
import aws.smithy.kotlin.runtime.http.HttpBody;
import aws.smithy.kotlin.runtime.http.HttpMethod;
import aws.smithy.kotlin.runtime.net.url.Url;

public interface ClientConfig {
    HttpBody getTokens();
    Headers getUser();
    HttpMethod getProfile();
    Url getUrl();
}
