/*
 * Builds and caches, in public static lists, the SQLite CREATE TABLE statements for six tables and
 * their names. Both lists are filled in the same order, so index i of getTableNames names the
 * table that index i of getCreateStatements creates. Each getter rebuilds its list only when the
 * list is null or empty, so clearing a list from outside causes it to be rebuilt on the next call.
 * Every statement uses IF NOT EXISTS, so running them against a database that already has these
 * tables leaves those tables and their rows unchanged.
 */
package p.haeg.adnetwork;

import java.util.ArrayList;
import java.util.List;

public class DbSchema {
	public static List<String> createStatements;
	public static List<String> tableNames;

	public static List<String> getCreateStatements() {
		if (createStatements == null || createStatements.isEmpty()) {
			// puuid and iuuid are required. The et, rt, bt and st columns default to -1 and the
			// counter-like columns default to 0 when an insert omits them.
			String abnormalTable = "CREATE TABLE IF NOT EXISTS abnormal_table " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, puuid TEXT NOT NULL, iuuid TEXT NOT NULL, " +
					"cid TEXT, uid TEXT, adt INTEGER, adf INTEGER, adfc INTEGER, ab INTEGER, anv TEXT, clicked INTEGER DEFAULT 0, closed INTEGER DEFAULT 0, killed INTEGER DEFAULT 0, blocked INTEGER DEFAULT 0, " +
					"blocked_triggers TEXT, clicks INTEGER DEFAULT 0, duration INTEGER, dt INTEGER, " +
					"et INTEGER DEFAULT -1, rt INTEGER DEFAULT -1, bt INTEGER DEFAULT -1, st INTEGER DEFAULT -1" +
					", nads INTEGER DEFAULT 0" +
					", cts TEXT" +
					" );";
			String abnormalAggTable = "CREATE TABLE IF NOT EXISTS abnormal_agg_table " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, guuid TEXT, " +
					"cid TEXT, uid TEXT, adt INTEGER, adf INTEGER, adfc INTEGER, ads INTEGER DEFAULT 0, prev_seen INTEGER, last_seen INTEGER DEFAULT -1 );";
			String platformTable = "CREATE TABLE IF NOT EXISTS sample_table " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, adnid INTEGER, " +
					"adf INTEGER, adfp INTEGER, adfc INTEGER, sample_time INTEGER DEFAULT 0 );";
			// The two spaces before TEXT in last_synced_data are harmless to SQLite. Its default
			// is an empty string, not NULL.
			String levelPlayReqTableStmt = "CREATE TABLE IF NOT EXISTS levelplay_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_format INTEGER DEFAULT 0, total_ads INTEGER DEFAULT 0, missed_ads INTEGER DEFAULT 0, initial_time INTEGER DEFAULT 0, collection_time INTEGER DEFAULT 0, instance_name TEXT, last_synced_data  TEXT DEFAULT '' );";
			String ltvTable = "CREATE TABLE IF NOT EXISTS ltv_table (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, puuid TEXT NOT NULL, iuuid TEXT NOT NULL, padf INTEGER, cid TEXT, me INTEGER, " +
					"me_ver TEXT, an INTEGER, an_ver TEXT, " +
					"lt INTEGER, dt INTEGER DEFAULT -1, ct INTEGER DEFAULT -1, clicks INTEGER DEFAULT 0, " +
					"rev DOUBLE DEFAULT 0, pr TEXT, blocked_triggers TEXT " +
					");";
			// The only table without an _id column. Rows are identified by the composite key over
			// fr, desc, p_a_f, an_ver and an, so a second insert with the same five values
			// conflicts with the existing row.
			String uanTable = "CREATE TABLE IF NOT EXISTS uan_table ("
							  + "fr TEXT NOT NULL, "
							  + "me TEXT, "
							  + "me_ver TEXT, "
							  + "an TEXT, "
							  + "an_ver TEXT, "
							  + "desc TEXT, "
							  + "ah_sr TEXT, "
							  + "i_f INTEGER, "
							  + "i_d INTEGER, "
							  + "c_l INTEGER, "
							  + "q INTEGER DEFAULT 0, "
							  + "a_f INTEGER, "
							  + "p_a_f INTEGER, "
							  + "ts INTEGER, "
							  + "PRIMARY KEY (fr,desc,p_a_f,an_ver,an)"
							  + ");";
			// The add order here must match getTableNames so that indexes line up between the two
			// lists.
			createStatements = new ArrayList<>();
			createStatements.add(abnormalTable);
			createStatements.add(abnormalAggTable);
			createStatements.add(platformTable);
			createStatements.add(levelPlayReqTableStmt);
			createStatements.add(ltvTable);
			createStatements.add(uanTable);
		}
		return createStatements;
	}

	public static List<String> getTableNames() {
		if (tableNames == null || tableNames.isEmpty()) {
			tableNames = new ArrayList<>();
			tableNames.add("abnormal_table");
			tableNames.add("abnormal_agg_table");
			tableNames.add("sample_table");
			tableNames.add("levelplay_table");
			tableNames.add("ltv_table");
			tableNames.add("uan_table");
		}
		return tableNames;
	}
}
