/*
 * Wraps a list of access log entries under the Gson field name accesses.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class AccessLogList implements Serializable {

    @Expose
    public List<AccessLog> accesses;

}
