package com.garlanix.platformsdk.model.permission;

import java.io.Serializable;
import java.util.Objects;

/**
 * An identity allowed or denied in a {@link DocumentPermissionSet}, with its type.
 */
public class PermissionIdentity implements Serializable {

    private static final long serialVersionUID = -3367203712930652810L;

    private final String identity;
    private final PermissionIdentityType identityType;

    /**
     * Create a new PermissionIdentity object
     *
     * @param identity     the identity, such as a user's e-mail address or a group name
     * @param identityType the type of the identity
     */
    public PermissionIdentity(String identity, PermissionIdentityType identityType) {
        this.identity = identity;
        this.identityType = identityType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PermissionIdentity that = (PermissionIdentity) o;
        return Objects.equals(identity, that.identity) && identityType == that.identityType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(identity, identityType);
    }

    @Override
    public String toString() {
        return "PermissionIdentity{" +
                "identity='" + identity + '\'' +
                ", identityType=" + identityType +
                '}';
    }
}
