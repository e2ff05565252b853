/*
 * Ordered list of DBLink objects, created on first add or taken from the caller's list in the
 * constructor; size is 0 while there is no list.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class DBLinkList {

    private ArrayList list = null;

    public DBLinkList() {
    }

    public DBLinkList(ArrayList list) {
        this.list = list;
    }

    public void add(DBLink dbLink) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(dbLink);
    }

    public int size() {
        return list != null ? list.size() : 0;
    }

    public DBLink get(int index) {
        // Each element is cast to DBLink.
        return (DBLink) list.get(index);
    }

}
