/*
 * Carries one bank service as a Serializable bean; name, description and status can be read and
 * set, while serviceId and bankId can only be set.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class BankServiceItem implements Serializable {

    private int serviceId;
    private int bankId;
    private String name;
    private String description;
    private boolean status;

    /**
     * A new item starts with both ids 0, null strings and status false.
     */
    public BankServiceItem() {
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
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

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
