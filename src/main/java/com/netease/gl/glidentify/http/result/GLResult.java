package com.netease.gl.glidentify.http.result;

/**
 * A server answer: its envelope, and the payload when the envelope says success and the payload
 * could be read.
 */
public class GLResult<T> {
    public final GLProtoResult protoResult;
    public final T data;

    /**
     * Leaves data null, as for a failed or unreadable answer.
     */
    public GLResult(GLProtoResult protoResult) {
        this(protoResult, null);
    }

    public GLResult(GLProtoResult protoResult, T data) {
        this.protoResult = protoResult;
        this.data = data;
    }
}
