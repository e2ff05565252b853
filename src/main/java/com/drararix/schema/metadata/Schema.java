package com.drararix.schema.metadata;

import com.drararix.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One schema of a source or target database and every object read from it. The metadata readers
 * fill it through the add methods; the transformers and the run flow read it through the getters.
 * Each list is created on first use, so the getters never return null, and keeps the order in
 * which the objects were added.
 */
public class Schema {
	private String schemaName = null;
	private boolean caseSensitive = false;

	private TableList tables = null;
	private ViewList views = null;
	private MaterializedViewList materializedViews = null;
	private ConstraintList constraints = null;
	private IndexList indexes = null;

	/**
	 * Triggers by the name of their table, as the reader gave it.
	 */
	private final Map<String, TriggerList> tableTriggers = new LinkedHashMap<String, TriggerList>();
	private SynonymList synonyms = null;
	private SequenceList sequences = null;
	private PackageList packages = null;
	private ProcedureList procedures = null;
	private FunctionList functions = null;
	private ObjectTypeList objectTypes = null;
	private RoleList roles = null;
	private List<User> users = null;
	private ProfileList profiles = null;
	private GrantList grants = null;
	private DBLinkList dbLinks = null;
	private DomainList domains = null;
	private InvalidObjectList invalidObjects = null;
	private List<AdvancedQueue> queues = null;
	private List<Rule> rules = null;
	private List<Group> groups = null;
	private DataTypeList dataTypes = null;

	/**
	 * Comma-separated column names to leave out, by table name.
	 */
	private final Map<String, String> tableColumnsFilter = new HashMap<String, String>();

	/**
	 * Partition (child) table to its partitioned parent table, both as "schema.table".
	 */
	private Map<String, String> partitionTableMap = null;
	private List<String> allChildPartitionTables = null;

	/**
	 * @param name          the schema name as the database reports it
	 * @param caseSensitive whether the name must be double-quoted in SQL
	 */
	public Schema(String name, boolean caseSensitive) {
		this.schemaName = name;
		this.caseSensitive = caseSensitive;
	}

	public String getName() {
		return schemaName;
	}

	/**
	 * Returns the name, double-quoted when asked for and the schema is case sensitive. A name that
	 * is already enclosed in double quotes is returned as it is.
	 */
	public String getName(boolean quoted) {
		if (quoted && caseSensitive && schemaName != null && !Utility.isDoubleQuoteEnclosed(schemaName)) {
			return "\"" + schemaName + "\"";
		}
		return schemaName;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/* ---------------------------------------------------------------- tables, views */

	public void addTable(Table table) {
		getTables().add(table);
	}

	public TableList getTables() {
		if (tables == null) {
			tables = new TableList();
		}
		return tables;
	}

	public void addView(View view) {
		getViews().add(view);
	}

	public ViewList getViews() {
		if (views == null) {
			views = new ViewList();
		}
		return views;
	}

	public void addMaterializedView(MaterializedView materializedView) {
		getMaterializedViews().add(materializedView);
	}

	public MaterializedViewList getMaterializedViews() {
		if (materializedViews == null) {
			materializedViews = new MaterializedViewList();
		}
		return materializedViews;
	}

	/* ---------------------------------------------------------------- constraints, indexes */

	public void addConstraint(Constraint constraint) {
		getConstraints().add(constraint);
	}

	public ConstraintList getConstraints() {
		if (constraints == null) {
			constraints = new ConstraintList();
		}
		return constraints;
	}

	/**
	 * Empties the constraint list, keeping the same list object.
	 */
	public void clearConstraintsList() {
		getConstraints().clear();
	}

	public void addIndex(Index index) {
		getIndexes().add(index);
	}

	public IndexList getIndexes() {
		if (indexes == null) {
			indexes = new IndexList();
		}
		return indexes;
	}

	/**
	 * Empties the index list, keeping the same list object.
	 */
	public void clearIndexesList() {
		getIndexes().clear();
	}

	/**
	 * Removes the indexes of one table.
	 */
	public void clearIndexesList(String tableName) {
		getIndexes().clear(tableName);
	}

	/* ---------------------------------------------------------------- triggers */

	/**
	 * Adds a trigger of the given table. A trigger without a table object takes this schema as
	 * its schema.
	 *
	 * @param tableName the table name as the reader gives it (quoted when case sensitive)
	 */
	public void addTableTrigger(String tableName, Trigger trigger) {
		if (trigger.getParent() == null) {
			trigger.setSchemaName(schemaName);
		}
		TriggerList list = tableTriggers.get(tableName);
		if (list == null) {
			list = new TriggerList();
			tableTriggers.put(tableName, list);
		}
		list.add(trigger);
	}

	/**
	 * @return every trigger of the schema, table by table in the order the tables were first seen
	 */
	public TriggerList getTriggers() {
		TriggerList all = new TriggerList();
		for (TriggerList list : tableTriggers.values()) {
			for (int i = 0; i < list.size(); i++) {
				all.add(list.get(i));
			}
		}
		return all;
	}

	/* ---------------------------------------------------------------- other schema objects */

	public void addSynonym(Synonym synonym) {
		getSynonyms().add(synonym);
	}

	public SynonymList getSynonyms() {
		if (synonyms == null) {
			synonyms = new SynonymList();
		}
		return synonyms;
	}

	public void addSequence(Sequence sequence) {
		getSequences().add(sequence);
	}

	public SequenceList getSequences() {
		if (sequences == null) {
			sequences = new SequenceList();
		}
		return sequences;
	}

	public void addPackage(Package pack) {
		getPackages().add(pack);
	}

	public PackageList getPackages() {
		if (packages == null) {
			packages = new PackageList();
		}
		return packages;
	}

	public void addProcedure(Procedure procedure) {
		getProcedures().add(procedure);
	}

	public ProcedureList getProcedures() {
		if (procedures == null) {
			procedures = new ProcedureList();
		}
		return procedures;
	}

	public void addFunction(Function function) {
		getFunctions().add(function);
	}

	public FunctionList getFunctions() {
		if (functions == null) {
			functions = new FunctionList();
		}
		return functions;
	}

	public void addObjectType(ObjectType objectType) {
		getObjectTypes().add(objectType);
	}

	public ObjectTypeList getObjectTypes() {
		if (objectTypes == null) {
			objectTypes = new ObjectTypeList();
		}
		return objectTypes;
	}

	public void addDomain(Domain domain) {
		getDomains().add(domain);
	}

	public DomainList getDomains() {
		if (domains == null) {
			domains = new DomainList();
		}
		return domains;
	}

	public void addDBLink(DBLink dbLink) {
		getDBLinks().add(dbLink);
	}

	public DBLinkList getDBLinks() {
		if (dbLinks == null) {
			dbLinks = new DBLinkList();
		}
		return dbLinks;
	}

	public void addQueueList(AdvancedQueue queue) {
		getQueueList().add(queue);
	}

	public List<AdvancedQueue> getQueueList() {
		if (queues == null) {
			queues = new ArrayList<AdvancedQueue>();
		}
		return queues;
	}

	public void addRule(Rule rule) {
		getRules().add(rule);
	}

	public List<Rule> getRules() {
		if (rules == null) {
			rules = new ArrayList<Rule>();
		}
		return rules;
	}

	/**
	 * Adds a user-defined data type (enumeration, composite or collection).
	 */
	public void addDataType(DataType dataType) {
		getDataTypes().add(dataType);
	}

	public DataTypeList getDataTypes() {
		if (dataTypes == null) {
			dataTypes = new DataTypeList();
		}
		return dataTypes;
	}

	public void addInvalidObjects(InvalidObject invalidObject) {
		getInvalidObjects().add(invalidObject);
	}

	private InvalidObjectList getInvalidObjects() {
		if (invalidObjects == null) {
			invalidObjects = new InvalidObjectList();
		}
		return invalidObjects;
	}

	/* ---------------------------------------------------------------- roles, users, grants */

	public void addRole(Role role) {
		getRoles().add(role);
	}

	public RoleList getRoles() {
		if (roles == null) {
			roles = new RoleList();
		}
		return roles;
	}

	public void addUser(User user) {
		getUsers().add(user);
	}

	public List<User> getUsers() {
		if (users == null) {
			users = new ArrayList<User>();
		}
		return users;
	}

	public void addGroup(Group group) {
		getGroups().add(group);
	}

	public List<Group> getGroups() {
		if (groups == null) {
			groups = new ArrayList<Group>();
		}
		return groups;
	}

	public void addProfile(Profile profile) {
		getProfiles().add(profile);
	}

	public ProfileList getProfiles() {
		if (profiles == null) {
			profiles = new ProfileList();
		}
		return profiles;
	}

	public void addGrant(Grant grant) {
		getGrants().add(grant);
	}

	public GrantList getGrants() {
		if (grants == null) {
			grants = new GrantList();
		}
		return grants;
	}

	/* ---------------------------------------------------------------- names, filters */

	/**
	 * Returns the names of the schema's objects (tables, views, materialized views, sequences,
	 * triggers, synonyms, packages, procedures, functions and object types) as SQL string
	 * literals for IN lists, at most maxNamesPerEntry names per entry. Enclosing double quotes are
	 * removed and embedded single quotes doubled, e.g. "'EMP','DEPT'". Each name appears once. An
	 * empty schema gives an empty list.
	 */
	public List<String> getObjectNamesArray(int maxNamesPerEntry) {
		Set<String> names = new LinkedHashSet<String>();
		for (int i = 0; i < getTables().size(); i++) {
			names.add(getTables().get(i).getName());
		}
		for (int i = 0; i < getViews().size(); i++) {
			names.add(getViews().get(i).getName());
		}
		for (int i = 0; i < getMaterializedViews().size(); i++) {
			names.add(getMaterializedViews().get(i).getName());
		}
		for (int i = 0; i < getSequences().size(); i++) {
			names.add(getSequences().get(i).getName());
		}
		TriggerList triggers = getTriggers();
		for (int i = 0; i < triggers.size(); i++) {
			names.add(triggers.get(i).getName());
		}
		for (int i = 0; i < getSynonyms().size(); i++) {
			names.add(getSynonyms().get(i).getName());
		}
		for (int i = 0; i < getPackages().size(); i++) {
			names.add(getPackages().get(i).getName());
		}
		for (int i = 0; i < getProcedures().size(); i++) {
			names.add(getProcedures().get(i).getName());
		}
		for (int i = 0; i < getFunctions().size(); i++) {
			names.add(getFunctions().get(i).getName());
		}
		for (int i = 0; i < getObjectTypes().size(); i++) {
			names.add(getObjectTypes().get(i).getName());
		}
		names.remove(null);

		List<String> entries = new ArrayList<String>();
		StringBuilder entry = new StringBuilder();
		int count = 0;
		for (String name : names) {
			if (count == maxNamesPerEntry) {
				entries.add(entry.toString());
				entry.setLength(0);
				count = 0;
			}
			if (count > 0) {
				entry.append(',');
			}
			entry.append('\'').append(Utility.removeEnclosingQuotes(name).replace("'", "''")).append('\'');
			count++;
		}
		if (count > 0) {
			entries.add(entry.toString());
		}
		return entries;
	}

	/**
	 * @return the comma-separated columns to leave out of the table, null when none are
	 */
	public String getTableColumnsFilter(String tableName) {
		return tableColumnsFilter.get(tableName);
	}

	/**
	 * Sets the columns to leave out of the tables: comma-separated column names by table name.
	 */
	public void setTableColumnsFilter(Map<String, String> filter) {
		tableColumnsFilter.clear();
		tableColumnsFilter.putAll(filter);
	}

	/* ---------------------------------------------------------------- partitions */

	/**
	 * @param allChildPartitionTables the backing tables of every partition in the schema
	 */
	public void setAllChildPartitionTables(List<String> allChildPartitionTables) {
		this.allChildPartitionTables = allChildPartitionTables;
	}

	/**
	 * @param partitionTableMap partition table to its parent table, both "schema.table"
	 */
	public void setPartitionTableMap(Map<String, String> partitionTableMap) {
		this.partitionTableMap = partitionTableMap;
	}

	/**
	 * @return partition table to its parent table, both "schema.table"; null until set
	 */
	public Map<String, String> getPartitionTableMap() {
		return partitionTableMap;
	}

	/**
	 * Marks a table that is a partition of another table: it becomes a child partition table
	 * with its parent's name, and is linked to the parent when the schema already holds it. When
	 * the table is itself a parent, the partitions of it that the schema already holds are linked
	 * to it. A null table is ignored.
	 */
	public void checkParentChildPartitionMapping(Table table) {
		if (table == null) {
			return;
		}
		String qualifiedName = schemaName + "." + table.getName();
		String parentName = partitionTableMap != null ? partitionTableMap.get(qualifiedName) : null;

		if (parentName != null) {
			if (parentName.startsWith(schemaName + ".")) {
				parentName = parentName.substring(schemaName.length() + 1);
			}
			table.setChildPartitionTable(true);
			table.setParentPartitionTableName(parentName);
			Table parent = findTable(parentName);
			if (parent != null) {
				table.setParentPartitionTable(parent);
			}
		} else if (allChildPartitionTables != null
				&& (allChildPartitionTables.contains(table.getName()) || allChildPartitionTables.contains(qualifiedName))) {
			table.setChildPartitionTable(true);
		}

		if (partitionTableMap != null && partitionTableMap.containsValue(qualifiedName)) {
			for (int i = 0; i < getTables().size(); i++) {
				Table child = getTables().get(i);
				if (child.isChildPartitionTable() && child.getParentPartitionTable() == null
						&& table.getName().equals(child.getParentPartitionTableName())) {
					child.setParentPartitionTable(table);
				}
			}
		}
	}

	/**
	 * @return the table of that name that the schema holds, null when there is none
	 */
	private Table findTable(String tableName) {
		for (int i = 0; i < getTables().size(); i++) {
			if (getTables().get(i).getName().equals(tableName)) {
				return getTables().get(i);
			}
		}
		return null;
	}
}
