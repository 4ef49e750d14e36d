/*
 * Holds one part for a multipart upload: a field name, file name, content type and source. The
 * file stream is opened at construction and only returned by the getters.
 */
package com.sn.shome.lib.utils.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * client-upload
 * 
 */
public class UploadFile 
{
	private String name;
	private String fileName;
	/**
	 * Kept unless a non-null content type is passed in.
	 */
	private String contentType = "application/octet-stream";
	private InputStream stream;
	private byte[] data;
	private File file;

	public UploadFile(String name, File file, String fileName, String contentType) 
	{
		this.name = name;
		this.fileName = fileName;
		this.file = file;

		// A missing file only prints the stack trace, so getInputStream then returns null and
		// callers must check it.
		try 
		{
			this.stream = new FileInputStream(file);
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}

		// A null argument keeps the "application/octet-stream" default.
		if (contentType != null) 
		{
			this.contentType = contentType;
		}
	}

	/**
	 * get file
	 */
	public File getFile() 
	{
		return file;
	}

	/**
	 * get InputStream
	 */
	public InputStream getInputStream() 
	{
		return stream;
	}

	/**
	 * get data
	 */
	public byte[] getData() 
	{
		return data;
	}

	/**
	 * get name
	 */
	public String getName() 
	{
		return this.name;
	}

	/**
	 * get file's name
	 */
	public String getFileName() 
	{
		return this.fileName;
	}

	/**
	 * get content-type
	 */
	public String getContentType() 
	{
		return this.contentType;
	}
}
