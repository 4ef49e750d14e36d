package com.sn.shome.lib.iq;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.c.d;

public class NotificationIq extends d {
    /**
     * Each setter stores its value under a fixed key, and that key becomes the child element name
     * in a().
     */
    private Map<String, String> values = new HashMap<String, String>();

    @Override
    public String a() {
        StringBuilder buf = new StringBuilder();
        buf.append("<notification xmlns=\"").append("StarClouders:iq:notification").append("\">");
        for (Map.Entry<String, String> entry : values.entrySet()) {
        	buf.append("<").append(entry.getKey()).append(">");
            buf.append(escapeText(entry.getValue()));
            buf.append("</").append(entry.getKey()).append(">");
        }
        buf.append("</notification>");
        return buf.toString();
    }

    /**
     * Replaces the five XML special characters with entities. For example, a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;. Null input returns null.
     */
    private static String escapeText(String text) {
        if (text == null) {
            return null;
        }
        // Sized to the input length, since entities can only make the text longer.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
    /**
	 *  
	 * @Description:设置消息id
	 * @param: @param id
	 * @return: void
	 */
    public void setId(String id) {
    	this.values.put("id", id);
    }
    
    /**
	 *  
	 * @Description:返回消息标题
	 */
    public String getTitle() {
        return this.values.get("title");
    }

    /**
	 *  
	 * @Description:设置api key
	 * @param: @param apiKey
	 * @return: void
	 */
    public void setApiKey(String apiKey) {
    	this.values.put("apiKey", apiKey);
    }
    
    /**
	 *  
	 * @Description:返回消息内容
	 */
    public String getMessage() {
        return this.values.get("message");
    }
    
    /**
	 *  
	 * @Description:设置command
	 * @param: @param command
	 * @return: void
	 */
    public void setCommand(String command) {
    	this.values.put("command", command);
    }
    
    /**
	 *  
	 * @Description:返回uri
	 */
    public String getUri() {
        return this.values.get("uri");
    }
    
    /**
	 *  
	 * @Description:设置应用名称
	 * @param: @param appName
	 * @return: void
	 */
    public void setAppName(String appName) {
    	this.values.put("appName", appName);
    }
    
    
    /**
	 *  
	 * @Description:返回auto的内容
	 */
    public String getAuto() {
        return this.values.get("auto");
    }
    
    /**
	 *  
	 * @Description:设置消息的标题
	 * @param: @param title
	 * @return: void
	 */
    public void setTitle(String title) {
    	this.values.put("title", title);
    }
    
    /**
	 *  
	 * @Description:返回附加内容
	 */
    public String getAdditional() {
        return this.values.get("additional");
    }
    
    /**
	 *  
	 * @Description:设置具体的消息
	 * @param: @param msg
	 * @return: void
	 */
    public void setMessage(String msg) {
    	this.values.put("message", msg);
    }
    
    /**
	 *  
	 * @Description:设置uri
	 * @param: @param uri
	 * @return: void
	 */
    public void setUri(String uri) {
    	this.values.put("uri", uri);
    }
    
    /**
	 *  
	 * @Description:设置auto
	 * @param: @param auto
	 * @return: void
	 */
    public void setAuto(String auto) {
    	this.values.put("auto", auto);
    }
    
    /**
	 *  
	 * @Description:设置附加内容
	 * @param: @param additional
	 * @return: void
	 */
    public void setAdditional(String additional) {
    	this.values.put("additional", additional);
    }

    /**
	 *  
	 * @Description:设置硬件信息
	 * @param: @param hardware
	 * @return: void
	 */
    public void setHardware(String hardware) {
    	this.values.put("hardware", hardware);
    }

    /**
	 *  
	 * @Description:设置验证码
	 * @param: @param vcode
	 * @return: void
	 */
    public void setVcode(String vcode) {
    	this.values.put("vcode", vcode);
    }
    

}
