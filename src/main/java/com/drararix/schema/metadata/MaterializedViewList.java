/*
 * Wraps a raw list of MaterializedView objects that is created on first add; size treats a missing
 * list as empty.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/**
 * Wrapper class. Maintains an ArrayList containing materialized views
 */
public class MaterializedViewList {
    private ArrayList list = null;

    public MaterializedViewList() {
    }

    /**
     * Stores the given list reference as the backing list.
     */
    public MaterializedViewList(ArrayList list) {
        this.list = list;
    }

    public void add(MaterializedView mv) {
        if(this.list == null) {
            this.list = new ArrayList();
        }

        this.list.add(mv);
    }

    public int size() {
        return this.list != null ? this.list.size() : 0;
    }

    /**
     * Throws NullPointerException when the list was never created.
     */
    public MaterializedView get(int idx) {
        return (MaterializedView)this.list.get(idx);
    }
}
