/*
 * Iterates the key names of a Json object, captured as a JSONArray when the iterator is created.
 */
package com.evsavo.sdk.http;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 迭代所有的key
 */
class JsonKeyIterator implements Iterator<String> {

    final JsonKeyIterable keys;
    JSONArray names;
    Iterator<Json> iterator;

    JsonKeyIterator(JsonKeyIterable keys) {
        this.keys = keys;
        names = ((JSONObject) (keys.json.obj)).names();
        // names() returns null for an object with no keys, so an empty array is used instead and
        // hasNext is false at once.
        iterator = (names != null ? new Json(names) : Json.parse("[]")).iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public String next() {
        return iterator.next().asStr();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
