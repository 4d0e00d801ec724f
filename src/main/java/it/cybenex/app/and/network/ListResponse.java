/*
 * Generic Gson wrapper whose one exposed field, items, holds a value of type T.
 */
package it.cybenex.app.and.network;

import com.google.gson.annotations.Expose;

public class ListResponse<T> {
    @Expose
    T items;
}
