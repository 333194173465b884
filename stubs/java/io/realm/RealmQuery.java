// Stand-in for io.realm.RealmQuery (Realm database): filters, sorts, counts and sums the stand-in
// store's objects of one class. Fields are the model's Java field names, read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean test(Object object);
    }

    /** Tokens besides conditions: a group opens, a group closes, or. */
    private static final Object OPEN = new Object();
    private static final Object CLOSE = new Object();
    private static final Object OR = new Object();

    private final Class<E> clazz;
    private final List<Object> tokens = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        final Field field = field(fieldName);
        tokens.add(new Condition() {
            @Override
            public boolean test(Object object) {
                Object current = read(field, object);
                return value == null ? current == null : value.equals(current);
            }
        });
        return this;
    }

    /**
     * Case.INSENSITIVE ignores case.
     */
    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        final Field field = field(fieldName);
        tokens.add(new Condition() {
            @Override
            public boolean test(Object object) {
                Object current = read(field, object);
                if (current == null) {
                    return false;
                }
                if (casing == Case.INSENSITIVE) {
                    return current.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                return current.toString().contains(value);
            }
        });
        return this;
    }

    public RealmQuery<E> beginGroup() {
        tokens.add(OPEN);
        return this;
    }

    public RealmQuery<E> endGroup() {
        tokens.add(CLOSE);
        return this;
    }

    /**
     * The conditions on either side are alternatives; conditions are otherwise joined by and.
     */
    public RealmQuery<E> or() {
        tokens.add(OR);
        return this;
    }

    /**
     * Conditions already are joined by and.
     */
    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort order) {
        sortField = field(fieldName);
        sortOrder = order;
        return this;
    }

    public long count() {
        return findAll().size();
    }

    /**
     * All matching objects, sorted when a sort was given.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (Object row : Realm.rows(clazz)) {
            int[] position = {0};
            if (tokens.isEmpty() || any(row, position)) {
                results.add((E) row);
            }
        }
        if (sortField != null) {
            final int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
            results.sort((x, y) -> sign * compare(read(sortField, x), read(sortField, y)));
        }
        return results;
    }

    /**
     * The first matching object, or null.
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * Sum of a numeric field over the matching objects.
     */
    public Number sum(String fieldName) {
        Field field = field(fieldName);
        Class<?> type = field.getType();
        boolean whole = type == int.class || type == long.class || type == short.class || type == byte.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class;
        boolean decimal = type == double.class || type == float.class || type == Double.class || type == Float.class;
        if (!whole && !decimal) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + type.getSimpleName() + ", expected a number.");
        }
        long wholeSum = 0;
        double decimalSum = 0;
        for (E row : findAll()) {
            Number value = (Number) read(field, row);
            if (value != null) {
                wholeSum += value.longValue();
                decimalSum += value.doubleValue();
            }
        }
        if (whole) {
            return wholeSum;
        }
        return decimalSum;
    }

    /** Alternatives joined by or. */
    private boolean any(Object row, int[] position) {
        boolean result = all(row, position);
        while (position[0] < tokens.size() && tokens.get(position[0]) == OR) {
            position[0]++;
            result = all(row, position) || result;
        }
        return result;
    }

    /** Conditions and groups joined by and, up to an or or the end of a group. */
    private boolean all(Object row, int[] position) {
        boolean result = true;
        while (position[0] < tokens.size() && tokens.get(position[0]) != OR && tokens.get(position[0]) != CLOSE) {
            Object token = tokens.get(position[0]++);
            boolean match;
            if (token == OPEN) {
                match = any(row, position);
                position[0]++;
            } else {
                match = ((Condition) token).test(row);
            }
            result = result && match;
        }
        return result;
    }

    private Field field(String name) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nulls first, then the values' natural order (strings, numbers). */
    @SuppressWarnings("unchecked")
    private static int compare(Object x, Object y) {
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) x).compareTo(y);
    }
}
