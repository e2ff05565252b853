/*
 * Wraps a raw list of ObjectType entries that is created on first add; size treats a missing list
 * as empty.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class. Maintains an ArrayList containing the Object(User defined datatypes)
 */
public class ObjectTypeList {
    private ArrayList list = null;
    public ObjectTypeList() {
    }

    /**
     * Stores the given list reference as the backing list.
     */
    public ObjectTypeList(ArrayList list) {
        this.list = list;
    }

    public void add(ObjectType ot) {
        if(this.list == null) {
            this.list = new ArrayList();
        }
        this.list.add(ot);
    }

    public int size() {
        return this.list != null ? this.list.size() : 0;
    }

    /**
     * Throws NullPointerException when the list was never created.
     */
    public ObjectType get(int idx) {
        return (ObjectType)this.list.get(idx);
    }

    /**
     * Returns null before the first add.
     */
    public final List getList() {
        return list;
    }
}
