/*
 * Wraps a raw list of Index objects that is created on first add. size and both clear methods
 * treat a missing list as empty, while get and getList do not. clear(String) removes only the
 * indexes of one table.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Contains index list data
 */
public class IndexList {

    private ArrayList list = null;


    public IndexList() {
    }

    /**
     * Stores the given list reference as the backing list.
     */
    public IndexList(ArrayList list) {
        this.list = list;
    }

    public void add(Index index) {
        if(this.list == null) {
            this.list = new ArrayList();
        }

        this.list.add(index);
    }

    public int size() {
        return this.list != null ? this.list.size() : 0;
    }

    /**
     * Throws NullPointerException when the list was never created.
     */
    public Index get(int idx) {
        return (Index)this.list.get(idx);
    }

    public void clear() {
        if(this.list != null) {
        	this.list.clear();
        }
    }

    /**
     * Removes each index whose parent table name equals tableName, going through the iterator so
     * that removal inside the loop does not throw ConcurrentModificationException. A null
     * tableName removes nothing, and indexes without a parent table are kept.
     */
    public void clear(String tableName) {
        if (this.list != null) {
            Iterator iter = this.list.iterator();
            while(iter.hasNext()) {
                Index index = (Index)iter.next();
                if (tableName != null && Objects.equals(index.getTableName(), tableName)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Returns null before the first add.
     */
    public final List getList() {
        return list;
    }
}
