package exporter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Basic class for CSV writer
 *
 */
public class CSVwriter {
	private final String CRLF = "\r\n";
	private String delimiter = ";";
	private String csv;
	private Integer csv_col;
	private FileWriter writer = null;
	public String fileName = "";
	private final List<String> csv_line = new ArrayList<>();

	/**
	 * Writes what is still buffered and closes the file. If no line was written yet, the file is
	 * opened here first.
	 */
	public void close() {
		try {
			if (writer == null) {
				writer = new FileWriter(fileName);
			}
			writer.append(csv);
			writer.flush();
			writer.close();
		} catch (IOException ex) {
			Logger.getLogger(CSVwriter.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * create header column
	 */
	public void setHead() {
		// The number of header items becomes the column count for all later rows. The header is
		// written right away, and the item list is cleared so the first data row starts empty.
		csv = "";
		csv_col = csv_line.size();
		insertList(csv_line);
		csv_line.clear();
	}

	/**
	 * Add item, continuous
	 * 
	 * @param item
	 *            String
	 */
	public void addItem(String item) {
		csv_line.add(item);
	}

	/**
	 * create new line
	 */
	public void newLine() {
		csv_line.clear();
		for (int i = 0; i < csv_col.intValue(); i++)
			csv_line.add("");
	}

	/**
	 * write line to file
	 */
	public void writeLine() {
		insertList(csv_line);
	}

	/**
	 * add item to position
	 * 
	 * @param item
	 *            String
	 * @param pos
	 *            Position
	 */
	public void setItemPos(String item, int pos) {
		// pos must be below the header column count, since newLine creates only that many slots
		// and List.set does not grow the list.
		csv_line.set(pos, item);
	}

	/**
	 * set delimiter
	 * 
	 * @param delimiter
	 *            String
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Convert List to csv-line
	 * 
	 * @param line
	 *            line
	 */
	private void insertList(List<String> line) {
		// Insert Line with delimiter and CRLF
		for (int i = 0; i < line.size(); i++) {
			String field = line.get(i);
			// A field holding the delimiter, a quote or a line break is quoted, with inner quotes
			// doubled: a"b becomes "a""b". Every field, the last one included, is followed by the
			// delimiter.
			if (field.contains(delimiter) || field.contains("\"") || field.contains("\n") || field.contains("\r"))
				field = "\"" + field.replace("\"", "\"\"") + "\"";
			csv = csv.concat(field);
			csv = csv.concat(delimiter);
		}
		csv = csv.concat(CRLF);
		try {
			if (writer == null) {
				// The file is opened on the first written line, and FileWriter replaces any
				// existing content.
				writer = new FileWriter(fileName);
			}
			writer.append(csv);
			csv = "";
		} catch (IOException ex) {
			Logger.getLogger(CSVwriter.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
