/*
 * Builds a q element in the nq:privfile namespace with one file element. That element carries the
 * sender id as unid, the receiver id as dnid, a fixed resid of "2" and, when set, the object id as
 * obj. The name, path and entries list are stored and returned through accessors but do not appear
 * in the XML that a() produces. On any exception a() prints the stack trace and returns null.
 */
package com.sn.shome.lib.iq;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PrivateFileIq extends d {
	/**
	 * list<FileEntry>
	 */
	private List<FileEntry> entries = new ArrayList<FileEntry>();
	
	/**
	 * Passed to the serializer as unid with no null check, unlike objectId.
	 */
	String fromId;
	
	String toId;
	
	String objectId;
	
	String name;
	
	String path;

    @Override
    public String a() {
    	String xml = null;
        StringBuilder buf = new StringBuilder();
        StringWriter writer = new StringWriter();
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlSerializer xmlSerializer = factory.newSerializer();
        	xmlSerializer.setOutput(writer);
        	xmlSerializer.startTag(null, "q");
        	xmlSerializer.attribute(null, "xmlns", "nq:privfile");
        	
        	xmlSerializer.startTag(null, "file");
        	xmlSerializer.attribute(null, "unid", fromId);
        	xmlSerializer.attribute(null, "dnid", toId);
        	xmlSerializer.attribute(null, "resid", "2");
        	
        	// obj is the only optional attribute; a null objectId just leaves it out.
        	if (this.objectId != null) {
        		xmlSerializer.attribute(null, "obj", this.objectId);
        	}
        	
        	xmlSerializer.endTag(null,"file");
        	
        	xmlSerializer.endTag(null, "q");
        	xmlSerializer.endDocument();
        	writer.flush();
        	buf.append(writer.toString());
        	xml = buf.toString();
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (XmlPullParserException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
        return xml;
    }

    public PrivateFileIq(String fromId, String toId, String objectId) {
    	this.fromId = fromId;
    	this.toId = toId;
    	this.objectId = objectId;
    }
    
    public void setName(String n) {
    	this.name = n;
    }
    
    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getEntries.
     */
    public void setEntries(List<FileEntry> list) {
    	this.entries = list;
    }
    
    public List<FileEntry> getEntries() {
    	return this.entries;
    }
    
    public void setPath(String path) {
    	this.path = path;
    }
    
    public String getName() {
    	return this.name;
    }
    
    public String getPath() {
    	return this.path;
    }
    
    /**
     * FileEntry is an inner class holding a file URL and size as strings; each instance needs an
     * enclosing PrivateFileIq.
     */
    public class FileEntry{
    	private String fileUrl;
    	
    	private String fileSize;
    	
    	public FileEntry(String fileUrl, String fileSize) {
    		this.fileUrl = fileUrl;
    		this.fileSize = fileSize;
    	}

		public String getFileUrl() {
			return this.fileUrl;
		}

		public String getFileSize() {
			return this.fileSize;
		}
    }
}
