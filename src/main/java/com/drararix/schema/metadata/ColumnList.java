/*
 * Ordered list of Column objects with lookup by position or by exact name. The backing list is
 * created on the first add, and size reports 0 before that.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.Iterator;

public class ColumnList {

    private ArrayList<Column> list = null;

    public void add(Column column) {
        if (list == null) {
            list = new ArrayList<Column>();
        }
        list.add(column);
    }

    public int size() {
        return list != null ? list.size() : 0;
    }

    public Column get(int index) {
        // Needs at least one add, since the backing list is null until then.
        return list.get(index);
    }

    public Column get(String colName) {
        if (list == null) {
            return null;
        }
        Iterator<Column> iter = list.iterator();
        while (iter.hasNext()) {
            Column column = iter.next();
            // Exact, case-sensitive match; the first column added under that name wins, and null
            // means no match or an empty list.
            if (column.getName().equals(colName)) {
                return column;
            }
        }
        return null;
    }

}
