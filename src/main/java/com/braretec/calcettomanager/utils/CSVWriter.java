/*
 * Writes rows of strings to a file as separator-joined lines, ";" by default; callers write rows
 * and then call close, which flushes first.
 */
package com.braretec.calcettomanager.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CSVWriter {

	public static final int LUNGHEZZA_INIZIALE_STRINGA = 128;
	public static final String FINE_RIGA_DEFAULT = "\n";
	public static final char SEPARATORE_DEFAULT = ';';
		
	private FileWriter fileWriter;
	private char separatore;
	
	public CSVWriter(File file) throws IOException{
		this(file, SEPARATORE_DEFAULT);
	}
	
	public CSVWriter(File file, char separator) throws IOException{
		this.fileWriter = new FileWriter(file);
		this.separatore = separator;
	}
	
	/**
	 * A null row writes nothing and a null cell writes as empty: ["a",null,"c"] becomes "a;;c\n".
	 * Cells are neither quoted nor escaped, so a cell holding the separator splits into extra
	 * fields when read back.
	 */
	public void scriviRiga(String[] riga) throws IOException{
		if (riga != null){
			StringBuilder sb = new StringBuilder(LUNGHEZZA_INIZIALE_STRINGA);
			String elementoCorrente;
			for (int i = 0; i < riga.length; i++) {
				if (i != 0) {
					sb.append(separatore);
				}
				elementoCorrente = riga[i];
				if (elementoCorrente != null) {
					sb.append(elementoCorrente);
				}
			}
			sb.append(CSVWriter.FINE_RIGA_DEFAULT);
			
			fileWriter.write(sb.toString());
		}
	}
	
	public void flush() throws IOException{
		fileWriter.flush();
	}
	
	public void close() throws IOException{
		flush();
		fileWriter.close();
	}
	
}
