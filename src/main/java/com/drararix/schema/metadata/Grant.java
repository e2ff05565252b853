package com.drararix.schema.metadata;

/**
 * This class contains grant data
 */
public class Grant extends DBObject {

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public enum PRIV_TYPE {
        OBJECT,
        ROLE;

        public String getString() {
            switch (this) {
                case OBJECT:
                    return "Object";
                case ROLE:
                    return "Role";
            }
            // Unreachable for the two constants. Java still needs a return or throw after the
            // switch.
            throw new AssertionError("Unknown type: " + this);
        }
    }


    private String grantee;
    private String owner;
    private String objectName;
    private String grantor;
    private String privilege;
    private boolean grantable;
    private PRIV_TYPE privilegeType;
    private String objectType;


    public Grant() {
        // A new grant defaults to an object privilege. Switch to ROLE for role grants so
        // getFullName uses the short form.
        privilegeType = PRIV_TYPE.OBJECT;
    }

    /**
     * Field-by-field copy of another grant, including its privilege type, so the copy formats the
     * same way.
     */
    public Grant(Grant grant) {
        this.grantee = grant.getGrantee();
        this.owner = grant.getOwner();
        this.objectName = grant.getObjectName();
        this.grantor = grant.getGrantor();
        this.privilege = grant.getPrivilege();
        this.grantable = grant.isGrantable();
        this.privilegeType = grant.getPrivilegeType();
        this.objectType = grant.getObjectType();
    }

    /**
     * @return the grantee
     */
    public String getGrantee() {
        return grantee;
    }

    /**
     * @param grantee the grantee to set
     */
    public void setGrantee(String grantee) {
        this.grantee = grantee;
    }

    /**
     * @return the owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * @return the objectName
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * @param objectName the objectName to set
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * @return the grantor
     */
    public String getGrantor() {
        return grantor;
    }

    /**
     * @param grantor the grantor to set
     */
    public void setGrantor(String grantor) {
        this.grantor = grantor;
    }

    /**
     * @return the privilege
     */
    public String getPrivilege() {
        return privilege;
    }

    /**
     * @param privilege the privilege to set
     */
    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    /**
     * @return the grantable
     */
    public boolean isGrantable() {
        return grantable;
    }

    /**
     * @param grantable if grantable
     */
    public void setGrantable(boolean grantable) {
        this.grantable = grantable;
    }

    /**
     * @return the privilegeType
     */
    public PRIV_TYPE getPrivilegeType() {
        return privilegeType;
    }

    /**
     * @param privilegeType the privilegeType to set
     */
    public void setPrivilegeType(PRIV_TYPE privilegeType) {
        this.privilegeType = privilegeType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getName()
     */
    public String getName() {
        // The privilege text, not the object name, serves as this grant's name.
        return this.getPrivilege();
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
        return this.getOwner();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getFullName()
     */
    public String getFullName() {
        // Object grant example: "SELECT on hr.emp to bob". A role grant gives only "dba to bob",
        // with no privilege or schema.
        if (this.privilegeType == PRIV_TYPE.OBJECT) {
            return (this.getPrivilege() + " on " + this.getSchema() + "." + this.getObjectName() + " to " +
                    this.getGrantee());
        } else {
            return (this.getObjectName() + " to " + this.getGrantee());
        }
    }
}
