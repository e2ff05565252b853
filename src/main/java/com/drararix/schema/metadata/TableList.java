/*
 * Keeps Table objects in a lazily created ArrayList and builds views from it. One view is a new
 * list of the tables whose control data marks a creation failure. Others are an optional list of
 * names and a list filtered by name. The derived lists share the same Table objects rather than
 * copies.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class TableList {

    private ArrayList<Table> list = null;

    public TableList() {
    }

    public TableList(ArrayList list) {
        this.list = list;
    }

    public void add(Table table) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(table);
    }

    public int size() {
        return (list != null ? list.size() : 0);
    }

    public Table get(int index) {
        return list.get(index);
    }

    public final List getList() {
        return list;
    }

    public TableList getCreationFailedTables() {
        TableList tableList = new TableList();
        for (int i = 0; i < size(); i++) {
            Table table = this.get(i);
            // Matching tables keep their original order, and an unfilled list gives an empty
            // TableList rather than null.
            if (table.getControlData().isCreationFailure()) {
                tableList.add(table);
            }
        }
        return tableList;
    }

    /**
     * Returns list of table names
     */
    public Optional<List<String>> getTableNameList(boolean schemaQualified) {
        // The Optional is empty only when no list exists yet; otherwise the names follow list
        // order.
        return Optional.ofNullable(list)
                .map(tables -> tables.stream()
                        .map(table -> schemaQualified ? table.getFullName() : table.getName())
                        .collect(Collectors.toList()));
    }

    /**
     * Filter tables by name and return a new table list containing only the filtered tables
     *
     * @param includedTables
     * @return filtered table list
     */
    public TableList filterTablesByName(List<String> includedTables) {
        // Names are matched exactly against getName(true), and a null filter or missing list
        // returns this same instance rather than a copy.
        if (includedTables != null && list != null) {
            List<Table> filteredList = list.stream()
                    .filter(table -> includedTables.contains(table.getName(true)))
                    .collect(Collectors.toList());

            return new TableList((ArrayList<Table>) filteredList);
        } else {
            return this;
        }
    }

}
