/*
 * Immutable message holding a login's session string, fixed at construction.
 */
package com.cyratix.taoguo.event;

public class LoginEvent {
    private final String session;

    public LoginEvent(String session) {
        this.session = session;
    }

    public String getSession() {
        return session;
    }
}
