package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The objects of one kind of a parsed message in document order. Its iterator's remove takes the object out of
 * the container only (the parser's remove takes it out of the XML too).
 */
public class XdsContainerBase<T extends XdsObjBase> implements Iterable<T> {

    private final List<T> list = new ArrayList<T>();

    public int size() {
        return list.size();
    }

    public T get(int i) {
        return list.get(i);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }

    void add(T obj) {
        list.add(obj);
    }

    /** the object with the given id (entryUUID) or null */
    public T byId(String id) {
        for (T o : list) {
            if (o.getId().value().equals(id)) return o;
        }
        return null;
    }
}
