/*
 * Wraps a raw list of Package objects that is created on first add; size treats a missing list as
 * empty.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class. ArrayList of packages.
 */
public class PackageList {
    private ArrayList list = null;

    public PackageList() {
    }

    public PackageList(ArrayList list) {
        this.list = list;
    }

    public void add(Package pack) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(pack);
    }

    public int size() {
        return list != null ? list.size() : 0;
    }

    /**
     * Throws NullPointerException when the list was never created.
     */
    public Package get(int idx) {
        return (Package) list.get(idx);
    }

    /**
     * Returns null before the first add.
     */
    public final List getList() {
        return list;
    }
}
