/*
 * Holds two strings; PermissionsHelper reads first as a permission name and second as its optional
 * rationale.
 */
package it.cybenex.app.and.helper;

public class StringPair {
    private String first;
    public String second;
    private StringPair() {
    }
    public String getSecond() {
        return second;
    }
    public String getFirst() {
        return first;
    }
    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
