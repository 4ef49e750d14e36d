/*
 * Static helpers for null-safe equality, array hashing and building debug strings such as
 * Point{x=1, y=2}.
 */
package com.torsazo.android.common.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObjectUtils {
    public static int hashOf(Object[] objects) {
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object);
    }

    /**
     * Two nulls are equal by the reference check, and a null first argument with a non-null second
     * is unequal.
     */
    public static boolean equal(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || !a.equals(b)) {
            return false;
        }
        return true;
    }

    public static final class ToStringHelper {
        private final List fields;
        private final Object subject;

        private ToStringHelper(Object subject) {
            this.subject = Preconditions.checkNotNull(subject);
            this.fields = new ArrayList();
        }

        public ToStringHelper add(String name, Object value) {
            // Stores each field as a finished name=value string, so a null value prints as null,
            // while a null name is rejected.
            this.fields.add(new StringBuilder().append(Preconditions.checkNotNull(name)).append("=").append(value).toString());
            return this;
        }

        @Override
        public String toString() {
            StringBuffer append = new StringBuffer(120).append(this.subject.getClass().getSimpleName()).append('{');
            int size = this.fields.size();
            int i = 0;
            // All but the last field get a trailing comma, and the last is added alone. With
            // fields x=1 and y=2, the loop adds "x=1, ", then i==1 adds "y=2". With no fields,
            // size - 1 is -1, so only the braces remain.
            while (i < size - 1) {
                append.append((String) this.fields.get(i)).append(", ");
                i++;
            }
            if (i == size - 1) {
                append.append((String) this.fields.get(i));
            }
            return append.append('}').toString();
        }
    }
}
