/*
 * Caches a view's children in a SparseArray stored as that view's tag, so repeated lookups by id
 * skip findViewById. The tag must not be used for anything else, or the cast fails. A child that
 * findViewById cannot find is stored as null and searched for again on the next call.
 */
package com.evsavo.sdk.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();

        if (viewHolder == null) {
            viewHolder = new SparseArray<>();

            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);

        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;
    }

}
