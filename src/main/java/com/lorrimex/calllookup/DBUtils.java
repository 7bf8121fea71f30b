/*
 * Copies a JDBC result set into a Swing table model: the column names come from the metadata, then
 * each row is read in order, so the result set is used up afterwards.
 */
package com.lorrimex.calllookup;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class DBUtils
{
	/**
	 * A table model with the result's column names and every one of its rows.
	 */
	public static DefaultTableModel resultSetToTableModel(ResultSet rs) throws SQLException
	{
		ResultSetMetaData meta = rs.getMetaData();
		Vector<String> columns = new Vector<String>();
		// JDBC numbers columns from 1, so both loops run from 1 to the column count inclusive.
		for (int c = 1; c <= meta.getColumnCount(); c++)
			columns.add(meta.getColumnName(c));
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		while (rs.next())
		{
			Vector<Object> row = new Vector<Object>();
			for (int c = 1; c <= columns.size(); c++)
				row.add(rs.getObject(c));
			rows.add(row);
		}
		return new DefaultTableModel(rows, columns);
	}
}
