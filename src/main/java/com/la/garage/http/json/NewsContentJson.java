/*
 * Read-only bean for one parsed article block; width and height are ints, so they read 0 when the
 * block has no image size, and path may be null.
 */
package com.la.garage.http.json;

import java.io.Serializable;

/**
 * One block of a news article: text plus an optional image with its size.
 */
public class NewsContentJson implements Serializable {
    private String content;
    private String path;
    private int width;
    private int height;

    public String getContent() {
        return content;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
