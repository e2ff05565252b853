/*
 * Holds Synonym objects in a raw ArrayList that is created on the first add, with counting,
 * indexed reads and clearing.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

public class SynonymList {

    private ArrayList list = null;

    public SynonymList() {
    }

    public SynonymList(ArrayList list) {
        this.list = list;
    }

    public void add(Synonym syn) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(syn);
    }

    public int size() {
        return (list != null ? list.size() : 0);
    }

    public Synonym get(int index) {
        return (Synonym) list.get(index);
    }

    /**
     * Empties the existing list in place rather than dropping it, so a list returned earlier by
     * getList also becomes empty.
     */
    public void clear() {
        if (list != null) {
            list.clear();
        }
    }

    public final List getList() {
        return list;
    }

}
