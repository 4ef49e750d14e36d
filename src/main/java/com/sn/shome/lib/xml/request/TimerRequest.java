/*
 * Serializes a timer request: a timer element with optional op and epid attributes and at most one
 * "i" child describing an Action. Only the first Action in the list is written. Further items
 * added through addItem or getItems are kept but never serialized.
 */
package com.sn.shome.lib.xml.request;

import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class TimerRequest implements XmlElement {

	/**
	 * Raw list whose first entry toXml casts to Action.
	 */
	private List items=new ArrayList();
	
	/**
	 * Request-level epid placed on the timer element, separate from the epid of the Action written
	 * in the "i" child.
	 */
	private String epid=null;
	
	private GwOperation.Action op=null;
	
	public TimerRequest(){
	}
	
	public List getItems() {
		return items;
	}
	
	public void addItem(Action item){
		items.add(item);
	}
	
	public void setOp(GwOperation.Action op) {
		this.op = op;
	}
	
	

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public String getRootTag(){
		return "timer";
	}
	
	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		StringWriter writer = new StringWriter();
		
		
		try{
			XmlPullParserFactory pullParserFactory=XmlPullParserFactory.newInstance();
			XmlSerializer serializer=pullParserFactory.newSerializer();
			serializer.setOutput(writer);
			
			// Stays null for an empty list, which produces a timer element with no "i" child.
			Action action=null;
			if(items.size()!=0)
			 action=(Action)items.get(0);
			
			serializer.startTag(null, this.getRootTag());

			if (op != null) {
				serializer.attribute(null, "op", op.toString());
			}
			
			if (epid != null) {
				serializer.attribute(null, "epid", epid);
			}
			
			if(action!=null){
				serializer.startTag(null, "i");

				if(action.getEpid()!=null)
				serializer.attribute(null, "epid", action.getEpid());
				if(action.getName()!=null)
				serializer.attribute(null, "name", action.getName());
				// enable is always written, as 1 for an enabled action and 0 otherwise, while epid
				// and name are skipped when null.
				serializer.attribute(null, "enable",(action.isEnabled()?"1":"0"));
				
				serializer.endTag(null, "i");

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

	
	
}
