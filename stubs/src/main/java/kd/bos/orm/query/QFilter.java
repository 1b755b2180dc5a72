// Stand-in for the host platform: one condition on a property; the conditions of a query are ANDed
// and their values always go as parameters.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** This condition as SQL, its values added to params. */
    public String toSql(List<Object> params) {
        String column = DynamicObject.column(property);
        if (!QCP.in.equals(cp)) {
            params.add(value);
            return column + " " + cp + " ?";
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        params.addAll(values);
        return values.isEmpty() ? "1 = 0" : column + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }
}
