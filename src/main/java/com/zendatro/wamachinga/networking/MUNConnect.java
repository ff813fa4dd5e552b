/*
 * Builds Volley JsonObjectRequest objects for the app's server endpoints and checks connectivity.
 * Each request method copies its arguments, or getters of a model object, into a String-to-String
 * map, wraps that map in a JSONObject, and returns a POST request to the URL it was given. Nothing
 * is sent until the caller adds the returned request to a Volley RequestQueue. Both listeners of
 * every request pass the server's JSONObject or the VolleyError straight to the supplied
 * VolleyCallback, so all parsing of results and handling of errors happen in the caller. The class
 * holds no fields, so one instance can build any number of requests.
 */
package com.zendatro.wamachinga.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.wamachinga.models.AttendateItem;
import com.zendatro.wamachinga.models.EndorseItem;
import com.zendatro.wamachinga.models.GroupItem;
import com.zendatro.wamachinga.models.GroupRule;
import com.zendatro.wamachinga.models.LoanItem;
import com.zendatro.wamachinga.models.LoanRule;
import com.zendatro.wamachinga.models.MeetingItem;
import com.zendatro.wamachinga.models.NotesItem;
import com.zendatro.wamachinga.models.UserInfo;
import com.zendatro.wamachinga.models.WithdrawItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MUNConnect {
    //checks whether the device has an active network connection
    public boolean isOnline(Context context) {
        // getSystemService returns Object, hence the cast; any Context can reach the system
        // connectivity service.
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo yields null when there is no default network, so the null check
        // must come before isConnected; a network that exists but is still connecting also gives
        // false.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    //password restore
    public JsonObjectRequest passwordRestore(String userPhone, String requestId,
                                             String restoreURL, final VolleyCallback callback
    ) {
        // Because the map is typed String to String, every value is serialized as a JSON string,
        // numbers included; in later methods a group id of 7 goes out as "7", not 7.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", userPhone);
        params.put("request_uuid", requestId);
        JSONObject postParams = new JSONObject(params);
        // JsonObjectRequest sends postParams as the body with a JSON content type and parses the
        // reply as a JSONObject; a reply that is not a JSON object reaches onFailure as a parse
        // error, not onSuccess.
        return new JsonObjectRequest(Request.Method.POST,
                restoreURL,
                postParams,
                response -> {
                    // Volley calls these listeners on the queue's delivery thread, the main thread
                    // for a default queue, so the callback may update views directly.
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }

    //    login
    public JsonObjectRequest userLogin(String userPhone, String userPassword, int groupId,
                                       String uniqueDeviceID, String requestId,
                                       String loginURL, final VolleyCallback callback
    ) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", userPhone);
        params.put("password", userPassword);
        params.put("device_uuid", uniqueDeviceID);
        // groupId is a primitive int, so the value can never be null; 0 is sent as "0".
        params.put("group_id", String.valueOf(groupId));
        params.put("request_uuid", requestId);
        // os is the constant "android" for every login built here; only the other keys vary
        // between calls.
        params.put("os", "android");
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                loginURL,
                postParams,
                response -> {
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }

    //update loan rules
    public JsonObjectRequest updateLoanRules(LoanRule currentLoanRule, int groupId,
                                             String currentUserPhone, String requestId, String updateLoanRuleURL,
                                             final VolleyCallback callback) {
        // Every getter of currentLoanRule is called while building the map, so a null rule throws
        // NullPointerException here, before any request exists.
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", String.valueOf(groupId));
        params.put("rule_id", String.valueOf(currentLoanRule.getRuleId()));
        params.put("phone", currentUserPhone);
        // Minimum and maximum amounts, like the loan terms below, are sent as given; this method
        // does not compare them with each other.
        params.put("minimum_amount", String.valueOf(currentLoanRule.getMinimumAmount()));
        params.put("maximum_amount", String.valueOf(currentLoanRule.getMaximumAmount()));
        params.put("interest_rate", String.valueOf(currentLoanRule.getInterestRate()));
        params.put("repayment_frequency", String.valueOf(currentLoanRule.getRepaymentFrequency()));
        params.put("threshold_percent", String.valueOf(currentLoanRule.getThresholdPercent()));
        params.put("min_loan_term", String.valueOf(currentLoanRule.getMinLoanTerm()));
        params.put("max_loan_term", String.valueOf(currentLoanRule.getMaxLoanTerm()));
        params.put("request_uuid", requestId);
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                updateLoanRuleURL,
                postParams,
                response -> {
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }

    //update general rules
    public JsonObjectRequest updateGeneralRules(GroupRule currentGroupRule, int groupId,
                                                String currentUserPhone, String requestId, String updateGeneralRulesURL,
                                                final VolleyCallback callback) {
        // product_name and customer_type are put as returned. Every other rule field goes through
        // String.valueOf.
        Map<String, String> params = new HashMap<String, String>();
        // As in updateLoanRules, a null currentGroupRule fails at the first getter call, before
        // the request is created.
        params.put("group_id", String.valueOf(groupId));
        params.put("rule_id", String.valueOf(currentGroupRule.getRuleId()));
        params.put("phone", currentUserPhone);
        params.put("unpaid_loans", String.valueOf(currentGroupRule.getUnpaindLoans()));
        params.put("membership_duration", String.valueOf(currentGroupRule.getMemberDuraionInMonths()));
        params.put("shares", String.valueOf(currentGroupRule.getNumberOfShares()));
        params.put("group_size", String.valueOf(currentGroupRule.getGroupSize()));
        params.put("minimum_savings", String.valueOf(currentGroupRule.getMinimumSaving()));
        params.put("product_name", currentGroupRule.getProductName());
        params.put("product_sell_price", String.valueOf(currentGroupRule.getProductSellPrice()));
        params.put("product_buy_price", String.valueOf(currentGroupRule.getProductBuyPrice()));
        params.put("customer_type", currentGroupRule.getCustomerType());
        params.put("request_uuid", requestId);
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                updateGeneralRulesURL,
                postParams,
                response -> {
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }

    //personal withdraws
    public JsonObjectRequest getAllPersonalWithdraws(String userPhone, int memberId, int groupId,
                                                     String requestId, String personalWithdrawURL,
                                                     final VolleyCallback callback) {
        // memberId and groupId are ints turned into text, e.g. 12 and 3 become "12" and "3"; the
        // caller's phone is posted as a separate key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", userPhone);
        params.put("group_id", String.valueOf(groupId));
        params.put("member_id", String.valueOf(memberId));
        params.put("request_uuid", requestId);
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                personalWithdrawURL,
                postParams,
                response -> {
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }

    //get all group types
    public JsonObjectRequest getGroupTypes(String requestUuid, String getGroupTypesUrl, final VolleyCallback callback) {
        // The body carries only request_uuid, so this request needs no user, phone or group data,
        // unlike the other requests in this class.
        Map<String, String> params = new HashMap<String, String>();
        params.put("request_uuid", requestUuid);
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST, getGroupTypesUrl, postParams,
                response ->
                        callback.onSuccess(response),
                error -> callback.onFailure(error)
        );
    }

    //    load Group Members
    public JsonObjectRequest loadGroupMembers(String userPhone, int assignedToGroupId,
                                              int lastMemberId, String reqId, String loadMembersURL,
                                              final VolleyCallback callback
    ) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", userPhone);
        params.put("group_id", String.valueOf(assignedToGroupId));
        params.put("request_uuid", reqId);
        // lastMemberId goes under last_member_id as text, e.g. 40 becomes "40", alongside the
        // caller's phone and group.
        params.put("last_member_id", String.valueOf(lastMemberId));
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                loadMembersURL,
                postParams,
                response -> {
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }

    //this is to make a server request
    public JsonObjectRequest makeServerRequest(String phoneNumber, int group_id, String request_id,
                                               String request_server_url, final VolleyCallback callback
    ) {
        // Posts just phone, group_id and request_uuid, so it suits any endpoint needing only those
        // keys; the URL alone decides which server action runs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("group_id", String.valueOf(group_id));
        params.put("request_uuid", request_id);
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                request_server_url,
                postParams,
                response -> {
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }

    //send member meeting notes
    public JsonObjectRequest sendMemberMeetingNotes(NotesItem notesItem, String addNotesURL,
                                                    final VolleyCallback callback) {
        // This posts the note text together with its group, member and meeting ids. request_uuid
        // is read from the NotesItem, not passed as an argument.
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", String.valueOf(notesItem.getGroupId()));
        params.put("member_id", String.valueOf(notesItem.getMemberId()));
        params.put("meeting_id", String.valueOf(notesItem.getMeetingId()));
        // The note text is put as getNote returns it; it is not trimmed or length-checked here.
        params.put("note", notesItem.getNote());
        params.put("request_uuid", notesItem.getRequestUUID());
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                addNotesURL,
                postParams,
                response -> callback.onSuccess(response),
                error -> callback.onFailure(error));

    }

    //    request group meetings
    public JsonObjectRequest requestGroupMeetings(int currentUserGroup, String requestId, String requestMeetingsURL,
                                                  final VolleyCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", String.valueOf(currentUserGroup));
        params.put("request_uuid", requestId);
        JSONObject postParams = new JSONObject(params);
        // The expression-lambda listeners here behave the same as the block-bodied ones in earlier
        // methods; both forward the value unchanged.
        return new JsonObjectRequest(Request.Method.POST,
                requestMeetingsURL,
                postParams,
                response -> callback.onSuccess(response),
                error -> callback.onFailure(error));
    }

    //download user picture from the server
    public JsonObjectRequest loadProfilePicture(UserInfo userInfo, String requestId, String profilePictureURL,
                                                final VolleyCallback callback) {
        // The reply is parsed as a JSONObject like every other request here, so any picture data
        // has to arrive inside a JSON object; a raw image body would reach onFailure as a parse
        // error.
        Map<String, String> params = new HashMap<String, String>();
        // phone comes from getUserPhone, a different getter from the getPhone that
        // registerGroupMember reads.
        params.put("phone", userInfo.getUserPhone());
        params.put("group_id", String.valueOf(userInfo.getGroupId()));
        params.put("request_uuid", requestId);
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST, profilePictureURL, postParams,
                response ->
                        callback.onSuccess(response),
                error -> callback.onFailure(error)
        );
    }

    //	 activate group by SMS
    public JsonObjectRequest activateGroupBySMS(String messengerPhone, String activationCode, String requestId,
                                                String activationURL, final VolleyCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("activation_code", activationCode);
        params.put("request_uuid", requestId);
        // messengerPhone is posted under chairman_phone, next to the activation code and request
        // id.
        params.put("chairman_phone", messengerPhone);
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST, activationURL, postParams,
                response ->
                        callback.onSuccess(response),
                error -> callback.onFailure(error)
        );
    }

    //    log User Meeting Attendance
    public JsonObjectRequest logUserMeetingAttendance(AttendateItem userAttendateItem,
                                                      String logMeetingURL, final VolleyCallback callback) {
        // Every value, request_uuid included, is read from the AttendateItem, so the caller must
        // set the item's request id before building this request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", userAttendateItem.getPhone());
        params.put("member_id", String.valueOf(userAttendateItem.getMemberId()));
        params.put("group_id", String.valueOf(userAttendateItem.getGroupId()));
        params.put("request_uuid", userAttendateItem.getRequestUUID());
        params.put("meeting_activity_id", String.valueOf(userAttendateItem.getMeetingActivityId()));
        params.put("meeting_id", String.valueOf(userAttendateItem.getMeetingId()));
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                logMeetingURL, postParams, response -> callback.onSuccess(response),
                error -> callback.onFailure(error));
    }

    //    schedule A New Meeting
    public JsonObjectRequest scheduleANewMeeting(MeetingItem scheduleNewMeetingItem,
                                                 String groupMeetingURL, final VolleyCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", scheduleNewMeetingItem.getPhone());
        params.put("member_id", String.valueOf(scheduleNewMeetingItem.getMemberId()));
        params.put("group_id", String.valueOf(scheduleNewMeetingItem.getGroupId()));
        params.put("request_uuid", scheduleNewMeetingItem.getRequestUUID());
        // is_chairman and editing go through String.valueOf, so whatever their types they reach
        // the server as text, e.g. "true" rather than a JSON true.
        params.put("is_chairman", String.valueOf(scheduleNewMeetingItem.getChairman()));
        // start_date and end_date are sent in whatever text form MeetingItem holds; no parsing or
        // format check happens here.
        params.put("start_date", scheduleNewMeetingItem.getStartDate());
        params.put("end_date", scheduleNewMeetingItem.getEndDate());
        params.put("location", scheduleNewMeetingItem.getLocation());
        params.put("agenda", scheduleNewMeetingItem.getAgenda());
        params.put("editing", String.valueOf(scheduleNewMeetingItem.isEditingMode()));
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                groupMeetingURL, postParams,
                response -> callback.onSuccess(response),
                error -> callback.onFailure(error));
    }

    //    request Meeting Activity
    public JsonObjectRequest requestMeetingActivity(MeetingItem meetingItem,
                                                    String meetingActivityURL, final VolleyCallback callback) {
        // Of the MeetingItem only the group id, request id and meeting id are read; other fields
        // set on the item are not sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", String.valueOf(meetingItem.getGroupId()));
        params.put("request_uuid", meetingItem.getRequestUUID());
        params.put("meeting_id", String.valueOf(meetingItem.getMeetingId()));
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                meetingActivityURL, postParams, response -> callback.onSuccess(response),
                error -> callback.onFailure(error));
    }

    //    load Member Transactions Or Loans
    public JsonObjectRequest memberTransactionsOrLoans(int memberIdFrom, int groupId, String requestId,
                                                       String memberTransactionsURL, final VolleyCallback callback) {
        // The body is the same whether transactions or loans are wanted, so which list comes back
        // depends only on the URL passed in.
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", String.valueOf(memberIdFrom));
        params.put("group_id", String.valueOf(groupId));
        params.put("request_uuid", requestId);
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                memberTransactionsURL, postParams, response -> callback.onSuccess(response),
                error -> callback.onFailure(error));
    }

    //    check If There Is An App Update
    public JsonObjectRequest checkIfThereIsAnAppUpdate(String currentUserPhone, String currentVersion,
                                                       String checkUpdateUrl, final VolleyCallback callback) {
        // Only phone and app_version are posted; unlike most requests in this class, no
        // request_uuid is sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", currentUserPhone);
        params.put("app_version", currentVersion);
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                checkUpdateUrl, postParams, response -> callback.onSuccess(response),
                error -> callback.onFailure(error));
    }

    //	 register Group Member
    public JsonObjectRequest registerGroupMember(UserInfo userInfo, String registrationUrl, final VolleyCallback callback) {

        // The key strings are the server's field names; renaming any key here changes what the
        // server receives under that field.
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", String.valueOf(userInfo.getGroupId()));
        params.put("identity_type_id", userInfo.getIdentificationCardType());
        params.put("member_type_id", String.valueOf(userInfo.getMemberTypeId()));
        params.put("namba_ya_kitambulisho", userInfo.getCardNumber());
        params.put("jina_la_kwanza", userInfo.getFirstName());
        params.put("jina_la_baba", userInfo.getLastName());
        params.put("jina_la_ukoo", userInfo.getSurName());
        params.put("tin_number", userInfo.getTinNumber());
        params.put("account_number", userInfo.getAccountNumber());
        params.put("bank_name", userInfo.getBankName());
        params.put("password", userInfo.getPassword());
        // isApproved goes through String.valueOf, so it is sent as text such as "true".
        params.put("approved", String.valueOf(userInfo.isApproved()));
        params.put("request_uuid", userInfo.getRequestUUID());
        params.put("tar_kuzaliwa", userInfo.getDateOfBirth());
        params.put("region", userInfo.getRegionOfBirth());
        params.put("wilaya_kuzaliwa", userInfo.getDistrictOfBirth());
        params.put("mahali_anapoishi", userInfo.getPlaceOfLving());
        params.put("jina_la_mjumbe", userInfo.getMjumbeName());
        // namba_ya_simu takes getPhone, whereas activateMember and loadProfilePicture read
        // getUserPhone; they are separate getters of UserInfo.
        params.put("namba_ya_simu", userInfo.getPhone());
        // House and table numbers are converted with String.valueOf, e.g. 15 becomes "15", while
        // every other value here is put as its getter returns it.
        params.put("namba_ya_nyumba", String.valueOf(userInfo.getHouseNumber()));
        params.put("kazi", userInfo.getOccupation());
        params.put("mahali_pa_kazi", userInfo.getWorkPlaceName());
        params.put("mtaa", userInfo.getWorkStreetName());
        params.put("gender", userInfo.getGender());
        params.put("zone", userInfo.getWorkZone());
        params.put("namba_ya_meza", String.valueOf(userInfo.getTableNumber()));
        params.put("tarehe_ya_usajili", userInfo.getRegistrationDate());
        params.put("jina_la_msaidizi", userInfo.getAssistantName());
        params.put("simu_ya_msaidizi", userInfo.getAssistantPhone());
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST, registrationUrl, postParams,
                response ->
                        callback.onSuccess(response),
                error -> callback.onFailure(error)
        );
    }

    //	 activate Member
    public JsonObjectRequest activateMember(UserInfo memberInfo, String messengerPhone, String requestId,
                                            String activateMemberURL, final VolleyCallback callback) {

        // Two phones are sent. messengerPhone goes under chairman_or_signatory_phone, and the
        // phone of the member being activated comes from memberInfo under member_phone.
        Map<String, String> params = new HashMap<String, String>();
        // group_id comes from memberInfo, so the member's record must carry the right group before
        // this request is built.
        params.put("group_id", String.valueOf(memberInfo.getGroupId()));
        params.put("request_uuid", requestId);
        params.put("chairman_or_signatory_phone", messengerPhone);
        params.put("member_phone", memberInfo.getUserPhone());
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST, activateMemberURL, postParams,
                response ->
                        callback.onSuccess(response),
                error -> callback.onFailure(error)
        );
    }

    //	 register Group
    public JsonObjectRequest registerGroup(GroupItem currentGroup, String registrationUrl, final VolleyCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", currentGroup.getName());
        params.put("description", currentGroup.getDescription());
        params.put("account_number", currentGroup.getAccount_number());
        // location is filled from getRegion and address from getDistrict; keys and getters differ
        // in name, so a change on either side has to keep this pairing.
        params.put("location", currentGroup.getRegion());
        params.put("address", currentGroup.getDistrict());
        params.put("found_on_date", currentGroup.getFound_on_date());
        params.put("umbrella_id", String.valueOf(currentGroup.getUmbrella_id()));
        params.put("group_type_id", String.valueOf(currentGroup.getGroup_type_id()));
        params.put("registered_number", currentGroup.getRegistered_number());
        params.put("meeting_place", currentGroup.getMeeting_place());
        params.put("number_of_members", String.valueOf(currentGroup.getNumber_of_members()));
        // The three officer phones go out under separate keys, each put as returned, with no
        // format check.
        params.put("chairman_phone", currentGroup.getChairman_phone());
        params.put("request_uuid", currentGroup.getRequestUUID());
        params.put("secretary_phone", currentGroup.getSecretary_phone());
        params.put("treasurer_phone", currentGroup.getTreasurer_phone());
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST, registrationUrl, postParams,
                response ->
                        callback.onSuccess(response),
                error -> callback.onFailure(error)
        );
    }


    //    request subscription types, auth key or playlist types
    public JsonObjectRequest getSubscriptionTypesOrAuthKeyOrPlaylistTypes(String userPhone, String code, String metaDataEndpoint,
                                                                          final VolleyCallback callback
    ) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", userPhone);
        params.put("code", code);
        // api_key and service_name are constants set in this method, the same on every call; only
        // phone, code and the endpoint change from call to call.
        params.put("api_key", "YOUR_API_KEY");
        params.put("service_name", "serviceName");
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                metaDataEndpoint,
                postParams,
                response -> {
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }

    //    sending withdraw request JSON type
    public JsonObjectRequest sendWithdrawRequest(WithdrawItem withdrawItem, String withdrawRequestUrl,
                                                 final VolleyCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", withdrawItem.getUserPhone());
        params.put("group_id", String.valueOf(withdrawItem.getGroupId()));
        params.put("request_uuid", withdrawItem.getRequestId());
        // amount is text from String.valueOf, so its form follows the getter's type: a double
        // 2500.0 prints as "2500.0", an int 2500 as "2500".
        params.put("amount", String.valueOf(withdrawItem.getAmount()));
        params.put("description", withdrawItem.getDescription());
        // selection is put as getSelection returns it; description above is handled the same way.
        params.put("selection", withdrawItem.getSelection());
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                withdrawRequestUrl,
                postParams,
                response -> {
                callback.onSuccess(response);
            },
            error -> {
                callback.onFailure(error);
            });
    }

    //send loans request
    public JsonObjectRequest sendLoanRequest(LoanItem loanItem, String loanRequestUrl,
                                             final VolleyCallback callback){
        // Unlike a savings withdrawal (sendWithdrawRequest), a loan request posts duration and no
        // selection key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", String.valueOf(loanItem.getGroupId()));
        params.put("phone", loanItem.getPhone());
        params.put("description", loanItem.getDescription());
        params.put("amount", String.valueOf(loanItem.getAmount()));
        // The loan length is posted under duration, the same key sendEndorseRequest uses for its
        // duration.
        params.put("duration", String.valueOf(loanItem.getLoanDuration()));
        params.put("request_uuid", loanItem.getRequestId());
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                loanRequestUrl,
                postParams,
                response -> {
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }

    /**
     * Posts the current user's endorse status for a requested amount, with the requesting member's
     * id, the duration and withdraw_req_id tying it to one earlier request; the same POST and
     * callback pattern as above applies.
     */
    public JsonObjectRequest sendEndorseRequest(EndorseItem endorseItem, String endorseRequestUrl,
                                                final VolleyCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", String.valueOf(endorseItem.getCurrentUserGroup()));
        params.put("phone", endorseItem.getCurrentUserPhone());
        // The endorse status is put as getEndorseStatus returns it, so its exact text is what the
        // server receives under endorse.
        params.put("endorse", endorseItem.getEndorseStatus());
        params.put("amount", String.valueOf(endorseItem.getRequestedAmount()));
        params.put("member_id", String.valueOf(endorseItem.getRequestedMemberId()));
        params.put("request_uuid", endorseItem.getRequestUuid());
        params.put("duration", String.valueOf(endorseItem.getDuration()));
        // withdraw_req_id comes from getWithdrawId through String.valueOf, e.g. 88 becomes "88";
        // with member_id it links this endorsement to one request.
        params.put("withdraw_req_id", String.valueOf(endorseItem.getWithdrawId()));
        JSONObject postParams = new JSONObject(params);
        return new JsonObjectRequest(Request.Method.POST,
                endorseRequestUrl,
                postParams,
                response -> {
                    callback.onSuccess(response);
                },
                error -> {
                    callback.onFailure(error);
                });
    }//send endorsement request to the server for approvals

}
