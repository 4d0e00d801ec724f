/*
 * Holds a link serial and link name taken from a push's string key-value data. parse builds an
 * instance from that map, and Serializable lets it be placed in an Intent extra or Bundle.
 */
package it.cybenex.app.and.model.link.push;

import java.io.Serializable;
import java.util.Map;

public class LinkOfflinePush implements Serializable {
    int linkSerial;
    String linkName;

    public LinkOfflinePush() {
    }

    /**
     * If linkSerial is missing (null) or not decimal, Integer.parseInt throws
     * NumberFormatException before any object is made; a missing linkName just leaves null.
     * Example: linkSerial "7" and linkName "Gate" give 7 and "Gate".
     */
    public static LinkOfflinePush parse(Map<String, String> data) {
        int linkSerial = Integer.parseInt(data.get("linkSerial"));
        String linkName = data.get("linkName");
        LinkOfflinePush push = new LinkOfflinePush();
        push.setLinkSerial(linkSerial);
        push.setLinkName(linkName);
        return push;
    }

    public String getLinkName() {
        return linkName;
    }

    public int getLinkSerial() {
        return linkSerial;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public void setLinkSerial(int linkSerial) {
        this.linkSerial = linkSerial;
    }

    @Override
    public String toString() {
        return "LinkOfflinePush{" +
                "linkSerial=" + linkSerial +
                ", linkName='" + linkName + '\'' +
                '}';
    }
}
