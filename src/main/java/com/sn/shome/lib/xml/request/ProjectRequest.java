/*
 * Serializes project entries, each a string-keyed attribute map, into one element tagged
 * _shCLampPrjT, which may carry an op attribute. A single project is flattened into attributes of
 * the root itself. Zero or several projects each become an "i" child. ProjectEntry's typed setters
 * store values under ProjectKey key strings, so one map feeds both its getters and toXml.
 */
package com.sn.shome.lib.xml.request;

import com.sn.shome.lib.gateway2.ScheduleConstants;
import com.sn.shome.lib.gateway2.ScheduleConstants.ProjectKey;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ProjectRequest implements XmlElement {

	/**
	 * Serialized in insertion order. getProjects returns this live list, so callers can also add
	 * to it directly.
	 */
	private List<ProjectEntry> projects=new ArrayList<ProjectEntry>();
	/**
	 * Key order in this list becomes the order inside the col attribute.
	 */
	private List<ScheduleConstants.ProjectKey> columns=new ArrayList<ScheduleConstants.ProjectKey>();
	
	/**
	 * Stays null unless setOp is called, and while null no op attribute is written.
	 */
	private GwOperation.Action op=null;
	
	public ProjectRequest(){
		
	}
	
	public List<ProjectEntry> getProjects() {
		return projects;
	}
	
	public void setOp(GwOperation.Action op) {
		this.op = op;
	}

	public void addProject(ProjectEntry project){
		projects.add(project);
	}
	

	public String getRootTag(){
		return "_shCLampPrjT";
	}
	
	/**
	 * Builds the XML afresh on each call with a new serializer. All exceptions are printed and
	 * turned into a null result.
	 */
	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		StringWriter writer = new StringWriter();
		
		try{
			XmlPullParserFactory pullParserFactory=XmlPullParserFactory.newInstance();
			XmlSerializer serializer=pullParserFactory.newSerializer();
			serializer.setOutput(writer);
			
			serializer.startTag(null, this.getRootTag());
			
			if(op!=null){
				serializer.attribute(null, "op", op.toString());
			}
			
			if(columns.size()>0){
				StringBuffer col=new StringBuffer();
				for(ScheduleConstants.ProjectKey k: columns){
					col.append(k.getValue()).append("&");
				}
				// Every key value is followed by "&" and the last character is cut off. Example:
				// keys with values a and b give col="a&b", which the serializer escapes when
				// writing the attribute.
				serializer.attribute(null, "col", col.toString().substring(0,col.length()-1));
			}
			

			// Exactly one project has its map written straight onto the root, next to op and col.
			// Otherwise, including the empty case, each project becomes an "i" element, and an
			// empty list yields a bare root.
			if (projects.size()==1) {
				ProjectEntry p=(ProjectEntry)projects.get(0);
				Iterator iterator=p.getAttributes().keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					serializer.attribute(null, key,
							(String)p.getAttributes().get(key));
				}
			}else{
				for (ProjectEntry p : projects) {
					serializer.startTag(null, "i");
					Iterator iterator=p.getAttributes().keySet().iterator();
					
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						serializer.attribute(null, key,
								(String)p.getAttributes().get(key));
					}

					serializer.endTag(null, "i");
				}
			
			}
			
			serializer.endTag(null, this.getRootTag());

			serializer.endDocument();
			writer.flush();
			return sb.append(writer.toString()).toString();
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
		return null;
	}
	
	public static class ProjectEntry {
		
		/**
		 * A HashMap, so attribute order in the XML follows hash iteration, not the order in which
		 * setters were called.
		 */
		private Map<String,String> attributes=new HashMap<String,String>();
		
		public Map<String, String> getAttributes() {
			return attributes;
		}
		
		
		/**
		 * Each typed setter ignores null and keeps any earlier value. setAttribute, in contrast,
		 * stores whatever it is given, including null.
		 */
		public void setProjectId(String id) {
			if(id!=null)
			attributes.put(ProjectKey.shPrjID.getValue(), id);
		}

		public void setAttribute(String key,String value){
			attributes.put(key, value);
		}
		
		/**
		 * Getters read back the same ProjectKey-named entries, so a value stored through
		 * setAttribute under a matching key string is returned too.
		 */
		public String getProjectId() {
			return (String) attributes.get(ProjectKey.shPrjID.getValue());
		}

		public void setProjectName(String name) {
			if(name!=null)
			attributes.put(ProjectKey.shPrjName.getValue(), name);
		}

		public String getProjectName() {
			return (String) attributes.get(ProjectKey.shPrjName.getValue());
		}

		public void setProjectIcon(String icon) {
			if(icon!=null)
			attributes.put(ProjectKey.shPrjIcon.getValue(), icon);
		}

		public String getProjectIcon() {
			return (String) attributes.get(ProjectKey.shPrjIcon.getValue());
		}

		public void setEpid(String epid) {
			if(epid!=null)
			attributes.put(ProjectKey.shPrjEpid.getValue(), epid);
		}

		public String getEpid() {
			return (String) attributes.get(ProjectKey.shPrjEpid.getValue());
		}

		public void setOid(String oid) {
			if(oid!=null)
			attributes.put(ProjectKey.shPrjOid.getValue(), oid);
		}

		public String getOid() {
			return (String) attributes.get(ProjectKey.shPrjOid.getValue());
		}

		public void setActions(String program) {
			if(program!=null)
			attributes.put(ProjectKey.shPrjActions.getValue(), program);
		}

		public String getActions() {
			return (String) attributes
					.get(ProjectKey.shPrjActions.getValue());
		}

	}
	
}
