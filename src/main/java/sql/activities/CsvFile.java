package sql.activities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Read CSV data, get the field names and the row data.
 */

public class CsvFile {
	private String separator;
	/**
	 * Holds one entry per readLine call, including the final null that marks end of file, so a
	 * file of three lines gives four entries and an empty file gives one null entry.
	 */
	private ArrayList<String> rows;

	/**
	 * Construct a CsvFile object
	 * 
	 * @param fileName
	 *            The input file name.
	 */

	public CsvFile(String fileName) {
		this.separator = ",";
		this.rows = new ArrayList<String>();
		this.load(fileName);
	}

	/**
	 * Returns a comma when the given text is not empty, otherwise an empty string.
	 */
	private static String commaIfNotEmpty(String text) {
		return text != null && text.length() != 0 ? "," : "";
	}

	/**
	 * Read CSV data from the input file.
	 * 
	 * @param fileName
	 *            the input file name
	 */

	public void load(String fileName) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fileName);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);
				String line = null;

				// The line is added before the null test, so the end-of-file null is stored as the
				// last entry; toJson stops before it.
				while (true) {
					try {
						line = br.readLine();
						rows.add(line);
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (line == null) {
						break;
					}
				}
				br.close();

			} catch (IOException e) {
				e.printStackTrace();
			} 
	}

	/**
	 * Returns the position just past the target-th separator on the line, or 0 when the line has
	 * fewer separators, which getField reads as "no such separator". For "a,bb,c", target 1 gives
	 * 2 and target 2 gives 5; target 0 never matches and gives 0.
	 */
	private int indexOfField(int row, int target) {
		if (this.rows == null) {
			return 0;
		}

		String line = this.rows.get(row);
		int len = line.length();
		int delimLen = this.separator.length();
		int count = 0;

		for (int i = 0; i < len; i++) {
			// The window is as long as the separator, one character for ",".
			String s = line.substring(i, i + delimLen);
			if (this.separator.equals(s)) {
				count++;
				if (count == target) {
					return i + delimLen;
				}
			}
		}
		return 0;
	}

	/**
	 * Get the fields of the header.
	 * 
	 * @param index
	 *            The field index.
	 * 
	 */

	public String getHeader(int index) {
		return getField(0, index);
	}

	/**
	 * Get the field count in the CSV data.
	 * 
	 */

	public int getColumnCount() {
		// Counts separators in the header, which is one less than its fields: "a,b,c" gives 2.
		return countColumns(0);
	}

	/**
	 * Get the fields count of a row.
	 * 
	 */

	public int countColumns(int row) {
		int count = 0;
		// A file that could not be read, or an empty one, has no header line and so no columns.
		if (this.rows != null && row < this.rows.size() && this.rows.get(row) != null) {
			String line = this.rows.get(row);
			int len = line.length();
			int delimLen = this.separator.length();

			for (int i = 0; i < len; i++) {
				String s = line.substring(i, i + delimLen);
				if (this.separator.equals(s)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Get the row count in the CSV data.
	 * 
	 */

	public int getRowCount() {
		// Includes the trailing null entry from load, so after a normal read it is one more than
		// the lines in the file.
		return this.rows.size();
	}

	/**
	 * Get the field at the given row and column index.
	 * 
	 * @param row
	 *            The row index.
	 * @param index
	 *            The field index in a row.
	 * 
	 */

	public String getField(int row, int index) {
		// Cuts from just past the index-th separator to just before the next one. When there is no
		// next one, indexOfField returns 0, the end becomes -1, and the field runs to the end of
		// the line. For "a,bb,c": index 0 gives "a", index 1 gives substring(2, 4) = "bb", index 2
		// gives substring(5, 6) = "c".
		String result = "";
		int start = 0;
		int delimLen = this.separator.length();
		if (this.rows != null) {
			int len;
			// Index 0 starts at 0 because no separator comes before the first field.
			if (index != 0) {
				start = indexOfField(row, index);
			}
			len = indexOfField(row, index + 1) - delimLen;
			String line = this.rows.get(row);
			if (len < start) {
				len = line.length();
			}
			result = line.substring(start, len);
		}
		return result;
	}
	
	public String toJson()
	{
		int columnCount = getColumnCount();
        int rowsCount = getRowCount();
        
        String json="";
                
        // Starts at 1 to skip the header line and stops before the last entry, the null left by
        // load.
        for (int j=1; j < rowsCount - 1; j++)
        {
        	String rowData ="";
        	// The <= is needed because getColumnCount is one less than the field count; for a
        	// three-field header i runs 0, 1, 2.
        	for (int i=0; i <= columnCount; i++)
        	{
        		rowData += commaIfNotEmpty(rowData) + JSONObject.quote(getHeader(i).replace(",", "")) + ":" +
        	            JSONObject.quote(getField(j,i).replace(",", ""));
        	}
        	
        	Log.i("pos", String.valueOf(j));
        	
        	json +=commaIfNotEmpty(json) + "{" + rowData + "}";
        }

        // For a header "a,b" and one line "1,2", rows holds three entries, j takes only 1, and the
        // result is {"values":[{"a":"1","b":"2"}]}.
        return "{\"values\":[" + json + "]}";
	}
}
