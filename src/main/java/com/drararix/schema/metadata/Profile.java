/*
 * Models a PROFILE object as a name, an ordered list of resource limits and optional
 * verify-function texts, and renders them as a CREATE or ALTER statement. toCreateStatement and
 * toAlterStatement both go through toDDL. toDDL writes one line per verify function before the
 * PROFILE line, then one indented line per resource. getSchema and getParent always return null.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a <code>PROFILE</code> object
 */
public class Profile extends DBObject {
    private String profileName;
    /**
     * Kept in insertion order, which sets the order of the LIMIT lines in the generated text.
     */
    private List<ProfileResource> resources = new ArrayList<ProfileResource>(7);

    /**
     * Stays null until addVerifyFunction is first called.
     */
    private List<String> verifyFunctions = null;

    /**
     * @return the profileName
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * @param profileName the profileName to set
     */
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void addResource(ProfileResource resource) {
        resources.add(resource);
    }

    public ProfileResource getResource(int idx) {
        return resources.get(idx);
    }

    public List<ProfileResource> getResources() {
        return resources;
    }

    public String toCreateStatement() {
        return toDDL("CREATE");
    }

    public String toAlterStatement() {
        return toDDL("ALTER");
    }

    /**
     * A null type falls back to CREATE. With type ALTER, one verify function text "FUNCTION f",
     * name P and one resource rendering as "SESSIONS_PER_USER 5", the result is "ALTER FUNCTION
     * f\nALTER PROFILE P LIMIT\n    SESSIONS_PER_USER 5;". With no resources the text ends in "
     * LIMIT;".
     */
    private String toDDL(String type) {
        if (type == null) {
            type = "CREATE";
        }
        StringBuilder ddl = new StringBuilder();

        if (verifyFunctions != null && verifyFunctions.size() > 0) {
            for (String function : verifyFunctions) {
                ddl.append(type).append(" ").append(function).append("\n");
            }
        }

        ddl.append(type).append(" PROFILE ").append(profileName).append(" LIMIT");
        for (ProfileResource resource : resources) {
            ddl.append("\n").append("    ").append(resource.toDDL());
        }
        ddl.append(";");

        return ddl.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getName()
     */
    public String getName() {
        return this.getProfileName();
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
     * Creates the list on first use so that addVerifyFunction never sees null.
     */
    private List<String> getVerifyFunctions() {
        if (verifyFunctions == null) {
            verifyFunctions = new ArrayList<String>(5);
        }
        return verifyFunctions;
    }

    public void addVerifyFunction(String verifyFunction) {
        getVerifyFunctions().add(verifyFunction);
    }
}
