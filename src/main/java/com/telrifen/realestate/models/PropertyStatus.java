/*
 * A Serializable property status whose id and name are fixed by the constructor. The boxed Long id
 * is unboxed, so passing null throws.
 */
package com.telrifen.realestate.models;

import java.io.Serializable;

public class PropertyStatus implements Serializable {

    private long id;
    private String name;

    public PropertyStatus(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
