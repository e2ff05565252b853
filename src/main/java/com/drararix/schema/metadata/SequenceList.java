/*
 * Wraps a raw ArrayList of Sequence objects that is created on the first add, and supports adding,
 * counting and reading items back by index.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

public class SequenceList {

    /**
     * Stays null until the first add unless a list is passed in, and size reports zero while it is
     * null.
     */
    private ArrayList list = null;

    public SequenceList() {
    }

    public SequenceList(ArrayList list) {
        this.list = list;
    }

    public void add(Sequence seq) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(seq);
    }

    public int size() {
        return (list != null ? list.size() : 0);
    }

    public Sequence get(int index) {
        return (Sequence) list.get(index);
    }

    public final List getList() {
        return list;
    }

}
