/*
 * Wraps a raw list of Procedure objects that is created on first add. size and getProcedureNames
 * treat a missing list as empty, while get and getList do not.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class. ArrayList of procedures.
 */
public class ProcedureList {
    private ArrayList list = null;

    public ProcedureList() {
    }

    /**
     * Stores the given list reference as the backing list.
     */
    public ProcedureList(ArrayList list) {
        this.list = list;
    }

    public void add(Procedure proc) {
        if (list == null) {
            list = new ArrayList();
        }

        list.add(proc);
    }

    public int size() {
        return list != null ? list.size() : 0;
    }

    /**
     * Throws NullPointerException when the list was never created.
     */
    public Procedure get(int idx) {
        return (Procedure) list.get(idx);
    }

    /**
     * Returns names in list order, or an empty list when nothing was added.
     */
    public List<String> getProcedureNames() {
        List<String> procList = new ArrayList<String>();

        if (list != null) {
            for (Object procedure : list) {
                procList.add(((Procedure) procedure).getName());
            }
        }

        return procList;
    }


    /**
     * Returns null before the first add.
     */
    public final List getList() {
        return list;
    }

}
