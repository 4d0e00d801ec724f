/*
 * Represents an app account: a numeric id, a role, an internal uid, the Firebase uid, linked
 * Google and Apple account ids and emails, plus email, username and display name. fromFirebaseUser
 * builds a partial instance from a Firebase user. Every other field is filled by setters or by
 * Gson, which sees all of them in both directions. toString prints every field, emails included.
 */
package it.cybenex.app.and.model;

import com.google.firebase.auth.FirebaseUser;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ControlUser implements Serializable {

    @Expose
    Long id;
    @Expose
    UserType userType; // admin or owner or user
    @Expose
    String uid;
    @Expose
    String firebaseUid;
    @Expose
    String email;
    @Expose
    String username;
    @Expose
    String displayName;
    @Expose
    String googleAccountUid;
    @Expose
    String googleAccountEmail;
    @Expose
    String appleAccountUid;
    @Expose
    String appleAccountEmail;

    /**
     * Leaves every field null; Gson can instantiate through it.
     */
    public ControlUser() {

    }

    /**
     * Copies the Firebase uid into both firebaseUid and uid, and the Firebase email into both
     * email and username. id, userType, displayName and the linked account fields stay null. A
     * null firebaseUser throws NullPointerException on the first call.
     */
    public static ControlUser fromFirebaseUser(FirebaseUser firebaseUser) {
        ControlUser user = new ControlUser();
        user.setFirebaseUid(firebaseUser.getUid());
        user.setUid(firebaseUser.getUid());
        user.setEmail(firebaseUser.getEmail());
        user.setUsername(firebaseUser.getEmail());
        return user;
    }

    public String getAppleAccountEmail() {
        return appleAccountEmail;
    }

    public String getAppleAccountUid() {
        return appleAccountUid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirebaseUid() {
        return firebaseUid;
    }

    public String getGoogleAccountEmail() {
        return googleAccountEmail;
    }

    public String getGoogleAccountUid() {
        return googleAccountUid;
    }

    public Long getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }

    public void setAppleAccountEmail(String appleAccountEmail) {
        this.appleAccountEmail = appleAccountEmail;
    }

    public void setAppleAccountUid(String appleAccountUid) {
        this.appleAccountUid = appleAccountUid;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirebaseUid(String firebaseUid) {
        this.firebaseUid = firebaseUid;
    }

    public void setGoogleAccountEmail(String googleAccountEmail) {
        this.googleAccountEmail = googleAccountEmail;
    }

    public void setGoogleAccountUid(String googleAccountUid) {
        this.googleAccountUid = googleAccountUid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Every string is wrapped in quotes except id and userType, so a null string prints as 'null'
     * with the quotes.
     */
    @Override
    public String toString() {
        return "ControlUser{" +
                "id=" + id +
                ", userType=" + userType +
                ", uid='" + uid + '\'' +
                ", firebaseUid='" + firebaseUid + '\'' +
                ", email='" + email + '\'' +
                ", username='" + username + '\'' +
                ", displayName='" + displayName + '\'' +
                ", googleAccountUid='" + googleAccountUid + '\'' +
                ", googleAccountEmail='" + googleAccountEmail + '\'' +
                ", appleAccountUid='" + appleAccountUid + '\'' +
                ", appleAccountEmail='" + appleAccountEmail + '\'' +
                '}';
    }

    /**
     * userType holds one of these three roles. It stays null until set, including for users built
     * by fromFirebaseUser.
     */
    public enum UserType {
        Admin,
        Owner,
        User
    }

}
