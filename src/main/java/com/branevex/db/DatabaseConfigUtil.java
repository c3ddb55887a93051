package com.branevex.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Run as a standalone Java program to rewrite ormlite_config.txt after any model annotation
 * changes.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

	/**
	 * Writes the ORMLite table configuration file "ormlite_config.txt".
	 * 
	 * @param args
	 *            The program arguments.
	 * @throws IOException
	 *             If we have problem reading or writing the files.
	 * @throws SQLException
	 *             If we get a SQL exception during the process of writing the configuration.
	 */
	public static void main(String[] args) throws IOException, SQLException {
		writeConfigFile("ormlite_config.txt");
	}
}
