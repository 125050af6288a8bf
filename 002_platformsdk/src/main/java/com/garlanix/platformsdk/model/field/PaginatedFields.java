/*
 * Holds one page of fields read from JSON, with the "items" array mapped to the field list and the
 * entry and page totals kept beside it.
 */
package com.garlanix.platformsdk.model.field;

import com.garlanix.platformsdk.helper.Precondition;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Paginated fields model to get a big list of field from Garlanix Platform
 *
 */
public class PaginatedFields implements Serializable {
    private static final long serialVersionUID = -9096388404575212948L;

    /**
     * Gson reads the "items" key into this list, and the initializer gives a new instance an empty
     * list so addField works at once.
     */
    @SerializedName("items")
    private List<Field> fields = new ArrayList<>();

    /**
     * These are package-private and have no setters here, so code outside the package can only
     * read them.
     */
    int totalEntries;
    int totalPages;

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        Precondition.notNull(fields, "fields");

        this.fields = fields;
    }

    /**
     * This appends to whatever list is held, so a list passed to setFields is changed too.
     */
    public void addField(Field field) {
        this.fields.add(field);
    }

    public int getTotalEntries() {
        return this.totalEntries;
    }

    public int getTotalPages() {
        return this.totalPages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaginatedFields that = (PaginatedFields) o;
        // Lists compare element by element, in order, using Field.equals.
        return totalEntries == that.totalEntries &&
                totalPages == that.totalPages &&
                Objects.equals(fields, that.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fields, totalEntries, totalPages);
    }

    @Override
    public String toString() {
        return "PaginatedFields{" +
                "fields=" + fields +
                ", totalEntries=" + totalEntries +
                ", totalPages=" + totalPages +
                '}';
    }
}
