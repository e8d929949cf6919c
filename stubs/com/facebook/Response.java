// Stand-in for the Facebook SDK 3.x class com.facebook.Response (a plain stand-in, not the real
// library). It carries nothing: the app only receives it in callbacks.
package com.facebook;

public class Response {
}
