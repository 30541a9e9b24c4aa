/*
 * Steps through a Json array by index, fetching each element through getAt.
 */
package com.evsavo.sdk.http;

import java.util.Iterator;

class JsonArrayIterator implements Iterator {

    final Json json;
    int index;

    JsonArrayIterator(Json json) {
        this.json = json;
        this.index = 0;
    }

    public Json nextJson() {
        return json.getAt(index++, null);
    }

    @Override
    public boolean hasNext() {
        // The length is read on every call, so elements appended during iteration are visited too.
        return index < json.length();
    }

    @Override
    public Object next() {
        return nextJson();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
