package com.garlanix.platformsdk.model.permission;

/**
 * Represents one of the possible permission identity types.
 */
public enum PermissionIdentityType {

    Unknown("UNKNOWN"),
    User("USER"),
    Group("GROUP"),
    VirtualGroup("VIRTUAL_GROUP");

    /**
     * Upper-case text form of each constant, which differs from the constant's own name().
     */
    public final String type;

    PermissionIdentityType(String type) {
        this.type = type;
    }

}
