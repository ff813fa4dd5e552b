package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class GroupItem implements Serializable {

    private String name;
    private String description;
    private String account_number;
    private String region;
    private String district;
    private String found_on_date;
    private int umbrella_id;
    private int group_type_id;
    private String registered_number;
    private String meeting_place;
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

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getFound_on_date() {
        return found_on_date;
    }

    public void setFound_on_date(String found_on_date) {
        this.found_on_date = found_on_date;
    }

    public int getUmbrella_id() {
        return umbrella_id;
    }

    public void setUmbrella_id(int umbrella_id) {
        this.umbrella_id = umbrella_id;
    }

    public int getGroup_type_id() {
        return group_type_id;
    }

    public void setGroup_type_id(int group_type_id) {
        this.group_type_id = group_type_id;
    }

    public String getRegistered_number() {
        return registered_number;
    }

    public void setRegistered_number(String registered_number) {
        this.registered_number = registered_number;
    }

    public String getMeeting_place() {
        return meeting_place;
    }

    public void setMeeting_place(String meeting_place) {
        this.meeting_place = meeting_place;
    }

    public int getNumber_of_members() {
        return number_of_members;
    }

    public void setNumber_of_members(int number_of_members) {
        this.number_of_members = number_of_members;
    }

    public String getChairman_phone() {
        return chairman_phone;
    }

    public void setChairman_phone(String chairman_phone) {
        this.chairman_phone = chairman_phone;
    }

    public String getSecretary_phone() {
        return secretary_phone;
    }

    public void setSecretary_phone(String secretary_phone) {
        this.secretary_phone = secretary_phone;
    }

    public String getTreasurer_phone() {
        return treasurer_phone;
    }

    public void setTreasurer_phone(String treasurer_phone) {
        this.treasurer_phone = treasurer_phone;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public void setRequestUUID(String requestUUID) {
        this.requestUUID = requestUUID;
    }
}
