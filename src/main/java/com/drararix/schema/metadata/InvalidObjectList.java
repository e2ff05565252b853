/*
 * Wraps a raw list of InvalidObject entries that is created on first add. size and clear treat a
 * missing list as empty.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class InvalidObjectList {
    private ArrayList list = null;

    public InvalidObjectList() {
    }

    /**
     * Stores the given list reference as the backing list.
     */
    public InvalidObjectList(ArrayList list) {
        this.list = list;
    }

    public void add(InvalidObject invalidObject)
    {
        if(this.list == null)
        {
            this.list = new ArrayList();
        }

        this.list.add(invalidObject);
    }

    public int size()
    {
        return this.list != null ? this.list.size() : 0;
    }

    public InvalidObject get(int idx)
    {
        // Throws NullPointerException if nothing was added and no list was passed in.
        return (InvalidObject)this.list.get(idx);
    }

    public void clear() {
        if(this.list != null)
        {
            this.list.clear();
        }
    }

}
