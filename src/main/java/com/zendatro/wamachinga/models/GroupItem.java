/*
 * Holds one group's registration details (name, account, location, founding date, officer phones,
 * member count, request id) as a serializable value that is read through getters only. The class
 * declares no setter and its only constructor takes no arguments, so a GroupItem built with new
 * keeps null in every String field and 0 in every int field. Only code outside this class, such as
 * Java deserialization or reflection, can fill it.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class GroupItem implements Serializable {

    private String name;
    private String description;
    private String account_number;
    private String region;
    private String district;
    /**
     * The founding date is kept as free text; nothing here parses or checks its format.
     */
    private String found_on_date;
    private int umbrella_id;
    private int group_type_id;
    private String registered_number;
    private String meeting_place;
    /**
     * getNumber_of_members returns 0 both when the field was never filled and when the count
     * really is zero.
     */
    private int number_of_members;
    private String chairman_phone;
    private String secretary_phone;
    private String treasurer_phone;
    private String requestUUID;

    public GroupItem() {
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getRegion() {
        return region;
    }

    public String getDistrict() {
        return district;
    }

    public String getFound_on_date() {
        return found_on_date;
    }

    public int getUmbrella_id() {
        return umbrella_id;
    }

    public int getGroup_type_id() {
        return group_type_id;
    }

    public String getRegistered_number() {
        return registered_number;
    }

    public String getMeeting_place() {
        return meeting_place;
    }

    public int getNumber_of_members() {
        return number_of_members;
    }

    public String getChairman_phone() {
        return chairman_phone;
    }

    public String getSecretary_phone() {
        return secretary_phone;
    }

    public String getTreasurer_phone() {
        return treasurer_phone;
    }

    public String getRequestUUID() {
        return requestUUID;
    }
}
