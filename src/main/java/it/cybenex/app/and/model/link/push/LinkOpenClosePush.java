/*
 * Carries a push's link serial, device serial, action code, user id, result string and display
 * names for device, action and user. parse reads every field from the push's string map in one
 * pass and fills a fresh instance through the setters. Serializable lets the result travel in an
 * Intent extra or Bundle.
 */
package it.cybenex.app.and.model.link.push;

import java.io.Serializable;
import java.util.Map;

public class LinkOpenClosePush implements Serializable {
    /**
     * parse stores the result text exactly as sent and does not compare it with this value.
     */
    public static final String RESULT_SUCCESS = "success";

    String type;
    int linkSerial;
    String userUid;
    String result;
    int deviceSerial;
    int action;
    String deviceName;
    String actionName;
    String userName;

    public LinkOpenClosePush() {
    }

    /**
     * Three keys, linkSerial, deviceSerial and action, go through Integer.parseInt. If any of them
     * is missing (null) or not a decimal number, a NumberFormatException is thrown and no instance
     * is returned. The six string keys may be absent and become null fields. Example: linkSerial
     * "3", deviceSerial "12" and action "1" with no userName give 3, 12, 1 and a null userName.
     */
    public static LinkOpenClosePush parse(Map<String, String> data) {
        String type = data.get("type");
        String userUid = data.get("userUid");
        String result = data.get("result");
        int linkSerial = Integer.parseInt(data.get("linkSerial"));
        int deviceSerial = Integer.parseInt(data.get("deviceSerial"));
        int action = Integer.parseInt(data.get("action"));
        String deviceName = data.get("deviceName");
        String actionName = data.get("actionName");
        String userName = data.get("userName");
        // The object is created only after all parsing succeeds, so a caller never receives a
        // partly filled push.
        LinkOpenClosePush push = new LinkOpenClosePush();
        push.setType(type);
        push.setLinkSerial(linkSerial);
        push.setUserUid(userUid);
        push.setResult(result);
        push.setDeviceSerial(deviceSerial);
        push.setAction(action);
        push.setDeviceName(deviceName);
        push.setActionName(actionName);
        push.setUserName(userName);
        return push;
    }


    public int getAction() {
        return action;
    }

    public String getActionName() {
        return actionName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceSerial() {
        return deviceSerial;
    }

    public int getLinkSerial() {
        return linkSerial;
    }

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSerial(int deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setLinkSerial(int linkSerial) {
        this.linkSerial = linkSerial;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String toString() {
        return "LinkOpenClosePush{" +
                "type='" + type + '\'' +
                ", linkSerial=" + linkSerial +
                ", userUid='" + userUid + '\'' +
                ", result='" + result + '\'' +
                ", deviceSerial=" + deviceSerial +
                ", action=" + action +
                ", deviceName='" + deviceName + '\'' +
                ", actionName='" + actionName + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
