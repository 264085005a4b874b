/*
 * Bean for one image entry, filled with setNumber and setPath and then serialized; number records
 * the image's position in its list.
 */
package com.la.garage.http.json;

import java.io.Serializable;

/**
 * One uploaded image: its order number and server path. Lists of these are stored as JSON text,
 * so the field names "number" and "path" are part of the format.
 */
public class ImagePathEntity implements Serializable {
    private int number;
    private String path;

    public void setNumber(int number) {
        this.number = number;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
