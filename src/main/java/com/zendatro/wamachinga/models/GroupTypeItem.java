/*
 * Describes one group type by id and name, along with a creation timestamp string, an address and
 * three officer phone numbers, all held as plain bean properties. Each setter stores its argument
 * as given, so phone numbers and dates keep whatever format the caller used and may be null.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class GroupTypeItem implements Serializable {

    private int groupTypeId;
    private String name;
    private String createdAt;
    private String address;
    /**
     * The three phone fields are separate, and setting one leaves the others untouched. A partly
     * filled item returns null for any phone that was never set.
     */
    private String chairmanPhone;
    private String secretaryPhone;
    private String treasurerPhone;

    public GroupTypeItem() {
    }

    public int getGroupTypeId() {
        return groupTypeId;
    }

    public void setGroupTypeId(int groupTypeId) {
        this.groupTypeId = groupTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getChairmanPhone() {
        return chairmanPhone;
    }

    public void setChairmanPhone(String chairmanPhone) {
        this.chairmanPhone = chairmanPhone;
    }

    public String getSecretaryPhone() {
        return secretaryPhone;
    }

    public void setSecretaryPhone(String secretaryPhone) {
        this.secretaryPhone = secretaryPhone;
    }

    public String getTreasurerPhone() {
        return treasurerPhone;
    }

    public void setTreasurerPhone(String treasurerPhone) {
        this.treasurerPhone = treasurerPhone;
    }
}
