/*
 * Holds a named domain's metadata: its base data type with length, precision and scale, a
 * user-defined type string, a default value, a full type string and a set of named constraints.
 * initialize sets the type attributes in one call. The default value, full type string and
 * constraints are set separately, and setAttributes lets a caller apply any of these setters in
 * one lambda. getConstraints renders the stored constraints as CONSTRAINT clause text. getParent
 * and getSchema always return null.
 */
package com.drararix.schema.metadata;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.function.Consumer;

public class Domain extends DBObject {
    private String name = null;
    private String dataType = null;
    private String defaultValue = null;

    /**
     * Keyed by constraint name, so adding a second constraint with the same name replaces the
     * first; Hashtable rejects null keys and values, which addConstraint guards against.
     */
    private Hashtable<String, String> constraints = new Hashtable<>();

    /**
     * dataLength, dataPrecision and dataScale stay 0 until initialize is called.
     */
    private int dataLength;
    private int dataPrecision;
    private int dataScale;
    private String udtType = null;
    private String fullDataTypeString = null;

    public Domain(String domName) {
        name = domName;
    }

    /**
     * Replaces all five type attributes at once; fullDataTypeString and defaultValue are left as
     * they were.
     */
    public void initialize(String dataType, int dataLength, int dataPrecision, int dataScale, String udtType) {
        this.dataType = dataType;
        this.dataLength = dataLength;
        this.dataPrecision = dataPrecision;
        this.dataScale = dataScale;
        this.udtType = udtType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getName()
     */
    public String getName() {
        return name;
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
        return null;
    }

    /**
     * @return the dataType
     */
    public String getDataType() {
        return dataType;
    }

    public String getUdtType() {
        return udtType;
    }

    /**
     * Passes this domain to the consumer, so d.setAttributes(x -> { x.setDefaultValue("0");
     * x.setFullDataTypeString("numeric(10,2)"); }) sets both values on d.
     */
    public void setAttributes(Consumer<Domain> setAttributes) {
        setAttributes.accept(this);
    }

    public void setFullDataTypeString(String typeName) {
        fullDataTypeString = typeName;
    }

    public String getFullDataTypeString() {
        return fullDataTypeString;
    }

    /**
     * @return the defaultValue
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * @param defaultValue the defaultValue to set
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * A pair with a null name or source is dropped silently instead of making Hashtable.put throw
     * NullPointerException.
     */
    public void addConstraint(String conname, String consrc) {
        if (conname != null && consrc != null) {
            constraints.put(conname, consrc);
        }
    }

    /**
     * Each constraint becomes its own line led by a newline, so name c1 with source CHECK (VALUE >
     * 0) yields "\nCONSTRAINT c1 CHECK (VALUE > 0)". With no constraints the result is the empty
     * string, and the order follows Hashtable key enumeration rather than insertion order.
     */
    public String getConstraints() {
        String constraintClauses = "";
        for (Enumeration<String> e = constraints.keys(); e.hasMoreElements(); ) {
            String conname = e.nextElement();
            String consrc = constraints.get(conname);
            constraintClauses += ("\n" + "CONSTRAINT " + conname + " " + consrc);
        }
        return constraintClauses;
    }

    public int getDataScale() {
        return dataScale;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int getDataPrecision() {
        return dataPrecision;
    }
}
