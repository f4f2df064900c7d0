/*
 * Gson model of a car brand, read from capitalized JSON keys and exposed through plain getters and
 * setters.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains information about a car brand.
 */
public class BrandModel implements ModelAbstract {
    /**
     * Production start and end are primitive ints, so they read as 0 when the JSON leaves them
     * out.
     */
    @SerializedName("ProdStart")
    private int prodStart;
    @SerializedName("ProdEnd")
    private int prodEnd;
    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    /**
     * A missing IsSupported reads as false, so a brand counts as unsupported unless the JSON sets
     * it to true.
     */
    @SerializedName("IsSupported")
    private boolean supported;

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public int getProdStart() {
        return prodStart;
    }

    public void setProdStart(int prodStart) {
        this.prodStart = prodStart;
    }

    public int getProdEnd() {
        return prodEnd;
    }

    public void setProdEnd(int prodEnd) {
        this.prodEnd = prodEnd;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
