/*
 * Holds a key and a value object given once to the constructor, exposes them through getters, and
 * renders the pair as "key=value" text.
 */
package org.jivesoftware.smack.g.a;

public abstract class a_2
{

    /** the key. */
    protected Object b;

    /** the value. */
    protected Object c;

    protected a_2(Object key, Object value)
    {
        this.b = key;
        this.c = value;
    }

    public Object getKey()
    {
        return b;
    }

    public Object getValue()
    {
        return c;
    }

    public String toString()
    {
        // The text is built through the getters, so an override of getKey or getValue changes it,
        // and a null key or value is appended as "null".
        return new StringBuilder().append(getKey())
                                  .append("=")
                                  .append(getValue())
                                  .toString();
    }
}
