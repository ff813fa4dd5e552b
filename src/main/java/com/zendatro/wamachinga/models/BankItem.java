/*
 * Carries one bank as a Serializable bean with an id, name, description, initial, support number
 * and a status flag, each read and written through a plain getter and setter.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class BankItem implements Serializable {

    private int id;
    private String name;
    private String description;
    private String initial;
    private String supportNumber;
    private boolean status;

    /**
     * A new BankItem has id 0, null strings and status false until set; BankAdapter shows its null
     * strings as empty text.
     */
    public BankItem() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getSupportNumber() {
        return supportNumber;
    }

    public void setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
