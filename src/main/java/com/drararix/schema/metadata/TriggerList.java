/*
 * Holds Trigger objects in a raw ArrayList that is built on the first add, with counting and
 * indexed access.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class TriggerList {

    private ArrayList list = null;

    public TriggerList() {
    }

    public TriggerList(ArrayList list) {
        this.list = list;
    }

    public void add(Trigger trigger) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(trigger);
    }

    public int size() {
        return (list != null ? list.size() : 0);
    }

    public Trigger get(int index) {
        return (Trigger) list.get(index);
    }

    /**
     * Returns the internal list itself, which may be null, so changes made through it alter this
     * object.
     */
    public ArrayList getList() {
        return list;
    }

}
