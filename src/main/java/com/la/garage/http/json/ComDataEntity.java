/*
 * Holds the ids parsed from a create reply; because they are boxed Integers, any id absent from
 * the JSON stays null rather than 0.
 */
package com.la.garage.http.json;

import java.io.Serializable;

/**
 * Id of the record the server just created (comment, circle, theme, car or car log).
 */
public class ComDataEntity implements Serializable {
    private Integer id;
    private Integer garageId;
    private Integer logId;

    public Integer getId() {
        return id;
    }

    public Integer getGarageId() {
        return garageId;
    }

    public Integer getLogId() {
        return logId;
    }
}
