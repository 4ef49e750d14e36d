/*
 * Builds a linkage XML string by hand with a StringBuilder rather than an XmlSerializer. The root
 * linkage element carries op, epid and lid, and for a null or add operation it also holds a
 * reactor element with one <i> per ReactorItem. Each item embeds the toXml output of its alarm and
 * if condition and the toJson output of its action list, or an empty element for any that is
 * missing. Ids and names pass through escapeAttribute, while the embedded fragments are appended
 * exactly as their methods return them.
 */
package com.sn.shome.lib.xml.linkage;

import com.sn.shome.lib.sensor.SensorConstants.LinkageKey;
import com.sn.shome.lib.alarm.model.ActionList;
import com.sn.shome.lib.alarm.model.AlarmMessage;
import com.sn.shome.lib.alarm.model.IfCondition;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkageXml implements XmlElement{
    
    private String lid;
    
    private String epid;
    
    private GwOperation.Action operation = null;
    
    private List pendingItems = new ArrayList();

    private List reactors = new ArrayList();
    
    /**
     * Keeps every field in one map under LinkageKey names; setters ignore null, so a value once
     * set cannot be cleared, and the typed getters return null when the key is absent or holds
     * another type.
     */
    public class ReactorItem{
        
        private Map properties = new HashMap();

        public String getLid() {
            // toString is used, so whatever object sits under the key comes back in its string
            // form.
            return properties.containsKey(LinkageKey.Lid.getValue())?properties.get(LinkageKey.Lid.getValue()).toString():null;
        }
        
        public void setAlarm(AlarmMessage a){
            if(a != null)
                properties.put(LinkageKey.Lalarm.getValue(), a);
        }
        
        public void setEps(ActionList a){
            if(a != null)
                properties.put(LinkageKey.Leps.getValue(), a);
        }
        
        public void setIf(IfCondition i){
            if(i != null)
                properties.put(LinkageKey.Lif.getValue(), i);
        }

        public void setLid(String rid) {
            if(rid != null)
                properties.put(LinkageKey.Lid.getValue(), rid);
        }
        
        

        /**
         * @return the name
         */
        public String getName() {
            return properties.containsKey(LinkageKey.Lname.getValue())?properties.get(LinkageKey.Lname.getValue()).toString():null;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            if(name != null)
                properties.put(LinkageKey.Lname.getValue(), name);
        }

        /**
         * @return the alarm
         */
        public AlarmMessage getAlarm() {
            return properties.get(LinkageKey.Lalarm.getValue()) instanceof AlarmMessage?(AlarmMessage)properties.get(LinkageKey.Lalarm.getValue()):null;
        }

        /**
         * @return the ifCond
         */
        public IfCondition getIf() {
            return properties.get(LinkageKey.Lif.getValue()) instanceof IfCondition?(IfCondition)properties.get(LinkageKey.Lif.getValue()):null;
        }

        /**
         * @return the actionList
         */
        public ActionList getEps() {
            return properties.get(LinkageKey.Leps.getValue()) instanceof ActionList?(ActionList)properties.get(LinkageKey.Leps.getValue()):null;
        }
    }

    /**
     * @return the operation
     */
    public GwOperation.Action getOperation() {
        return operation;
    }

    /**
     * @param operation the operation to set
     */
    public void setOperation(GwOperation.Action operation) {
        // Anything other than null or add makes toXml leave out the reactor element.
        this.operation = operation;
    }

    /**
     * @return the reactros
     */
    public List getReactors() {
        return reactors;
    }

    public void setEpid(String epid){
        this.epid = epid;
    }
    
    /**
     * Appends in argument order, which is the order of the <i> elements inside reactor.
     */
    public void addReactors(ReactorItem... reactors){
        for(ReactorItem r : reactors){
            this.reactors.add(r);
        }
    }

    public void setLid(String lid) {
        this.lid = lid;
        
    }

    // Escapes a value for use inside a double-quoted XML attribute
    private static String escapeAttribute(String value) {
        // The ampersand must be replaced first: otherwise the "&" inside an entity produced here
        // would be escaped again. With this order, "a<b" becomes "a&lt;b" and never "a&amp;lt;b".
        // Single quotes stay as they are because every attribute is double-quoted.
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    @Override
    public String toXml(){
        
        StringBuilder result = new StringBuilder();
     	StringWriter writer = new StringWriter();
     	
     	try {
     	    
     	    result.append("<").append("linkage");
     	    if(operation != null){
     	        result.append(" op=\"").append(operation.toString()).append("\"");
     	    }
     	    // epid is always written; when it is null, escapeAttribute returns null and
     	    // StringBuilder.append writes the text null, so the output reads epid="null".
     	    result.append(" ").append(LinkageKey.Epid.getValue()).append("=\"").append(escapeAttribute(epid)).append("\"");
     	    if(lid != null){
     	    	result.append(" ").append(LinkageKey.Lid.getValue()).append("=\"").append(escapeAttribute(lid)).append("\"");
    	    }
     	    result.append(">");
     	    
     	    // Reactors are written only for a null or add operation; for any other op the root
     	    // keeps just its attributes, even when reactors were added.
     	    if((operation == null || GwOperation.Action.add.equals(getOperation())) && reactors.size() > 0){
         	    result.append("<").append("reactor").append(">");
         	    
         	   for (int i = 0; i < reactors.size(); i++){
               	    ReactorItem item = (ReactorItem)reactors.get(i);
               	    // The name attribute is always present, so an item without a name is written
               	    // with the value null in the same way as epid.
               	    result.append("<").append("i").append(" ").append(LinkageKey.Lname.getValue()).append("=\"").append(escapeAttribute(item.getName())).append("\"");
               	    if(item.getLid() != null){
               	    	result.append(" ").append(LinkageKey.Lid.getValue()).append("=\"").append(escapeAttribute(item.getLid())).append("\"");
              	    }
               	    
               	    result.append(">");
               	    // Falls back to an empty alarm element when there is no alarm or its toXml
               	    // returns null, so each item keeps its alarm, if and eps parts in that order.
               	    if (item.getAlarm() != null && item.getAlarm().toXml() != null){
               	        result.append(item.getAlarm().toXml());
               	    }
               	    else{
               	        result.append("<").append("alarm").append("/>");
               	    }
               	    if (item.getIf() != null){
               	        result.append(item.getIf().toXml());
               	    }
               	    else{
               	        result.append("<").append("if").append("/>");
               	    }
               	    // The eps slot takes the toJson output, appended as is; only a missing action
               	    // list or a null toJson result gives an empty eps element.
               	    if (item.getEps() != null && item.getEps().toJson() != null){
               	        result.append(item.getEps().toJson());
               	    }
               	    else{
               	        result.append("<").append("eps").append("/>");
               	    }
               	    result.append("</").append("i").append(">");
               }
         	    
         	    result.append("</").append("reactor").append(">");
     	    }
     	    
     	    result.append("</").append("linkage").append(">");
     	    
     	    writer.flush();
     	    return result.append(writer.toString()).toString();
     	    
     	} catch (IllegalArgumentException e) {
     	    e.printStackTrace();
     	} catch (IllegalStateException e) {
     	    e.printStackTrace();
     	} catch (Exception e) {
     	    e.printStackTrace();
     	}

        // Reached only after one of the exceptions above has been printed.
        return null;
    }
}
