package com.drararix.schema.metadata;

/**
 * Subclasses GrantList without adding or overriding any members.
 */
public class TablePrivilegesList extends GrantList {

}
