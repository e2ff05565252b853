package com.drararix;

import com.drararix.schema.metadata.DBObject;

/**
 * Status starts FALSE, so an object counts as failed until something marks it TRUE.
 */
public class MigrationObject {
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

    public DBObject getDBObject(){return this.obj;}

    public String getFullName(){return this.obj.getFullName();}
}
