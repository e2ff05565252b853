package com.drararix;

import com.drararix.schema.metadata.DBObject;

/**
 * Status starts FALSE, so an object counts as failed until something marks it TRUE.
 */
public class MigrationObject {
    /** The outcome callers filter by: SUCCESS is status TRUE, FAILURE is status FALSE. */
    public enum Status { SUCCESS, FAILURE }

    private Boolean status = Boolean.FALSE;
    private DBObject obj = null;
    public MigrationObject(DBObject obj){
        this.obj = obj;
    }

    public MigrationObject(DBObject obj, Boolean status){
        this(obj);
        this.status = status;
    }

    public void setStatus(Boolean status){this.status = status;}

    public Boolean getStatus(){return this.status;}

    /** True when the Boolean status is the one the given outcome stands for. */
    public boolean hasStatus(Status status){return this.status.equals(status == Status.SUCCESS);}

    public DBObject getDBObject(){return this.obj;}

    public String getFullName(){return this.obj.getFullName();}
}
