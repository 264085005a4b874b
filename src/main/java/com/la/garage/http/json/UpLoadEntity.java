/*
 * Payload of an upload reply, read back only through getPath.
 */
package com.la.garage.http.json;

import java.io.Serializable;

/**
 * Server path of one uploaded file.
 */
public class UpLoadEntity implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }
}
