/*
 * Serializable holder for a login record: an integer id plus a name, phone and password, each set
 * through its setter after the empty constructor; nothing is checked, so any field stays null or
 * zero until set.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class UserLoginGroup implements Serializable {

    private int id;
    private String name;
    private String phone;
    private String password;

    public UserLoginGroup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
