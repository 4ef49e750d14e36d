// Stand-in for dom4j under short names (org.c.*): Element, a thin wrapper over
// org.dom4j.Element (e(name) attribute value, f(name) child, g(name)/h() children, i() their
// iterator, n() name, e()/f() text, a() add).
package org.c;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class j implements Cloneable {
    final org.dom4j.Element element;

    j(org.dom4j.Element element) {
        this.element = element;
    }

    static j wrap(org.dom4j.Element element) {
        return element == null ? null : new j(element);
    }

    private static List<j> wrapAll(List<org.dom4j.Element> elements) {
        List<j> list = new ArrayList<j>(elements.size());
        for (org.dom4j.Element element : elements) {
            list.add(new j(element));
        }
        return list;
    }

    public String e(String attributeName) { return element.attributeValue(attributeName); }

    public String e() { return element.getText(); }

    public String f() { return element.getTextTrim(); }

    public j f(String name) { return wrap(element.element(name)); }

    public List g(String name) { return wrapAll(element.elements(name)); }

    /**
     * A new list of fresh wrappers: changing it leaves the element alone, unlike dom4j, whose
     * elements() list writes through to the element.
     */
    public List h() { return wrapAll(element.elements()); }

    public Iterator i() { return h().iterator(); }

    public String n() { return element.getName(); }

    public void a(j child) { element.add(child.element); }

    public j a(String name, String value) {
        element.addAttribute(name, value);
        return this;
    }

    @Override
    public Object clone() {
        return new j((org.dom4j.Element) element.clone());
    }
}
