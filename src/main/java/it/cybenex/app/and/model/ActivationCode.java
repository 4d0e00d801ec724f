/*
 * Records an activation code string and the DateTime it was activated at. Both are exposed to Gson
 * in both directions, and the class is Serializable so it can travel as one object.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;

import java.io.Serializable;

import org.joda.time.DateTime;

public class ActivationCode extends AbstractModel implements Serializable {

    @Expose
    protected String code;
    @Expose
    protected DateTime activatedAt;

    /**
     * The no-arg constructor leaves both fields null.
     */
    public ActivationCode() {
    }

    public DateTime getActivatedAt() {
        return activatedAt;
    }

    public String getCode() {
        return code;
    }

    public void setActivatedAt(DateTime activatedAt) {
        this.activatedAt = activatedAt;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ActivationCode{" +
                "code='" + code + '\'' +
                ", activatedAt=" + activatedAt +
                '}';
    }
}
