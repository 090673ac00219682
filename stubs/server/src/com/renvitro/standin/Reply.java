// Stand-in campus server (test scope, never ships): a non-JSON reply (page, file, bare status).
package com.renvitro.standin;

import java.nio.charset.StandardCharsets;

public final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    public static Reply status(int status) {
        return new Reply(status, "text/plain; charset=UTF-8", new byte[0]);
    }
}
