// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook;

/** The answer of a GraphRequest; the data itself goes to the request's callback. */
public class GraphResponse {
    GraphResponse() {
    }
}
