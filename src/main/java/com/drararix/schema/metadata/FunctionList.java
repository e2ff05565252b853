/*
 * Wraps a raw list of Function objects that is created on first add. size and getFunctionNames
 * treat a missing list as empty, while get and getList do not.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class. ArrayList of functions.
 */
public class FunctionList {
    /**
     * Stays null until the first add unless a list is passed to the constructor, which stores that
     * reference.
     */
    private ArrayList list = null;

    public FunctionList() {
    }

    public FunctionList(ArrayList list) {
        this.list = list;
    }

    public void add(Function func) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(func);
    }

    public int size() {
        return list != null ? list.size() : 0;
    }

    public Function get(int idx) {
        // Throws NullPointerException when the list was never created, and ClassCastException if a
        // passed-in list holds something other than a Function.
        return (Function) list.get(idx);
    }

    /**
     * Returns names in list order, or an empty list when nothing was added.
     */
    public List<String> getFunctionNames() {
        List<String> funcList = new ArrayList<String>();
        if (list != null) {
            for (Object function : list) {
                funcList.add(((Function) function).getName());
            }
        }
        return funcList;
    }

    /**
     * Returns null before the first add.
     */
    public final List getList() {
        return list;
    }
}
