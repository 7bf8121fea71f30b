package com.lorrimex.calllookup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Writes rows of comma-separated, double-quoted values, ending each row with the platform line
 * separator.
 */
public class CSVWriter
{

    private String newline = System.getProperty("line.separator");
    private OutputStreamWriter writer = null;

    /**
     * A null encoding falls back to the JVM's file.encoding. If opening fails, the error is
     * reported and writer stays null.
     */
    public CSVWriter(File file, String encoding) {
        if (encoding == null) {
            // use default encoding
            encoding = System.getProperty("file.encoding");
        }
		try {
			// create writer
			FileOutputStream fout = new FileOutputStream(file);
			writer = new OutputStreamWriter(fout, encoding);
		} catch (FileNotFoundException e) {
			ExceptionHandler.printStackTrace( e.getMessage(), e.getStackTrace() );
		} catch (UnsupportedEncodingException e) {
			ExceptionHandler.printStackTrace( e.getMessage(), e.getStackTrace() );
		}
    }

    public void writeHeader(String[] header) {
    	try {
    		doWriteData(header);
    	}
    	catch (IOException e) {
    		ExceptionHandler.printStackTrace( e.getMessage(), e.getStackTrace() );
    	}
    }
    
    public void writeData(String[] data) {
    	try {
    		doWriteData(data);
    	}
    	catch (IOException e) {
    		ExceptionHandler.printStackTrace( e.getMessage(), e.getStackTrace() );
    	}
    }

    /**
     * Call once after the last row; closing the stream flushes buffered output to the file.
     */
    public void close() {
        try {
			writer.close();
		} catch (IOException e) {
			ExceptionHandler.printStackTrace( e.getMessage(), e.getStackTrace() );
		}
    }
    
    /**
     * For example, {"A","B"} becomes "A","B" plus a newline. An empty array writes nothing, not
     * even a line break, and a null element is written as null.
     */
    private void doWriteData(String[] values) throws IOException {

        if (values.length > 0) {

            // each value is wrapped in double quotes, separated by commas
            String value = "\"" + values[0] + "\"";
            for (int i = 1; i < values.length; i++) {
                // store value
                value += ",\"" + values[i] + "\"";
            }

            // write
            writer.write(value);
            // new line
            writer.write(newline);
        }
    }
    
}
