/*
 * Makes the key/value pair usable as a mutable java.util.Map.Entry. Equality compares key and
 * value against any Map.Entry, with two nulls counted as equal. The hash XORs the key and value
 * hashes, and setValue swaps the stored value in place.
 */
package org.jivesoftware.smack.g.a;

public abstract class b_2 extends a_2
    implements java.util.Map.Entry
{

    protected b_2(Object key, Object value)
    {
        super(key, value);
    }

    public boolean equals(Object object)
    {
        boolean flag;
        if(object == this)
        {
            flag = true;
        } else
        if(!(object instanceof java.util.Map.Entry))
        {
            flag = false;
        } else
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)object;
            flag = true;
            // Either mismatch clears the flag, so the key and value must both match; for example,
            // entries ("a", null) and ("a", null) are equal.
            if(getKey() == null ? entry.getKey() != null : !getKey().equals(entry.getKey()))
                flag = false;
            if(getValue() == null ? entry.getValue() != null : !getValue().equals(entry.getValue()))
                flag = false;
        }
        return flag;
    }

    public int hashCode()
    {
        // A null key or value adds 0, so ("a", null) hashes to "a".hashCode(); equal entries
        // therefore get equal hashes.
        int i = 0;
        int j;
        if(getKey() == null)
            j = 0;
        else
            j = getKey().hashCode();
        if(getValue() != null)
            i = getValue().hashCode();
        return i ^ j;
    }

    public Object setValue(Object newValue)
    {
        // Hands back the value being replaced; the key stays as it was.
        Object oldValue = c;
        c = newValue;
        return oldValue;
    }
}
