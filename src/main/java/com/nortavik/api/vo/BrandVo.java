/*
 * Id and name of one car brand, exposed through getters only.
 */
package com.nortavik.api.vo;

import java.io.Serializable;

/**
 * A car brand.
 */
public class BrandVo implements Serializable {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
