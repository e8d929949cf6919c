/*
 * Checked exception that carries the HTTP response of a failed request, with no message of its
 * own.
 */
package com.alsania.client;

import org.apache.http.HttpResponse;

public class AlsaniaConnectionException extends Exception {

    private static final long serialVersionUID = 1L;
    private HttpResponse response;
    
    public AlsaniaConnectionException(HttpResponse response) {
        super();
        this.response = response;
    }
    
    public HttpResponse getResponse() {
        return response;
    }
    
}
