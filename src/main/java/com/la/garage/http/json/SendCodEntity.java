/*
 * Payload of the send-code reply, holding only the code string returned by getCode.
 */
package com.la.garage.http.json;

import java.io.Serializable;

/**
 * The SMS code the server sent; the screen compares the user's input with it.
 */
public class SendCodEntity implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }
}
