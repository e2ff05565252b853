package com.drararix.schema.metadata;

import java.util.ArrayList;

/**
 * Contains grant list data
 */
public class GrantList {

    /**
     * Created on the first add. clear keeps the existing instance.
     */
    private ArrayList<Grant> list = null;

    /**
     * Construct an empty grant list
     */
    public GrantList() {
    }

    /**
     * Adds a grant to the list
     *
     * @param grant the grant to add
     */
    public void add(Grant grant) {
        if (list == null) {
            list = new ArrayList<Grant>();
        }
        list.add(grant);
    }

    /**
     * @return the size
     */
    public int size() {
        return this.list != null ? list.size() : 0;
    }

    /**
     * @param idx
     * @return the Grant
     */
    public Grant get(int idx) {
        // Throws NullPointerException if no grant has been added yet.
        return list.get(idx);
    }

    /**
     * Clear the current grant list
     */
    public void clear() {
        if (list != null) {
            list.clear();
        }
    }
}
