package com.garlanix.platformsdk.model.permission;

import com.garlanix.platformsdk.helper.Precondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class represents a document permission level.
 * It is defined by the platform as:<br/>
 * The document security provider, one of the security elements of the source model, is based on one or many permission levels. Identity types are hierarchized by permission level.
 * This enables caching security information for quick permission checking operations.
 * For example, a permission level can be to give authorization to all anonymous users as well as a given Active Directory user,
 * but no permission is explicitly denied for any identity type.
 * Each permission level contains the rule to identify if a user can read and/or write a given document.
 * It is an optional component of the document security provider.
 * The actual permissions are calculated dynamically using the permission rules defined in the document security provider when the result is returned.
 */
public class DocumentPermissionLevel implements Serializable {

    private static final long serialVersionUID = -5130661562001357411L;

    private String name;
    /**
     * Starts as an empty list so addPermissionSet works before any setPermissionSets call; the
     * setter checks its argument with Precondition.notNull.
     */
    private List<DocumentPermissionSet> permissionSets = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the backing list itself, so changes made through it also change this level's
     * equality, hash code and text form.
     */
    public List<DocumentPermissionSet> getPermissionSets() {
        return permissionSets;
    }

    public void setPermissionSets(List<DocumentPermissionSet> permissionSets) {
        Precondition.notNull(permissionSets, "permissionSets");
        this.permissionSets = permissionSets;
    }

    public void addPermissionSet(DocumentPermissionSet permissionSet) {
        this.permissionSets.add(permissionSet);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentPermissionLevel that = (DocumentPermissionLevel) o;
        // The name comparison is null-safe. Permission sets compare as lists, so the same sets in
        // a different order make the levels unequal.
        return Objects.equals(name, that.name) && permissionSets.equals(that.permissionSets);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, permissionSets);
    }

    @Override
    public String toString() {
        return "DocumentPermissionLevel{" +
                "name='" + name + '\'' +
                ", permissionSets=" + permissionSets +
                '}';
    }
}
