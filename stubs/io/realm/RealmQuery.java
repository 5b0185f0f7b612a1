// Stand-in for io.realm.RealmQuery, evaluated over the in-memory store of this folder.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    final Realm realm;
    private final Supplier<List<E>> source;
    private final Group root = new Group();
    private final Deque<Group> open = new ArrayDeque<>();
    private final List<Comparator<E>> order = new ArrayList<>();
    private boolean negateNext;
    private boolean orNext;
    private String distinctField;
    private long limit = -1;

    /** Conditions joined by AND, with OR between the runs; optionally negated as a whole. */
    private static final class Group implements Predicate<Object> {
        final List<List<Predicate<Object>>> runs = new ArrayList<>();
        boolean negated;

        Group() {
            runs.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object o) {
            boolean any = false;
            for (List<Predicate<Object>> run : runs) {
                boolean all = true;
                for (Predicate<Object> p : run) {
                    if (!p.test(o)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    any = true;
                    break;
                }
            }
            return any != negated;
        }
    }

    RealmQuery(Realm realm, Supplier<List<E>> source) {
        this.realm = realm;
        this.source = source;
        open.push(root);
    }

    @SuppressWarnings("unchecked")
    static <E> RealmQuery<E> of(Realm realm, Class<E> type) {
        return new RealmQuery<>(realm, () -> (List<E>) Store.rows(type));
    }

    private RealmQuery<E> add(Predicate<Object> p) {
        if (negateNext) {
            p = p.negate();
            negateNext = false;
        }
        Group g = open.peek();
        if (orNext) {
            g.runs.add(new ArrayList<>());
            orNext = false;
        }
        g.runs.get(g.runs.size() - 1).add(p);
        return this;
    }

    /** Every value a field path reaches; a path through a list reaches each element's value. */
    static List<Object> values(Object o, String path) {
        List<Object> current = new ArrayList<>();
        current.add(o);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object c : current) {
                if (c == null) {
                    continue;
                }
                Object v = Store.get(c, Store.field(c.getClass(), name));
                if (v instanceof RealmList) {
                    next.addAll((RealmList<?>) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    private RealmQuery<E> any(String field, Predicate<Object> p) {
        return add(o -> {
            for (Object v : values(o, field)) {
                if (p.test(v)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        return any(field, v -> Values.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, String value, Case c) {
        return any(field, v -> Values.compare(v, value, c) == 0);
    }

    public RealmQuery<E> notEqualTo(String field, Object value) {
        return add(o -> !values(o, field).stream().anyMatch(v -> Values.same(v, value)));
    }

    public RealmQuery<E> in(String field, Object[] values) {
        return any(field, v -> {
            for (Object w : values) {
                if (Values.same(v, w)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> greaterThan(String field, Object value) {
        return any(field, v -> v != null && Values.compare(v, value, Case.SENSITIVE) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Object value) {
        return any(field, v -> v != null && Values.compare(v, value, Case.SENSITIVE) >= 0);
    }

    public RealmQuery<E> lessThan(String field, Object value) {
        return any(field, v -> v != null && Values.compare(v, value, Case.SENSITIVE) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Object value) {
        return any(field, v -> v != null && Values.compare(v, value, Case.SENSITIVE) <= 0);
    }

    public RealmQuery<E> between(String field, Object from, Object to) {
        return any(field, v -> v != null && Values.compare(v, from, Case.SENSITIVE) >= 0
                && Values.compare(v, to, Case.SENSITIVE) <= 0);
    }

    public RealmQuery<E> isNull(String field) {
        return any(field, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String field) {
        return any(field, v -> v != null);
    }

    public RealmQuery<E> isEmpty(String field) {
        return add(o -> {
            List<Object> vs = values(o, field);
            return vs.isEmpty() || vs.stream().allMatch(v -> v == null || "".equals(v));
        });
    }

    public RealmQuery<E> isNotEmpty(String field) {
        return add(o -> values(o, field).stream().anyMatch(v -> v != null && !"".equals(v)));
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case c) {
        return any(field, v -> v instanceof String && fold((String) v, c).contains(fold(value, c)));
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return beginsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String field, String value, Case c) {
        return any(field, v -> v instanceof String && fold((String) v, c).startsWith(fold(value, c)));
    }

    public RealmQuery<E> endsWith(String field, String value) {
        return endsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String field, String value, Case c) {
        return any(field, v -> v instanceof String && fold((String) v, c).endsWith(fold(value, c)));
    }

    private static String fold(String s, Case c) {
        return c == Case.INSENSITIVE ? s.toLowerCase() : s;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> or() {
        orNext = true;
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> beginGroup() {
        Group g = new Group();
        g.negated = negateNext;
        negateNext = false;
        add(g);
        open.push(g);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (open.size() == 1) {
            throw new UnsupportedOperationException("endGroup() called without a matching beginGroup()");
        }
        open.pop();
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<E> c = (a, b) -> Values.compare(first(a, field), first(b, field), Case.SENSITIVE);
        order.add(sort == Sort.DESCENDING ? c.reversed() : c);
        return this;
    }

    public RealmQuery<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        return sort(field1, sort1).sort(field2, sort2);
    }

    public RealmQuery<E> sort(String[] fields, Sort[] sorts) {
        // Lengths are not compared: a shorter sorts array throws ArrayIndexOutOfBoundsException
        // and extra sorts are ignored, whereas Realm throws IllegalArgumentException when they
        // differ.
        for (int i = 0; i < fields.length; i++) {
            sort(fields[i], sorts[i]);
        }
        return this;
    }

    public RealmQuery<E> distinct(String field) {
        distinctField = field;
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        // Any value is kept: a negative one means no limit and zero gives no rows, whereas Realm
        // throws for limits below 1.
        this.limit = limit;
        return this;
    }

    private static Object first(Object o, String field) {
        List<Object> vs = values(o, field);
        return vs.isEmpty() ? null : vs.get(0);
    }

    /** The matching objects, in store order unless sorted. */
    List<E> evaluate() {
        List<E> out = new ArrayList<>();
        synchronized (Store.class) {
            Set<Object> seen = new HashSet<>();
            for (E e : source.get()) {
                if (!root.test(e)) {
                    continue;
                }
                if (distinctField != null && !seen.add(String.valueOf(first(e, distinctField)))) {
                    continue;
                }
                out.add(e);
            }
        }
        for (int i = order.size() - 1; i >= 0; i--) {
            out.sort(order.get(i));
        }
        if (limit >= 0 && out.size() > limit) {
            return new ArrayList<>(out.subList(0, (int) limit));
        }
        return out;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public RealmResults<E> findAllAsync() {
        // Same as findAll; Realm runs the query in the background and delivers it later on a
        // Looper thread.
        return findAll();
    }

    public E findFirst() {
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    public E findFirstAsync() {
        // Runs now and gives null when nothing matches; Realm never returns null here but a
        // placeholder object that loads later.
        return findFirst();
    }

    public long count() {
        return evaluate().size();
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    public Number max(String field) {
        return RealmResults.aggregate(evaluate(), field, 1);
    }

    public Number min(String field) {
        return RealmResults.aggregate(evaluate(), field, -1);
    }

    public Number sum(String field) {
        return RealmResults.sum(evaluate(), field);
    }

    public Date maximumDate(String field) {
        Date best = null;
        for (E e : evaluate()) {
            Object v = first(e, field);
            if (v instanceof Date && (best == null || ((Date) v).after(best))) {
                best = (Date) v;
            }
        }
        return best;
    }

}
