package com.drararix.schema.metadata;

/**
 * One limit line of a profile. It has no name, parent or schema of its own.
 */
public class ProfileResource extends DBObject {
    private String profile;
    private String resourceName;
    private String resourceType;
    private String limit;

    /**
     * @return the profile
     */
    public String getProfile() {
        return profile;
    }

    /**
     * @param profile the profile to set
     */
    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * @return the resourceName
     */
    public String getResourceName() {
        return resourceName;
    }

    /**
     * @param resourceName the resourceName to set
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * @return the resourceType
     */
    public String getResourceType() {
        return resourceType;
    }

    /**
     * @param resourceType the resourceType to set
     */
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * @return the limit
     */
    public String getLimit() {
        return limit;
    }

    /**
     * @param limit the limit to set
     */
    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String toDDL() {
        // Example: "SESSIONS_PER_USER 10". The limit text is used unchanged, and an unset field
        // prints as "null".
        return resourceName + " " + limit;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getName()
     */
    public String getName() {
        // Always null. Identify a resource by getResourceName instead.
        return null;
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
}
