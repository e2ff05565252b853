package com.drararix.common;

import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.DataType;
import com.drararix.schema.metadata.Domain;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Group;
import com.drararix.schema.metadata.MaterializedView;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Rule;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;

/**
 * Base of the DDL transformers for targets outside the PostgreSQL and Oracle families. Such a
 * target takes the relational objects (tables, views, sequences, constraints, indexes), which a
 * subclass writes in the target's dialect, and drops the target schema through getDropScript.
 * Materialized views, stored code, synonyms, users, roles, grants, rules, groups, domains, types,
 * object types, profiles and queues of the source cannot be translated for it: their scripts
 * throw UnsupportedOperationException naming the object kind.
 */
public abstract class MTKGenericTransformDDL extends MTKTransformDDL
{
	public MTKGenericTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD)
	{
		super(sourceMD, targetMD);
	}

	/**
	 * Returns the script that drops the target schema.
	 */
	public abstract String getDropScript(Schema schema);

	private static UnsupportedOperationException notSupported(String objectKind)
	{
		return new UnsupportedOperationException(objectKind + " migration to this target database is not supported.");
	}

	@Override
	public String getCreateScript(MaterializedView materializedView)
	{
		throw notSupported("Materialized view");
	}

	@Override
	public String getCreateScript(ObjectType objectType)
	{
		throw notSupported("Object type");
	}

	@Override
	public String getCreateScript(Trigger trigger)
	{
		throw notSupported("Trigger");
	}

	@Override
	public String getCreateScript(Synonym syn)
	{
		throw notSupported("Synonym");
	}

	@Override
	public String getCreateScript(Procedure proc)
	{
		throw notSupported("Procedure");
	}

	@Override
	public String getCreateScript(Function func)
	{
		throw notSupported("Function");
	}

	@Override
	public String getCreateScriptPackageSpec(com.drararix.schema.metadata.Package pack)
	{
		throw notSupported("Package");
	}

	@Override
	public String getCreateScriptPackageBody(com.drararix.schema.metadata.Package pack)
	{
		throw notSupported("Package");
	}

	@Override
	public String getCreateScript(Role role)
	{
		throw notSupported("Role");
	}

	@Override
	public String getCreateScript(User user)
	{
		throw notSupported("User");
	}

	@Override
	public String getCreateScript(Grant grant)
	{
		throw notSupported("Grant");
	}

	@Override
	public String getCreateScript(Rule rule)
	{
		throw notSupported("Rule");
	}

	@Override
	public String getCreateScript(Group group)
	{
		throw notSupported("Group");
	}

	@Override
	public String getCreateScript(Domain domain)
	{
		throw notSupported("Domain");
	}

	@Override
	public String getCreateScript(DataType type)
	{
		throw notSupported("Data type");
	}

	@Override
	public String getCreateScript(Profile profile)
	{
		throw notSupported("Profile");
	}

	@Override
	public String getCreateScript(AdvancedQueue queue, boolean queueTableExist)
	{
		throw notSupported("Queue");
	}
}
