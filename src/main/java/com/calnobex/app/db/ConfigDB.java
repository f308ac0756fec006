/*
 * Fixed locations of the local tweet SQLite files, used as directory plus file name.
 */
package com.calnobex.app.db;

public class ConfigDB {
	public static final String LOCAL_DB_FILE_DIR = "/data/data/com.calnobex.app/db/kstwt/";
	public static final String LOCAL_SEL_DB_FILENAME = "kstarseltweet.sqlite";
	public static final String LOCAL_DB_FILENAME = "kstartweet.sqlite";
}
