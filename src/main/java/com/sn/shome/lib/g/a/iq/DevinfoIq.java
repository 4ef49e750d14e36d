/*
 * Builds the XML for a device-info request. toXML writes an "e" element in the "ne:m-p" namespace
 * and puts inside it the single self-closing element that the current child's toXml produces. Each
 * DevinfoItem subclass supplies the element name and its own attributes, while the base class
 * appends the escaped actor attribute and closes the tag.
 */
package com.sn.shome.lib.g.a.iq;

import org.jivesoftware.smack.packet.PacketExtension;

public class DevinfoIq implements PacketExtension {

	/**
	 * Uses the same element name as SwNameDevinf; only the attribute differs. Example: actor "a1"
	 * and now "12:00" give <_swDevinf Now="12:00" actor="a1"/>.
	 */
	public static class SwTimeDevinf extends DevinfoItem {
		
		private String now;
		
		public SwTimeDevinf(String actor, String now) {
			super(actor);
			this.now = now;
		}

		@Override
		protected String getName() {
			return "_swDevinf";
		}

		@Override
		protected String getAttributes() {
			StringBuilder sb = new StringBuilder();
			// A null value leaves the attribute out entirely rather than writing it empty.
			if(now != null) {
				sb.append(" Now=\"").append(escape(now)).append("\"");
			}
			
			return sb.toString();
		}
	}
	
	public static class SwNameDevinf extends DevinfoItem {
		private String name;
		public SwNameDevinf(String actor, String name) {
			super(actor);
			this.name = name;
		}
		
		@Override
		protected String getName() {
			return "_swDevinf";
		}

		@Override
		protected String getAttributes() {
			StringBuilder sb = new StringBuilder();
			if(name != null) {
				sb.append(" Name=\"").append(escape(name)).append("\"");
			}
			
			return sb.toString();
		}
	}
	
	public static abstract class DevinfoItem {
		
		protected String actor;
		
		public DevinfoItem(String actor) {
			this.actor = actor;
		}
		
		protected abstract String getName();
		
		protected abstract String getAttributes();

		// Escapes a value for use inside an XML attribute
		protected static String escape(String value) {
			// "&" must be replaced first, or the "&" in entities added by the later replacements
			// would be escaped again. Example: a<b&c becomes a&lt;b&amp;c.
			return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;").replace("'", "&apos;");
		}

		public String toXml() {
			StringBuilder sb = new StringBuilder();
			sb.append("<").append(getName());
			// getAttributes runs twice here, so a subclass must return the same string on each
			// call. Subclass attributes always come before actor.
			if(getAttributes() != null) {
				sb.append(getAttributes());
			}
			if(actor != null) {
				sb.append(" actor=\"").append(escape(actor)).append("\"");
			}
			sb.append("/>");
			
			return sb.toString();
		}
	}
	
	
	/**
	 * Only one child is held, and setChild replaces any earlier one.
	 */
	private DevinfoItem child;
	
	public void setChild(DevinfoItem child) {
		this.child = child;
	}
	
	@Override
	public String getElementName() {
		return "e";
	}

	@Override
	public String getNamespace() {
		return "ne:m-p";
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
		
		// With no child the output is an empty wrapper, <e xmlns="ne:m-p"></e>.
		if(child != null) {
			sb.append(child.toXml());
		}
		
		sb.append("</").append(getElementName()).append(">");
		
		return sb.toString();
	}

}
