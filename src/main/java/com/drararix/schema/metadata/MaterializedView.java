package com.drararix.schema.metadata;

/**
 * This class represents a Materialized View
 */
public class MaterializedView extends View {
    /**
     * Each attribute is kept as the text given to its setter and stays null until set. Nothing
     * here checks or converts values.
     */
    private String updateable = null;
    private String rewriteEnable = null;
    private String rewriteCapability = null;
    private String refreshMode = null;
    private String refreshMethod = null;
    private String buildMode = null;
    private String staleness = null;
    private String compileState = null;
    private String withData = null;
    private String options = null;

    public MaterializedView() {
    }

    /**
     * Name, source schema and target schema are passed to View unchanged.
     */
    public MaterializedView(String name, String schema, String targetSchemaName) {
        super(name, schema, targetSchemaName);
    }

    /**
     * @return the buildMode
     */
    public String getBuildMode() {
        return buildMode;
    }

    /**
     * @param buildMode the buildMode to set
     */
    public void setBuildMode(String buildMode) {
        this.buildMode = buildMode;
    }

    /**
     * @return the compileState
     */
    public String getCompileState() {
        return compileState;
    }

    /**
     * @param compileState the compileState to set
     */
    public void setCompileState(String compileState) {
        this.compileState = compileState;
    }

    /**
     * @return the refreshMethod
     */
    public String getRefreshMethod() {
        return refreshMethod;
    }

    /**
     * @param refreshMethod the refreshMethod to set
     */
    public void setRefreshMethod(String refreshMethod) {
        this.refreshMethod = refreshMethod;
    }

    /**
     * @return the refreshMode
     */
    public String getRefreshMode() {
        return refreshMode;
    }

    /**
     * @param refreshMode the refreshMode to set
     */
    public void setRefreshMode(String refreshMode) {
        this.refreshMode = refreshMode;
    }

    /**
     * @return the rewriteCapability
     */
    public String getRewriteCapability() {
        return rewriteCapability;
    }

    /**
     * @param rewriteCapability the rewriteCapability to set
     */
    public void setRewriteCapability(String rewriteCapability) {
        this.rewriteCapability = rewriteCapability;
    }

    /**
     * @return the rewriteEnable
     */
    public String getRewriteEnable() {
        return rewriteEnable;
    }

    /**
     * @param rewriteEnable the rewriteEnable to set
     */
    public void setRewriteEnable(String rewriteEnable) {
        this.rewriteEnable = rewriteEnable;
    }

    /**
     * @return the staleness
     */
    public String getStaleness() {
        return staleness;
    }

    /**
     * @param staleness the staleness to set
     */
    public void setStaleness(String staleness) {
        this.staleness = staleness;
    }

    /**
     * @return the updateable
     */
    public String getUpdateable() {
        return updateable;
    }

    /**
     * @param updateable the updateable to set
     */
    public void setUpdateable(String updateable) {
        this.updateable = updateable;
    }

    /**
     * @return the withData
     */
    public String getWithData() {
        return withData;
    }

    /**
     * @param withData the withData to set
     */
    public void setWithData(String withData) {
        this.withData = withData;
    }

    /**
     * @return the options
     */
    public String getOptions() {
        return options;
    }

    /**
     * @param option the options to set
     */
    public void setOptions(String option) {
        // Stores one string as given, even though the field name is plural.
        this.options = option;
    }
}
