package com.drararix.schema.metadata;

public abstract class DBObject {
    /**
     * Get name of the database object
     */
    public abstract String getName();

    /**
     * Get parent of the database object
     */
    public abstract DBObject getParent();

    /**
     * Get schema of the database object
     */
    public abstract String getSchema();

    /**
     * Joins schema, parent name and own name with dots, skipping null parts. Example: column id of
     * table emp in schema hr gives "hr.emp.id". A null name gives "".
     */
    public String getFullName() {
        if (getName() == null) {
            return "";
        }
        String name = "";

        if (getSchema() != null) {
            name = getSchema() + ".";
        }

        if (getParent() != null) {
            name = name + getParent().getName() + ".";
        }

        name = name + getName();

        return name;
    }

}
