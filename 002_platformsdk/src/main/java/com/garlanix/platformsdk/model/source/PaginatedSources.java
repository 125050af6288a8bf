/*
 * Holds one page of source models returned by the platform. Gson fills the list from the JSON
 * field sourceModels, along with the total entry and page counts, and equals, hashCode and
 * toString cover all three fields.
 */
package com.garlanix.platformsdk.model.source;

import com.garlanix.platformsdk.helper.Precondition;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This paginated class allows for the listing of all source models that belong to your Garlanix organization.
 */
public class PaginatedSources implements Serializable {

    private static final long serialVersionUID = -7173864157419505361L;

    /**
     * Gson reads and writes this list under the JSON name sourceModels; the initializer gives
     * objects built in code an empty list to add to.
     */
    @SerializedName("sourceModels")
    private List<Source> sources = new ArrayList<>();

    /**
     * These are package-private and have no setters, so outside this package only reflective
     * deserialization such as Gson fills them; both default to 0.
     */
    int totalEntries;
    int totalPages;

    public List<Source> getSources() {
        return sources;
    }

    /**
     * The list is stored as given, not copied, so a later addSource appends to the caller's own
     * list.
     */
    public void setSources(List<Source> sources) {
        Precondition.notNull(sources, "sources");
        this.sources = sources;
    }

    public void addSource(Source source) {
        this.sources.add(source);
    }

    public int getTotalEntries() {
        return totalEntries;
    }

    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PaginatedSources that = (PaginatedSources) o;
        return totalEntries == that.totalEntries && totalPages == that.totalPages && Objects.equals(sources, that.sources);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sources, totalEntries, totalPages);
    }

    @Override
    public String toString() {
        return "PaginatedSources{" +
                "sources=" + sources +
                ", totalEntries=" + totalEntries +
                ", totalPages=" + totalPages +
                '}';
    }
}
