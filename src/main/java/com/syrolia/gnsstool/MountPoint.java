package com.syrolia.gnsstool;

/**
 * One mount point of a caster's source table, from its STR line.
 */
public class MountPoint {
    /**
     * The second field of the STR line, as getMountPoint fills it.
     */
    public String MountPoint;
}
