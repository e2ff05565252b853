/*
 * Ordered list of Constraint objects, created on first add unless a list is passed in. The
 * one-argument constructor keeps the caller's list itself, so changes through either show in both.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class ConstraintList {

    private ArrayList list = null;

    public ConstraintList() {
    }

    public ConstraintList(ArrayList list) {
        this.list = list;
    }

    public void add(Constraint constraint) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(constraint);
    }

    public int size() {
        return list != null ? list.size() : 0;
    }

    public Constraint get(int index) {
        // Each element is cast to Constraint, so a passed-in list must hold only constraints.
        return (Constraint) list.get(index);
    }

    public void clear() {
        // Empties in place, so a list given to the constructor is emptied too.
        if (list != null) {
            list.clear();
        }
    }

}
