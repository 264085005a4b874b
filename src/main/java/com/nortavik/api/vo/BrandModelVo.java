/*
 * Id and name of one brand model, exposed through getters only, with no setters.
 */
package com.nortavik.api.vo;

import java.io.Serializable;

/**
 * A model of a car brand.
 */
public class BrandModelVo implements Serializable {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
