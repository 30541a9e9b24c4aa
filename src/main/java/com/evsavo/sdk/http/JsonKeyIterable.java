/*
 * Hands out a fresh key iterator over the wrapped Json object each time iteration starts.
 */
package com.evsavo.sdk.http;

import java.util.Iterator;

class JsonKeyIterable implements Iterable<String> {

    final Json json;

    JsonKeyIterable(Json json) {
        this.json = json;
    }

    @Override
    public Iterator<String> iterator() {
        return new JsonKeyIterator(this);
    }

}
