/*
 * Keeps, for each object-type label, every database object reported during a migration together
 * with whether it succeeded, then reports counts and the objects that failed. The alertNew*
 * methods register an object under a label with status FALSE, alertSuccess* sets it TRUE, and
 * alertFail* sets it back to FALSE; each typed wrapper only picks the label. All of them share one
 * map, and objects are matched by equals within a label's list. Register an object before
 * reporting success or failure for it, because alertSuccess and alertFail ignore objects they
 * cannot find. The map and add methods are synchronized; the readers are not.
 */
package com.drararix;

import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.ConstraintList;
import com.drararix.schema.metadata.DBLink;
import com.drararix.schema.metadata.DBObject;
import com.drararix.schema.metadata.DataType;
import com.drararix.schema.metadata.Domain;
import com.drararix.schema.metadata.DomainList;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.FunctionList;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Group;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.IndexList;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.ObjectTypeList;
import com.drararix.schema.metadata.PackageList;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.ProcedureList;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Rule;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.SequenceList;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.SynonymList;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.TableList;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.TriggerList;
import com.drararix.schema.metadata.User;
import com.drararix.schema.metadata.View;
import com.drararix.schema.metadata.ViewList;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MigrationSummary {

	/**
	 * These labels are both the map keys and the text printed in the summary, so changing a value
	 * changes the report wording and its plural form. The alertNew*, alertSuccess* and getFailed*
	 * methods must use the same constant for the lookups to match.
	 */
	public static final String TYPE_TABLE = "Table";
	public static final String TYPE_TRIGGER = "Trigger";
	public static final String TYPE_VIEW = "View";
	public static final String TYPE_SEQUENCE = "Sequence";
	public static final String TYPE_PROCEDURE = "Procedure";
	public static final String TYPE_FUNCTION = "Function";
	public static final String TYPE_CONSTRAINT = "Constraint";
	public static final String TYPE_INDEX = "Index";
	public static final String TYPE_SYNONYM = "Synonym";
	public static final String TYPE_PACKAGE = "Package";
	public static final String TYPE_DBLINK = "DBLink";
	public static final String TYPE_USER = "User";
	public static final String TYPE_ROLE = "Role";
	public static final String TYPE_RULE = "Rule";
	public static final String TYPE_GROUP = "Group";
    public static final String TYPE_DOMAIN = "Domain";
	public static final String TYPE_GRANT = "Grant";
	public static final String TYPE_OBJECTTYPE = "Object Type";
	public static final String TYPE_DATATYPE = "DataType";
	/**
	 * Global temporary tables are not migrated; they are listed under this label so the summary
	 * shows them as skipped.
	 */
	public static final String TYPE_GLOBAL_TEMP_TABLE = "Skipped Global Temporary Table";

	/**
	 * LinkedHashMap keeps labels in the order each was first reported, which is the order
	 * getSummary and formatFailedObjects print them. Because alertNewObject is the only code that
	 * adds entries and checks first, each list holds at most one entry per equal DBObject.
	 */
	private LinkedHashMap<String, ArrayList<MigrationObject>> objList = new LinkedHashMap<String, ArrayList<MigrationObject>>();

	/**
	 * Creates a label's list on first use. A new entry starts with MigrationObject's default
	 * status FALSE, so an object that is never confirmed counts as failed. Reporting an object
	 * that is already in the list adds nothing and marks the existing entry FALSE instead. For
	 * example, a table that is registered, marked successful, then registered again is counted as
	 * failed.
	 */
	public synchronized void alertNewObject(String type, DBObject obj) {
		ArrayList<MigrationObject> listValues = null;
		if (objList.containsKey(type)) {
			listValues = objList.get(type);
		} else {
			listValues = new ArrayList<MigrationObject>();
			objList.put(type, listValues);
		}

		if (indexOfObject(listValues, obj) == -1) {
			listValues.add(new MigrationObject(obj));
		} else {
			alertFail(type, obj);
		}
	}

	public void alertNewTable(Table table) {
		alertNewObject(TYPE_TABLE, table);
	}

	/**
	 * Global temporary tables get their own label, so they appear on their own summary line and
	 * are kept apart from regular table counts. They still add to the total and, while FALSE, to
	 * the failed count and failed-object list.
	 */
	public void alertNewGlobalTempTable(Table table) {
		alertNewObject(TYPE_GLOBAL_TEMP_TABLE, table);
	}

	public void alertNewTrigger(Trigger trigger) {
		alertNewObject(TYPE_TRIGGER, trigger);
	}

	public void alertNewView(View view) {
		alertNewObject(TYPE_VIEW, view);
	}

	public void alertNewSequence(Sequence seq) {
		alertNewObject(TYPE_SEQUENCE, seq);
	}

	public void alertNewProcedure(Procedure procedure) {
		alertNewObject(TYPE_PROCEDURE, procedure);
	}

	public void alertNewFunction(Function func) {
		alertNewObject(TYPE_FUNCTION, func);
	}

	public void alertNewConstraint(Constraint constraint) {
		alertNewObject(TYPE_CONSTRAINT, constraint);
	}

	public void alertNewIndex(Index index) {
		alertNewObject(TYPE_INDEX, index);
	}

	public void alertNewSynonym(Synonym syn) {
		alertNewObject(TYPE_SYNONYM, syn);
	}

	public void alertNewPackage(
			com.drararix.schema.metadata.Package pkg) {
		alertNewObject(TYPE_PACKAGE, pkg);
	}

	public void alertNewDBLinks(DBLink link) {
		alertNewObject(TYPE_DBLINK, link);
	}

	public void alertNewUser(User user) {
		alertNewObject(TYPE_USER, user);
	}

	public void alertNewRole(Role role) {
		alertNewObject(TYPE_ROLE, role);
	}

	public void alertNewGrant(Grant grant) {
		alertNewObject(TYPE_GRANT, grant);
	}

	public void alertNewObjectType(ObjectType objectType) {
		alertNewObject(TYPE_OBJECTTYPE, objectType);
	}
	
	public void alertNewRule(Rule rule) {
		alertNewObject(TYPE_RULE, rule);
	}

	public void alertNewGroup(Group group) {
		alertNewObject(TYPE_GROUP, group);
	}

	public void alertNewDomain(Domain domain) {
		alertNewObject(TYPE_DOMAIN, domain);
	}

	public void alertNewType(DataType type) {
		alertNewObject(TYPE_DATATYPE, type);
	}
	
	/**
	 * Has no effect when the label was never used or the object was not registered under it. Only
	 * the first entry equal to obj is updated.
	 */
	public synchronized void alertSuccess(String type, DBObject obj) {
		if (objList.containsKey(type)) {
			ArrayList<MigrationObject> listValues = objList.get(type);
			int index = indexOfObject(listValues, obj);
			if (index >=0) {
				listValues.get(index).setStatus(Boolean.TRUE);
			}			
		}
	}

	public void alertSuccessTable(Table table) {
		alertSuccess(TYPE_TABLE, table);
	}

	public void alertSuccessTrigger(Trigger trigger) {
		alertSuccess(TYPE_TRIGGER, trigger);
	}

	public void alertSuccessView(View view) {
		alertSuccess(TYPE_VIEW, view);
	}

	public void alertSuccessSequence(Sequence seq) {
		alertSuccess(TYPE_SEQUENCE, seq);
	}

	public void alertSuccessProcedure(Procedure proc) {
		alertSuccess(TYPE_PROCEDURE, proc);
	}

	public void alertSuccessFunction(Function func) {
		alertSuccess(TYPE_FUNCTION, func);
	}

	public void alertSuccessConstraint(Constraint constraint) {
		alertSuccess(TYPE_CONSTRAINT, constraint);
	}

	public void alertSuccessIndex(Index index) {
		alertSuccess(TYPE_INDEX, index);
	}

	public void alertSuccessSynonym(Synonym syn) {
		alertSuccess(TYPE_SYNONYM, syn);
	}

	public void alertSuccessPackage(
			com.drararix.schema.metadata.Package pkg) {
		alertSuccess(TYPE_PACKAGE, pkg);
	}

	public void alertSuccessDBLink(DBLink link) {
		alertSuccess(TYPE_DBLINK, link);
	}

	public void alertSuccessUser(User user) {
		alertSuccess(TYPE_USER, user);
	}

	public void alertSuccessRole(Role role) {
		alertSuccess(TYPE_ROLE, role);
	}

	public void alertSuccessGrant(Grant grant) {
		alertSuccess(TYPE_GRANT, grant);
	}

	public void alertSuccessObjectType(ObjectType objectType) {
		alertSuccess(TYPE_OBJECTTYPE, objectType);
	}

	public void alertSuccessRule(Rule rule) {
		alertSuccess(TYPE_RULE, rule);
	}

	public void alertSuccessGroup(Group group) {
		alertSuccess(TYPE_GROUP, group);
	}

	public void alertSuccessDomain(Domain domain) {
		alertSuccess(TYPE_DOMAIN, domain);
	}

	public void alertSuccessType(DataType type) {
		alertSuccess(TYPE_DATATYPE, type);
	}

	/**
	 * Uses the same lookup as alertSuccess and likewise ignores unregistered objects.
	 * alertNewObject also calls this method for duplicate reports; the lock is reentrant, so
	 * calling it from there is allowed.
	 */
	public synchronized void alertFail(String type, DBObject obj) {
		if (objList.containsKey(type)) {
			ArrayList<MigrationObject> listValues = objList.get(type);
			int index = indexOfObject(listValues, obj);
			if (index >=0) {
				listValues.get(index).setStatus(Boolean.FALSE);
			}			
		}
	}
	
	public void alertFailTable(Table table) {
		alertFail(TYPE_TABLE, table);
	}

	public void alertFailPackage(com.drararix.schema.metadata.Package pkg) {
		alertFail(TYPE_PACKAGE, pkg);
	}

	/**
	 * Marks a global temporary table as not migrated: it stays out of the successful count.
	 */
	public void alertSkipGlobalTempTable(Table table) {
		// Only changes anything if alertNewGlobalTempTable registered the table first. The entry
		// then stays FALSE.
		alertFail(TYPE_GLOBAL_TEMP_TABLE, table);
	}
	
	/**
	 * Linear scan calling equals on each stored object; returns the first matching position or -1.
	 * Each alert therefore costs time proportional to the list length.
	 */
	private int indexOfObject(ArrayList<MigrationObject> list, DBObject obj) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDBObject().equals(obj)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds the report in three parts: one line per label in first-reported order, then the
	 * total, success and failure counts, then the failed-object list only when there is at least
	 * one failure. The fixed words come from ResourceHandler keys.
	 */
	public String getSummary() {
		String newLine = System.getProperty("line.separator");

		String summary = "";

		String key;
		ArrayList<MigrationObject> listValues = null;
		String[] keys = objList.keySet().toArray(new String[0]);
		
		for (int i = 0; i < keys.length; i++) {
			key = keys[i];
			listValues = objList.get(key);
			
			// Pluralises by appending "s", or "es" for the Index label. For example, 4 indexes
			// with 2 successes give "Indexes: 2 " + the localized out-of text + " 4", and "Object
			// Type" becomes "Object Types".
			summary += key	+ (key.equalsIgnoreCase(TYPE_INDEX) ? "es: " : "s: ") 
							+ getSuccessfulCount(listValues) + " "
							+ ResourceHandler.getValue("INFO_MIGRATION_SUMMARY_OUT_OF", null) + " "
							+ getTotalCount(listValues)	+ newLine;
		}
		summary = summary + newLine;
		summary = summary + ResourceHandler.getValue("INFO_MIGRATION_SUMMARY_TOTAL_OBJ", null) + ": " + getTotalCount() + newLine;
		summary = summary + ResourceHandler.getValue("INFO_MIGRATION_SUMMARY_SUCCESS_COUNT", null) + ": " + getSuccessfulCount() + newLine;
		summary = summary + ResourceHandler.getValue("INFO_MIGRATION_SUMMARY_FAIL_COUNT", null) + ": " + getFailedCount() + newLine;
		String failedObjs = formatFailedObjects();

		// formatFailedObjects returns an empty string when nothing failed, so the header and
		// separator are skipped in that case.
		if (failedObjs.trim().length() > 0) {
			summary = summary + newLine;
			summary = summary + ResourceHandler.getValue("INFO_MIGRATION_SUMMARY_FAIL_OBJ_LIST", null) + newLine;
			summary = summary + "======================" + newLine;
			summary = summary + failedObjs;
		}
		return summary;
	}

	private int getTotalCount(ArrayList<MigrationObject> objects) {
		return objects.size();
	}

	/**
	 * Sums list sizes across all labels, including skipped global temporary tables.
	 */
	public int getTotalCount() {
		int count = 0;
		
		Object[] keys = objList.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			count += getTotalCount(objList.get(keys[i]));
		}
		return count;
	}

	private int getSuccessfulCount(ArrayList<MigrationObject> objects) {
		int success = 0;
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).getStatus().equals(Boolean.TRUE)) {
				success++;
			}
		}
		return success;
	}
	
	/**
	 * Entries in this class are only ever TRUE or FALSE, so this count plus getFailedCount()
	 * always equals getTotalCount().
	 */
	public int getSuccessfulCount() {
		int count = 0;
		
		Object[] keys = objList.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			count += getSuccessfulCount(objList.get(keys[i]));
		}
		return count;
	}

	private int getFailedCount(ArrayList<MigrationObject> objects) {
		int failures = 0;
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).getStatus().equals(Boolean.FALSE)) {
				failures++;
			}
		}
		return failures;
	}
	
	public int getFailedCount() {
		int count = 0;
		
		Object[] keys = objList.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			count += getFailedCount(objList.get(keys[i]));
		}
		return count;
	}

	/**
	 * Counts failures across every label. A null schema matches only objects whose schema is null;
	 * otherwise the object's schema must equal the argument. For example, getFailedCount(null)
	 * ignores a failed object whose schema is "HR".
	 */
	public int getFailedCount(String schema) {
		int count = 0;

		Object[] keys = objList.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
            ArrayList<MigrationObject> objects = objList.get(keys[i]);
			for (int j = 0; j < objects.size(); j++) {
				if (objects.get(j).getStatus().equals(Boolean.FALSE)) {
					if ((schema == null && objects.get(j).getDBObject().getSchema() == null)
							|| (objects.get(j).getDBObject().getSchema() != null && objects.get(j).getDBObject().getSchema().equals(schema))) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * For each label with at least one failure, writes a heading using the same plural rule as
	 * getSummary, then a dashed rule. Full names are numbered from 1 again for each label, and a
	 * blank line follows each group.
	 */
	private String formatFailedObjects() {
		String newLine = System.getProperty("line.separator");
		String text = "";

		String[] keys = objList.keySet().toArray(new String[0]);
		for (int i = 0; i < keys.length; i++) {
			ArrayList<MigrationObject> list = objList.get(keys[i]);
			if (getFailedCount(list) != 0) {
				text = text
						+ keys[i] + (keys[i].equalsIgnoreCase(TYPE_INDEX) ? "es" : "s") + newLine + "--------------------" + newLine;

				int count = 1;
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getStatus().equals(Boolean.FALSE)) {
						text = text + (count++) + ". " + list.get(j).getFullName() + newLine;
					}
				}
				text = text + newLine;
			}
		}
		return text;
	}

	/**
	 * Returns a new list of the failed objects under one label, in registration order, using the
	 * same schema matching as getFailedCount(String). An unknown label gives an empty list rather
	 * than null.
	 */
	public ArrayList<DBObject> getFailedDBObjects(String schema, String objtype) {
        ArrayList<DBObject> list = new ArrayList<DBObject>();
		ArrayList<MigrationObject> typeList = objList.get(objtype);
		if (typeList != null) {
            for (int i = 0; i < typeList.size(); i++) {
				if (typeList.get(i).getStatus().equals(Boolean.FALSE)) {
					if ((schema == null && typeList.get(i).getDBObject().getSchema() == null)
							|| (typeList.get(i).getDBObject().getSchema() != null && typeList.get(i).getDBObject().getSchema().equals(schema))) {
						list.add(typeList.get(i).getDBObject());
					}
				}
            }
        }

		return list;
	}

    /**
     * The typed getFailed* wrappers pass the generic list to the typed list constructors. They
     * rely on every object under the label being of that type, which holds when objects are
     * registered through the matching alertNew* method rather than alertNewObject.
     */
    public ConstraintList getFailedConstraints(String schema) {
        return new ConstraintList(getFailedDBObjects(schema, TYPE_CONSTRAINT));
    }

    public FunctionList getFailedFunctions(String schema) {
        return new FunctionList(getFailedDBObjects(schema, TYPE_FUNCTION));
    }

    public IndexList getFailedIndexes(String schema) {
        return new IndexList(getFailedDBObjects(schema, TYPE_INDEX));
    }

    public PackageList getFailedPackages(String schema) {
        return new PackageList(getFailedDBObjects(schema, TYPE_PACKAGE));
    }

    public ProcedureList getFailedProcedures(String schema) {
        return new ProcedureList(getFailedDBObjects(schema, TYPE_PROCEDURE));
    }

    public SynonymList getFailedSynonyms(String schema) {
        return new SynonymList(getFailedDBObjects(schema, TYPE_SYNONYM));
    }

    public SequenceList getFailedSequences(String schema) {
        return new SequenceList(getFailedDBObjects(schema, TYPE_SEQUENCE));
    }

    public TableList getFailedTables(String schema) {
        return new TableList(getFailedDBObjects(schema, TYPE_TABLE));
    }

    public TriggerList getFailedTriggers(String schema) {
        return new TriggerList(getFailedDBObjects(schema, TYPE_TRIGGER));
    }

    public ViewList getFailedViews(String schema) {
        return new ViewList(getFailedDBObjects(schema, TYPE_VIEW));
    }

	public ObjectTypeList getFailedObjectTypes(String schema) {
		return new ObjectTypeList(getFailedDBObjects(schema, TYPE_OBJECTTYPE));
	}

	public DomainList getFailedDomains(String schema) {
		return new DomainList(getFailedDBObjects(schema, TYPE_DOMAIN));
	}

	/**
	 * Returns false both for failed objects and for objects never registered under the label, so
	 * callers cannot tell those cases apart. The stored Boolean is unboxed on return.
	 */
	public boolean hasSuccessStatus(String type, DBObject obj) {
		if (objList.containsKey(type)) {
			ArrayList<MigrationObject> listValues = objList.get(type);
			int index = indexOfObject(listValues, obj);
			if (index >=0) {
				return listValues.get(index).getStatus();
			}
		}
		return false;
	}

    /**
     * Drops every label and entry, so later reports start empty and label order is set again by
     * the next registrations. This method is not synchronized, unlike the alert methods.
     */
    public void resetList() {
        objList.clear();
    }

}
