/*
 * Gson model with a single exposed id string, which toString prints.
 */
package it.cybenex.app.and.network;

import com.google.gson.annotations.Expose;

public class IdData {
    @Expose
    String id;

    @Override
    public String toString() {
        return "IdData{" +
                "id=" + id +
                '}';
    }
}
