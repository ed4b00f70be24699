/*
 * Reads a text file line by line and splits each line on a separator, ";" by default.
 */
package com.braretec.calcettomanager.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CSVReader {

	public static final int LUNGHEZZA_INIZIALE_STRINGA = 128;
	public static final String FINE_RIGA_DEFAULT = "\n";
	public static final String SEPARATORE_DEFAULT = ";";
		
	private BufferedReader fileReader;
	private String separatore;
	
	public CSVReader(String uriPath)throws IOException {
		this(uriPath, SEPARATORE_DEFAULT);
	}
	
	public CSVReader(String uriPath, String separator) throws IOException{
		this.fileReader = new BufferedReader(new FileReader(uriPath));
		this.separatore = separator;
	}
	
	/**
	 * The separator is a regular expression for String.split, and trailing empty fields are
	 * dropped: "a;b;;" gives ["a","b"]. The reader is closed at the end, so a second call fails
	 * with an IOException.
	 */
	public List<String[]> readAllLines() throws IOException{
		List<String[]> list = new ArrayList<String[]>();
        String strLine;
        while ((strLine = fileReader.readLine()) != null)  {
          String[] line = strLine.split(separatore);
          list.add(line);
        }
        // The whole file has been read: the reader is done.
        fileReader.close();
		
		return list;
	}
	
}
