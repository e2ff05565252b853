/*
 * Records one object of a schema by name and type, with the schema fixed at construction. Name and
 * type are set afterwards through setName and setType. getName and getType return null until then,
 * and getParent always returns null.
 */
package com.drararix.schema.metadata;

public class InvalidObject extends DBObject {
    private String objectname;
    private String objecttype;
    /**
     * Final, so the schema cannot change after construction.
     */
    private final String schemaName;

    public InvalidObject(String schemaName) {
        this.schemaName = schemaName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getName()
     */
    public String getName() {
        return objectname;
    }

    public String getType() {
        return objecttype;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getParent()
     */
    public DBObject getParent() {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getSchema()
     */
    public String getSchema() {
        return schemaName;
    }

    public void setName(String name) {
        objectname = name;
    }

    public void setType(String type) {
        objecttype = type;
    }
}
