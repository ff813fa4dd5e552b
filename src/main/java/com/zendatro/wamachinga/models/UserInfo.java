/*
 * Carries one user's full profile. This covers names, phone and password, birth and nationality
 * details, place of living and occupation, identification and tax numbers, a bank account, a work
 * address, an assistant contact, group membership with a member type, and flags for approval,
 * chairman and signatory. It also holds a second set of strings (userInitial, userFirstname,
 * userRole, userPhone, moreDetails and searchString) that are stored apart from the fields above.
 * Every setter stores its argument unchanged, with no validation or derivation, so any field a
 * caller skips stays null, 0 or false.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private int userId;
    /**
     * firstName, lastName and surName are three separate strings, and none is derived from
     * another. Joining them into a full name is left to callers.
     */
    private String firstName;
    private String lastName;
    private String surName;
    /**
     * phone and userPhone are separate fields. setPhone does not change userPhone, so code that
     * sets one and reads the other gets null.
     */
    private String phone;
    private String password;
    private String gender;
    /**
     * dateOfBirth and registrationDate are free text that is never parsed here. Any age or length
     * of membership must be computed by the caller after parsing.
     */
    private String dateOfBirth;
    private String regionOfBirth;
    private String districtOfBirth;
    private String nationality;
    /**
     * The field and its accessors are spelled placeOfLving, so lookups by property name must use
     * that spelling.
     */
    private String placeOfLving;
    private String occupation;
    private String identificationCardType;
    /**
     * cardNumber and tinNumber are Strings, so leading zeros, as in 00123, are kept where an int
     * field would drop them.
     */
    private String cardNumber;
    private String tinNumber;
    private String bankName;
    private String accountNumber;
    private String workPlaceName;
    private String workStreetName;
    private String workZone;
    /**
     * houseNumber and tableNumber are ints that default to 0, so an unset house number reads the
     * same as house 0, and a value such as 12A cannot be held.
     */
    private int houseNumber;
    private int tableNumber;
    private String mjumbeName;
    /**
     * The assistant's name and phone are independent of the user's own name and phone fields.
     */
    private String assistantName;
    private String assistantPhone;
    /**
     * memberTypeId and groupId are ints, and nothing here checks that they name an existing type
     * or group.
     */
    private int memberTypeId;
    private int groupId;
    /**
     * approved, chairman and signatory are independent booleans that start false. Setting chairman
     * does not set signatory, so each role must be set separately.
     */
    private boolean approved;
    private boolean chairman;
    private boolean signatory;
    private String requestUUID;
    private String registrationDate;
    private String profileUrl;
    /**
     * userInitial is stored rather than computed, so setting firstName leaves it unchanged until
     * setUserInitial is called.
     */
    private String userInitial;
    /**
     * userFirstname is a separate field from firstName. setFirstName and setUserFirstname must
     * both be called if the two are to match.
     */
    private String userFirstname;
    /**
     * userRole is free text and is not derived from the chairman or signatory flags.
     */
    private String userRole;
    private String userPhone;
    /**
     * moreDetails is open text, and this class sets no length limit on it.
     */
    private String moreDetails;
    /**
     * searchString is stored rather than built from the name or phone fields. If it is used for
     * matching, a caller must refresh it after changing those fields.
     */
    private String searchString;

    public UserInfo() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getRegionOfBirth() {
        return regionOfBirth;
    }

    public void setRegionOfBirth(String regionOfBirth) {
        this.regionOfBirth = regionOfBirth;
    }

    public String getDistrictOfBirth() {
        return districtOfBirth;
    }

    public void setDistrictOfBirth(String districtOfBirth) {
        this.districtOfBirth = districtOfBirth;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getPlaceOfLving() {
        return placeOfLving;
    }

    public void setPlaceOfLving(String placeOfLving) {
        this.placeOfLving = placeOfLving;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getIdentificationCardType() {
        return identificationCardType;
    }

    public void setIdentificationCardType(String identificationCardType) {
        this.identificationCardType = identificationCardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getTinNumber() {
        return tinNumber;
    }

    public void setTinNumber(String tinNumber) {
        this.tinNumber = tinNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getWorkPlaceName() {
        return workPlaceName;
    }

    public void setWorkPlaceName(String workPlaceName) {
        this.workPlaceName = workPlaceName;
    }

    public String getWorkStreetName() {
        return workStreetName;
    }

    public void setWorkStreetName(String workStreetName) {
        this.workStreetName = workStreetName;
    }

    public String getWorkZone() {
        return workZone;
    }

    public void setWorkZone(String workZone) {
        this.workZone = workZone;
    }

    public int getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(int houseNumber) {
        this.houseNumber = houseNumber;
    }

    public int getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(int tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getMjumbeName() {
        return mjumbeName;
    }

    public void setMjumbeName(String mjumbeName) {
        this.mjumbeName = mjumbeName;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }

    public String getAssistantPhone() {
        return assistantPhone;
    }

    public void setAssistantPhone(String assistantPhone) {
        this.assistantPhone = assistantPhone;
    }

    public int getMemberTypeId() {
        return memberTypeId;
    }

    public void setMemberTypeId(int memberTypeId) {
        this.memberTypeId = memberTypeId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isChairman() {
        return chairman;
    }

    public void setChairman(boolean chairman) {
        this.chairman = chairman;
    }

    public boolean isSignatory() {
        return signatory;
    }

    public void setSignatory(boolean signatory) {
        this.signatory = signatory;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public void setRequestUUID(String requestUUID) {
        this.requestUUID = requestUUID;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getUserInitial() {
        return userInitial;
    }

    public void setUserInitial(String userInitial) {
        this.userInitial = userInitial;
    }

    public String getUserFirstname() {
        return userFirstname;
    }

    public void setUserFirstname(String userFirstname) {
        this.userFirstname = userFirstname;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getMoreDetails() {
        return moreDetails;
    }

    public void setMoreDetails(String moreDetails) {
        this.moreDetails = moreDetails;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }
}
