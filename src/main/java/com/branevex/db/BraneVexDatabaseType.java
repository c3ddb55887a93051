/*
 * Extends the ORMLite SQLite Android database type so that string and long-string columns defined
 * at table creation get COLLATE NOCASE, making comparisons and sorting on them ignore ASCII case.
 */
package com.branevex.db;

import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.field.FieldType;

public class BraneVexDatabaseType extends SqliteAndroidDatabaseType {
	
	@Override
	protected void appendStringType(StringBuilder sb, FieldType fieldType, int fieldWidth) {
		super.appendStringType(sb, fieldType, fieldWidth);
		sb.append(" COLLATE NOCASE");
	}
	
	@Override
	protected void appendLongStringType(StringBuilder sb, FieldType fieldType, int fieldWidth) {
		super.appendLongStringType(sb, fieldType, fieldWidth);
		sb.append(" COLLATE NOCASE");
	}

}
