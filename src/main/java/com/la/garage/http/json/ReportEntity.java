/*
 * Report reason with a server id and name plus a flag kept only on the client. The flag starts
 * false and only setCheckSelect changes it.
 */
package com.la.garage.http.json;

import java.io.Serializable;

/**
 * One report reason. checkSelect is set only on the client, by the single-choice list.
 */
public class ReportEntity implements Serializable {
    private Integer id;
    private String name;
    private boolean checkSelect = false;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheckSelect() {
        return checkSelect;
    }

    public void setCheckSelect(boolean checkSelect) {
        this.checkSelect = checkSelect;
    }
}
