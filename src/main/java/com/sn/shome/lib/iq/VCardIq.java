/*
 * Serializes photos into a vCard element in the vcard-temp namespace, with one PHOTO child per
 * added VCardPhoto. Each PHOTO holds a TYPE of "image/" plus the photo's type and a BINVAL holding
 * the photo's base64 string. A photo that carries a bitmap has its compressed bytes passed through
 * a_2.a on every a() call to refresh base64. Otherwise base64 comes from setBase64, which also
 * keeps the result of a_2.a on that string as data. addPhoto and a() lock the same list, so adds
 * wait while a serialization is running.
 */
package com.sn.shome.lib.iq;

import android.graphics.Bitmap;

import com.sn.shome.lib.utils.BitmapUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * @Description:消息节
 * <vCard xmlns='vcard-temp'>
  		<PHOTO>
  			<TYPE>image/jpeg</TYPE>
  			<BINVAL>iVBORw0KGgoxxxxmSUVORK</BINVAL>    
  		</PHOTO>
  	</vCard>
 */
public class VCardIq extends d {
    /**
     * A raw list of VCardPhoto objects that a() casts back on read; it is also the lock for
     * addPhoto and a().
     */
    private final List photos = new ArrayList();
    /**
     * Stored by setMimeType, but a() takes the TYPE text from each photo instead.
     */
    private String mimeType = null;

    @Override
    public String a() {
        StringBuilder buf = new StringBuilder();
        StringWriter writer = new StringWriter();
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlSerializer xmlSerializer = factory.newSerializer();
        	xmlSerializer.setOutput(writer);
        	xmlSerializer.startTag(null, "vCard");
        	xmlSerializer.attribute(null, "xmlns", "vcard-temp");

            synchronized (photos) {
                for (Iterator i=photos.iterator(); i.hasNext(); ) {
                    VCardPhoto photo = (VCardPhoto)i.next();
                    // When the photo has a bitmap, photo.base64 is rebuilt from it on every call;
                    // otherwise the value given through setBase64 is kept.
                    if (photo.bitmap != null) {
                        // The compression format is PNG only when type is exactly "png". Any other
                        // type, including null, uses JPEG.
                        photo.base64 = org.jivesoftware.smack.g.a_2.a(BitmapUtils.bitmapToBytes(photo.bitmap,
                                "png".equals(photo.type) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG));
                    }
        			xmlSerializer.startTag(null,"PHOTO");
        			
        			xmlSerializer.startTag(null,"TYPE");
        			// A null type gives the text "image/null", because string concatenation turns
        			// null into that word.
        			xmlSerializer.text("image/"+photo.type);
        			xmlSerializer.endTag(null,"TYPE");
        			
        			xmlSerializer.startTag(null,"BINVAL");
        			xmlSerializer.text(photo.base64);
        			xmlSerializer.endTag(null,"BINVAL");
        			
        			xmlSerializer.endTag(null,"PHOTO");
                }
            }

        	xmlSerializer.endTag(null, "vCard");
            xmlSerializer.endDocument();
        	writer.flush();
        	buf.append(writer.toString());
        	return buf.toString();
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
    
    public void addPhoto(VCardPhoto photo) {
        synchronized (photos) {
            photos.add(photo);
        }
    }
    
    /**
     * Returns a fixed value that does not depend on mimeType or on the photos.
     */
    public String getDefaultMimeType() {
        return "image/jpeg";
    }

    public void setMimeType(String mime) {
    	this.mimeType = mime;
    }
    
    /**
     * Returns the live list, not a copy, and this read is not synchronized.
     */
    public List getPhotos() {
    	return this.photos;
    }
    
    
    public static class VCardPhoto {
    	/**
    	 * 图片资源
    	 */
    	private Bitmap bitmap;
    	
    	/**
    	 * 由base64解码得到的图片数据
    	 */
    	private byte[] data = null;
        /**
         * 图片格式
         */
        private String type;
        
        /**
         * Written as BINVAL. a() overwrites it whenever bitmap is set.
         */
        private String base64;
        
        public void setType(String type) {
        	this.type = type;
        }
        
        public byte[] getData() {
        	return this.data;
        }
        
        public String getType() {
        	return this.type;
        }
        
        /**
         * base64 is stored before the conversion, so it is kept even if a_2.a throws; in that case
         * data keeps its earlier value and the stack trace is printed.
         */
        public void setBase64(String base64) {
        	this.base64 = base64;
        	try {
        		this.data = org.jivesoftware.smack.g.a_2.a(base64);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
}
