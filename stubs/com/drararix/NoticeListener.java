/*
 * Stand-in for the notice-listener callback interface of the PostgreSQL-family JDBC driver that
 * the enterprisedb server type ships with. That driver cannot be had here, and org.postgresql has
 * no such interface. dbhandler/enterprisedb/Data builds one as a lambda and attaches it by
 * reflection through the driver statement's addNoticeListener(NoticeListener); the PostgreSQL
 * driver has no such method, so the attach fails, is logged, and the copy runs without progress
 * lines.
 */
package com.drararix;

import java.sql.SQLWarning;

/**
 * Receives the server notices (progress and INFO messages) raised while a statement runs.
 */
@FunctionalInterface
public interface NoticeListener {

	/**
	 * Called once for each notice the server sends.
	 *
	 * @param notice the notice, with its message and error code
	 */
	void noticeReceived(SQLWarning notice);
}
