package com.garlanix.platformsdk.model.source;

import java.io.Serializable;
import java.util.Objects;

/**
 * A source of the Garlanix organization, as the Platform API sends and receives it.
 */
public class Source implements Serializable {

    private static final long serialVersionUID = 2718502386012093155L;

    /**
     * Assigned by the platform when the source is created, so it stays null on a new source.
     */
    private String id;
    private String name;
    private SourceType sourceType;
    private SourceVisibility sourceVisibility;

    /**
     * Create a new Source object
     *
     * @param name             the source name
     * @param sourceType       the source type
     * @param sourceVisibility the source visibility
     */
    public Source(String name, SourceType sourceType, SourceVisibility sourceVisibility) {
        this.name = name;
        this.sourceType = sourceType;
        this.sourceVisibility = sourceVisibility;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Source that = (Source) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) && sourceType == that.sourceType
                && sourceVisibility == that.sourceVisibility;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, sourceType, sourceVisibility);
    }

    @Override
    public String toString() {
        return "Source{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", sourceType=" + sourceType +
                ", sourceVisibility=" + sourceVisibility +
                '}';
    }
}
