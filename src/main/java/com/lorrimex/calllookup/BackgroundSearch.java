/*
 * Runs a SQL query off the event thread and loads its rows into a Swing table. The constructor
 * switches the frame to a wait cursor. doInBackground runs the query through SQliteDB and turns
 * the ResultSet into a table model. done then installs that model, sets fixed column widths and
 * writes the row count to the label, resetting the cursor whether or not the search succeeded.
 */
package com.lorrimex.calllookup;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

	public class BackgroundSearch extends SwingWorker<JTable, Object>
	{

		private String sql;
		private ResultSet res;
		private DefaultTableModel model;
		private final JFrame frame;
		private JTable mytable;
		private JLabel mylabel = new JLabel(" ");
		/**
		 * Column i gets colWidths[i] pixels, so the results need at most 18 columns.
		 */
		private int[] colWidths = new int[] { 68, 204, 91, 48, 121, 214, 55, 93, 43, 65, 99, 88, 50, 79, 79, 89, 79, 100 };

		public BackgroundSearch(JTable table, String strSQL, JLabel label, JFrame frame)
		{
			frame.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
			this.mytable = table;
			this.mylabel = label;
			this.sql = strSQL;
			this.frame = frame;
		}

		@Override
		protected JTable doInBackground() throws Exception
		{
			this.res = doTheSearch(sql);
			// The rows are read here; done() shows them, as the table and label belong to the event thread.
			this.model = DBUtils.resultSetToTableModel(this.res);
			return this.mytable;
		}

		public ResultSet doTheSearch(String SQL) throws SQLException
		{
			return SQliteDB.executyQuery(SQL);
		}
		

		
		private void autoAdjustColumnSizes(JTable table, int padding)
	    {
	        TableColumn column = null;
	        // With auto-resize off, the table keeps these widths instead of stretching its columns
	        // to fit the viewport.
	        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	        for (int col = 0; col < table.getColumnCount(); col++)
	        {
	        	column = table.getColumnModel().getColumn(col);
	    		column.setPreferredWidth(this.colWidths[col]);
	        }	                    
	    }

		@Override
		protected void done()
		{
			try
			{
				get();
				this.mytable.setModel(this.model);
				autoAdjustColumnSizes(this.mytable, 5);
				this.mylabel.setText(Integer.toString(mytable.getRowCount()) + " records");
			}
			catch( InterruptedException ex )
			{
				ExceptionHandler.printStackTrace( ex.getMessage(), ex.getStackTrace() );
			}
			catch( ExecutionException ex )
			{
				ExceptionHandler.printStackTrace( ex.getMessage(), ex.getStackTrace() );
			}
			finally
			{
				this.frame.setCursor( Cursor.getDefaultCursor() );
			}
		}

	}
