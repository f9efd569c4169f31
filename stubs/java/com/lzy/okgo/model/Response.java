// Stand-in for OkGo's com.lzy.okgo.model.Response: the outcome of one request handed to a callback.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final int code;
    private final String message;
    private final Throwable exception;

    public Response(T body, int code, String message, Throwable exception) {
        this.body = body;
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message
                + (exception != null ? ", exception=" + exception : "") + ", body=" + body + "}";
    }
}
