package com.tbruyelle.rxpermissions;

/**
 * Replacement for RxPermissions 0.9's Permission (no registry serves 0.9): one permission's answer.
 */
public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
