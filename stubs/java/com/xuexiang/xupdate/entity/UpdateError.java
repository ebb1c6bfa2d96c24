// Stand-in for XUpdate (not served by Maven Central): a failed check's code (2000 request, 2004 no new version, 2006 parse) and message.
package com.xuexiang.xupdate.entity;

public class UpdateError {
    private final int code;
    private final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + message + "}";
    }
}
