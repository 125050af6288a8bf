package com.garlanix.platformsdk.model.permission;

import com.garlanix.platformsdk.helper.Precondition;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Represents a document permission set.
 * This is a security token group containing a list of the identities of users that are allowed and denied access.
 * The roles established by the set of allowed and denied permissions determine whether a user can read a given file.
 * For example, a user authenticates in the identity provider with an e-mail address.
 * This user will have access to the following virtual groups: All Users (prefixed with #) and all authenticated users (prefixed with @).
 */
public class DocumentPermissionSet implements Serializable {

    private static final long serialVersionUID = -5166334170323924059L;

    private String name;
    private boolean allowAnonymous;
    /**
     * Both identity lists stay null until their setters run. equals and hashCode go through
     * Objects, and toString prints "null", so an unset list causes no exception there.
     */
    private List<PermissionIdentity> allowedPermissions;
    private List<PermissionIdentity> deniedPermissions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAllowAnonymous() {
        return allowAnonymous;
    }

    public void setAllowAnonymous(boolean allowAnonymous) {
        this.allowAnonymous = allowAnonymous;
    }

    public List<PermissionIdentity> getAllowedPermissions() {
        return allowedPermissions;
    }

    public void setAllowedPermissions(List<PermissionIdentity> allowedPermissions) {
        Precondition.notNull(allowedPermissions, "allowedPermissions");
        this.allowedPermissions = allowedPermissions;
    }

    public List<PermissionIdentity> getDeniedPermissions() {
        return deniedPermissions;
    }

    public void setDeniedPermissions(List<PermissionIdentity> deniedPermissions) {
        Precondition.notNull(deniedPermissions, "deniedPermissions");
        this.deniedPermissions = deniedPermissions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentPermissionSet that = (DocumentPermissionSet) o;
        // Identity lists compare by content and order, so the same identities listed in another
        // order give unequal sets.
        return allowAnonymous == that.allowAnonymous && Objects.equals(name, that.name) && Objects.equals(allowedPermissions, that.allowedPermissions) && Objects.equals(deniedPermissions, that.deniedPermissions);
    }

    @Override
    public int hashCode() {
        // Must cover the same four fields as equals, so that equal sets hash alike.
        return Objects.hash(name, allowAnonymous, allowedPermissions, deniedPermissions);
    }

    @Override
    public String toString() {
        return "DocumentPermissionSet{" +
                "name='" + name + '\'' +
                ", allowAnonymous=" + allowAnonymous +
                ", allowedPermissions=" + allowedPermissions +
                ", deniedPermissions=" + deniedPermissions +
                '}';
    }
}
