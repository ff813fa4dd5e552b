/*
 * Holds a user type string and two flags, activated and logged in, as a Serializable bean with a
 * getter and setter for each; a new instance starts with a null type and both flags false.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class CurrentUserItem implements Serializable {

    private String userType;
    private boolean activated;
    private boolean loggedIn;

    public CurrentUserItem() {
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
