/*
 * Writes generated DDL into SQL script files, one file per object-type group plus a master file,
 * under a directory given as a path and named after a schema. A single shared instance comes from
 * getInstance; callers then ask getFileWriter or getMasterFileWriter for a lazily opened,
 * auto-flushing UTF-8 writer, and each writer stays open until closeWriters. On first open, most
 * per-type files begin with a search_path statement built by getSearchPathString from the running
 * MigrationToolkit's target settings. getFileName builds every file name in one reused buffer.
 */
package com.drararix.common;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConstants.ObjectTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class DDLScriptFileFactory {

	private final String path;
	private final String schemaName;
	/**
	 * The one shared instance; getInstance replaces it whenever the requested path or schema
	 * differs.
	 */
	private static DDLScriptFileFactory filefactory;
	/**
	 * Each writer field is null until its group is first requested and again after closeWriters,
	 * so null means "open on next request".
	 */
	private PrintWriter tableWriter = null;
	private PrintWriter procedureWriter = null;
	private PrintWriter functionWriter = null;
	private PrintWriter packageWriter = null;
	private PrintWriter sequenceWriter = null;
	private PrintWriter synonymWriter = null;
	private PrintWriter triggerWriter = null;
	private PrintWriter schemaWriter = null;
	private PrintWriter viewWriter = null;
	private PrintWriter dbLinkWriter = null;
	private PrintWriter grantWriter = null;
	private PrintWriter userWriter = null;
	private PrintWriter objectTypeWriter = null;
	private PrintWriter ruleWriter = null;
	private PrintWriter groupWriter = null;
	private PrintWriter domainWriter = null;
	private PrintWriter dataTypeWriter = null;
	private PrintWriter queueWriter = null;
	private PrintWriter masterWriter = null;
	private PrintWriter constraintWriter = null;
	private PrintWriter indexWriter = null;
	/**
	 * Reused by getFileName for every name; it is cleared at the start of each call, so only the
	 * returned String keeps a name.
	 */
	private final StringBuilder pathBuilder = new StringBuilder();

	private DDLScriptFileFactory(String path, String schemaName) {
		this.path = path;
		this.schemaName = schemaName;
	}

	/**
	 * Schema names match case-insensitively but paths must match exactly, so ("/out","hr") reuses
	 * an instance made for ("/out","HR") while ("/out/","HR") builds a new one with no open
	 * writers.
	 */
	public static DDLScriptFileFactory getInstance(String path, String schemaName) {
		if (filefactory == null || !filefactory.schemaName.equalsIgnoreCase(schemaName)
				|| !filefactory.path.equals(path)) {
			filefactory = new DDLScriptFileFactory(path, schemaName);
		}
		return filefactory;
	}

	/**
	 * Example with path "/out" and schema "HR": TABLE gives "/out/mtk_HR_<type text>_ddl.sql",
	 * USER gives "/out/mtk_<type text>_ddl.sql", and null (the master file) gives
	 * "/out/mtk_HR_ddl.sql".
	 */
	private String getFileName(ObjectTypes type) {
	    pathBuilder.delete(0, pathBuilder.length());
		pathBuilder.append(path);
		pathBuilder.append(File.separator).append("mtk");
        // user, role, grant and profile scripts are not schema specific
        if(type != ObjectTypes.USER && type != ObjectTypes.ROLE && type != ObjectTypes.GRANT && type != ObjectTypes.PROFILE) {
            pathBuilder.append("_").append(schemaName);
        }
        // A null type passes the schema check above, so the master file name keeps the schema but
        // has no type part.
        if (type != null) {
			pathBuilder.append("_");
			pathBuilder.append(type.toString());
		}
		pathBuilder.append("_ddl.sql");
		return pathBuilder.toString();
	}

	/**
	 * The master file gets no search_path line, unlike most per-type files.
	 */
	public PrintWriter getMasterFileWriter() throws IOException {
		if (masterWriter == null) {
			// FileOutputStream without an append flag truncates an existing file, so reopening
			// after closeWriters starts the master script over.
			masterWriter = new PrintWriter(new FileOutputStream(getFileName(null)), true, StandardCharsets.UTF_8);
		}
		return masterWriter;
	}

	/**
	 * Returns the cached writer for the type's group, opening it on first use; the file name comes
	 * from the type that triggers the open. Types not listed in the switch return null, and a null
	 * type throws NullPointerException in the switch.
	 */
	public PrintWriter getFileWriter(ObjectTypes type) throws IOException {
		PrintWriter writer = null;
		switch (type) {
		case TABLE:
			if (tableWriter == null) {
				// A new stream truncates any existing file, and the true flag makes every println
				// flush at once.
				tableWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				// The search_path line is written only once, when the file is opened, so every
				// later statement in this file runs against the target schema.
				tableWriter.println(getSearchPathString());
			}
			writer = tableWriter;
			break;
		case CONSTRAINT:
			if (constraintWriter == null) {
				constraintWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				constraintWriter.println(getSearchPathString());
			}
			writer = constraintWriter;
			break;
		case INDEX:
			if (indexWriter == null) {
				indexWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				indexWriter.println(getSearchPathString());
			}
			writer = indexWriter;
			break;
		case PROCEDURE:
			if (procedureWriter == null) {
				procedureWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				procedureWriter.println(getSearchPathString());
			}
			writer = procedureWriter;
			break;
		case TRIGGER:
			if (triggerWriter == null) {
				triggerWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				triggerWriter.println(getSearchPathString());
			}
			writer = triggerWriter;
			break;
		case FUNCTION:
			if (functionWriter == null) {
				functionWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				functionWriter.println(getSearchPathString());
			}
			writer = functionWriter;
			break;
		case PACKAGE:
			if (packageWriter == null) {
				packageWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				packageWriter.println(getSearchPathString());
			}
			writer = packageWriter;
			break;
		case SYNONYM:
			if (synonymWriter == null) {
				synonymWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				synonymWriter.println(getSearchPathString());
			}
			writer = synonymWriter;
			break;
		case SEQUENCE:
			if (sequenceWriter == null) {
				sequenceWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				sequenceWriter.println(getSearchPathString());
			}
			writer = sequenceWriter;
			break;
		// Schema scripts get no search_path line.
		case SCHEMA:
			if (schemaWriter == null) {
				schemaWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
			}
			writer = schemaWriter;
			break;
		// Views and materialized views share one writer and one file, named after whichever of the
		// two is requested first.
		case VIEW:
		case MATERIALIZED_VIEW:
			if (viewWriter == null) {
				viewWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				viewWriter.println(getSearchPathString());
			}
			writer = viewWriter;
			break;
		case DBLINK:
			if (dbLinkWriter == null) {
				dbLinkWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				dbLinkWriter.println(getSearchPathString());
			}
			writer = dbLinkWriter;
			break;
		// Grant scripts have no schema in their name and no search_path line.
		case GRANT:
			if (grantWriter == null) {
				grantWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
			}
			writer = grantWriter;
			break;
		// Profiles, roles and users share one writer and one file, named after whichever type
		// opens it first.
		case PROFILE:
		case ROLE:
		case USER:
			if (userWriter == null) {
				userWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
			}
			writer = userWriter;
			break;
		case OBJECTTYPE:
			if (objectTypeWriter == null) {
				objectTypeWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				objectTypeWriter.println(getSearchPathString());
			}
			writer = objectTypeWriter;
			break;
		case RULE:
			if (ruleWriter == null) {
				ruleWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				ruleWriter.println(getSearchPathString());
			}
			writer = ruleWriter;
			break;
		// Group scripts keep the schema in their name but get no search_path line.
		case GROUP:
			if (groupWriter == null) {
				groupWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
			}
			writer = groupWriter;
			break;
		case DOMAIN:
			if (domainWriter == null) {
				domainWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				domainWriter.println(getSearchPathString());
			}
			writer = domainWriter;
			break;
		case DATATYPE:
			if (dataTypeWriter == null) {
				dataTypeWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				dataTypeWriter.println(getSearchPathString());
			}
			writer = dataTypeWriter;
			break;
		case QUEUE:
			if (queueWriter == null) {
				queueWriter = new PrintWriter(new FileOutputStream(getFileName(type)), true, StandardCharsets.UTF_8);
				queueWriter.println(getSearchPathString());
			}
			writer = queueWriter;
			break;
		default:
		}

		return writer;
	}

	/**
	 * Returns "" when the target database is not in the PG family, so the callers above then write
	 * an empty first line.
	 */
	public String getSearchPathString() {
		MigrationToolkit mtkInstance = MigrationToolkit.getInstance();
		if (!mtkInstance.getTargetDBType().isPGFamily())
			return "";

		// The name comes from the target metadata's schema, not from the schemaName field used in
		// file names.
		String targetSchemaName = mtkInstance.getTargetMD().getSchema().getName();
		// The name is wrapped in double quotes when Oracle-case mode is on and the name is not
		// already quoted, or when Utility judges it case-sensitive. For example, hr unquoted gives
		// SET search_path=hr; and the quoted form gives SET search_path="HR";
		if ((MigrationToolkit.isUseOraCase() && !Utility.isDoubleQuoteEnclosed(targetSchemaName)) || Utility
				.isCaseSensitive(targetSchemaName, mtkInstance.getSourceDBType(), false, ObjectTypes.TABLE))
			return "SET search_path=\"" + targetSchemaName + "\";";
		else
			return "SET search_path=" + targetSchemaName + ";";
	}

	/**
	 * Closes every open writer and resets its field to null; the instance survives, so a later
	 * request reopens (and truncates) the same file.
	 */
	public void closeWriters() {
		if (masterWriter != null) {
			masterWriter.close();
			masterWriter = null;
		}

		if (tableWriter != null) {
			tableWriter.close();
			tableWriter = null;
		}

		if (constraintWriter != null) {
			constraintWriter.close();
			constraintWriter = null;
		}

		if (indexWriter != null) {
			indexWriter.close();
			indexWriter = null;
		}

		if (triggerWriter != null) {
			triggerWriter.close();
			triggerWriter = null;
		}

		if (functionWriter != null) {
			functionWriter.close();
			functionWriter = null;
		}

		if (procedureWriter != null) {
			procedureWriter.close();
			procedureWriter = null;
		}

		if (packageWriter != null) {
			packageWriter.close();
			packageWriter = null;
		}

		if (schemaWriter != null) {
			schemaWriter.close();
			schemaWriter = null;
		}

		if (synonymWriter != null) {
			synonymWriter.close();
			synonymWriter = null;
		}

		if (sequenceWriter != null) {
			sequenceWriter.close();
			sequenceWriter = null;
		}

		if (viewWriter != null) {
			viewWriter.close();
			viewWriter = null;
		}

		if (dbLinkWriter != null) {
			dbLinkWriter.close();
			dbLinkWriter = null;
		}

		if (grantWriter != null) {
			grantWriter.close();
			grantWriter = null;
		}

		if (userWriter != null) {
			userWriter.close();
			userWriter = null;
		}

		if (objectTypeWriter != null) {
			objectTypeWriter.close();
			objectTypeWriter = null;
		}

		if (ruleWriter != null) {
			ruleWriter.close();
			ruleWriter = null;
		}

		if (groupWriter != null) {
			groupWriter.close();
			groupWriter = null;
		}

		if (domainWriter != null) {
			domainWriter.close();
			domainWriter = null;
		}

		if (dataTypeWriter != null) {
			dataTypeWriter.close();
			dataTypeWriter = null;
		}

		if (queueWriter != null) {
			queueWriter.close();
			queueWriter = null;
		}
	}

}
