package com.lorrimex.calllookup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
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
     * thrown as an UncheckedIOException, as are the errors of the writes and of close, so an
     * export that fails stops there.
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
			throw new UncheckedIOException(e);
		} catch (UnsupportedEncodingException e) {
			throw new UncheckedIOException(e);
		}
    }

    public void writeHeader(String[] header) {
    	try {
    		doWriteData(header);
    	}
    	catch (IOException e) {
    		throw new UncheckedIOException(e);
    	}
    }
    
    public void writeData(String[] data) {
    	try {
    		doWriteData(data);
    	}
    	catch (IOException e) {
    		throw new UncheckedIOException(e);
    	}
    }

    /**
     * Call once after the last row; closing the stream flushes buffered output to the file.
     */
    public void close() {
        try {
			writer.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
    }
    
    /**
     * For example, {"A","B"} becomes "A","B" plus a newline. An empty array writes nothing, not
     * even a line break, a null element is written as null, and a double quote in a value is
     * doubled: say "hi" becomes "say ""hi""".
     */
    private void doWriteData(String[] values) throws IOException {

        if (values.length > 0) {

            // each value is wrapped in double quotes, separated by commas
            String value = "\"" + String.valueOf(values[0]).replace("\"", "\"\"") + "\"";
            for (int i = 1; i < values.length; i++) {
                // store value
                value += ",\"" + String.valueOf(values[i]).replace("\"", "\"\"") + "\"";
            }

            // write
            writer.write(value);
            // new line
            writer.write(newline);
        }
    }
    
}
