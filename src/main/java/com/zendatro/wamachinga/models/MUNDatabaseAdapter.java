/*
 * Stores the app's local data in one SQLite database and exposes it through a single adapter
 * class. Each method asks the shared helper for the database, builds a query or a ContentValues
 * map, and closes its cursor before returning plain model objects. The nested helper is a
 * process-wide singleton: it creates every table on first open, and when upgrading from version 1
 * it adds the bank table. Most methods take the table name from the caller, so the column names
 * they read or write must match that table's schema string. Writers return the row id from insert;
 * readers fall back to null, an empty list, "", 0 or -1 when no row matches.
 */
package com.zendatro.wamachinga.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListAdapter;

import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Every public method here goes through the one shared helper, so all adapter instances in a
 * process work on the same database file. Column and table names are concatenated into SQL text,
 * while most lookup values are bound as "?" arguments.
 */
public class MUNDatabaseAdapter {

    /**
     * Owns the schema strings and the create and upgrade steps; SQLiteOpenHelper runs onCreate or
     * onUpgrade the first time a readable or writable database is requested, not when the helper
     * is constructed.
     */
    static class DatabaseOpenHelper extends SQLiteOpenHelper {
        // Database name
        private static final String DATABASE_NAME = "fin_kikundi_chetu.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions
         * on devices that already have the file, so any new table must be added both to onCreate
         * and to onUpgrade.
         */
        private static final int DATABASE_VERSION = 2;
        // Database instance
        private static DatabaseOpenHelper instance;
        /**
         * Kept only so that onCreate can report a failed CREATE statement through MUNMessage; it
         * holds the application context passed in by getInstance.
         */
        private Context context;

        // Database schema as a static SQL statement
        private static final String userInfoTableSql = "CREATE TABLE user_info_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, first_name VARCHAR(300), last_name VARCHAR(300), is_signatory INTEGER, " +
                "is_chairman INTEGER, group_id INTEGER, approved INTEGER, phone VARCHAR(20), password VARCHAR(200), request_uuid VARCHAR(300), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Repeats the identity columns of user_info_tb, adds display columns (user_initial,
         * user_role, more_details, profile_url) and has no password column; populateUserInfo fills
         * the extra columns only in its "group_operation" branch, and getUserData,
         * getGroupMemberInfo and getSearchableITemListFromDB read them back.
         */
        private static final String groupMemberTableSql = "CREATE TABLE group_member_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, first_name VARCHAR(300), last_name VARCHAR(300), is_signatory INTEGER, " +
                "profile_url TEXT, is_chairman INTEGER, group_id INTEGER, approved INTEGER, phone VARCHAR(20), request_uuid VARCHAR(300), " +
                "user_initial VARCHAR(300), user_first_name VARCHAR(300), user_role VARCHAR(300), user_phone VARCHAR(300), more_details TEXT, " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * approved is stored as an integer flag, and getAllPersonalWithdraws turns 1 into true and
         * anything else into false; getTotalAmountBy can sum this table's amount column for one
         * member or group.
         */
        private static final String allPersonalWithdrawTableSql = "CREATE TABLE all_personal_withdraw_tb "
               + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, withdraw_id INTEGER, " +
                "amount INTEGER, description VARCHAR(300), approved INTEGER, number_of_votes INTEGER, " +
                "number_of_signatories INTEGER, member_id INTEGER, group_id INTEGER, date_created VARCHAR(50), " +
                "request_uuid VARCHAR(300), selection VARCHAR(30), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Written by populateGroupLoan; date_created is a caller-supplied string, while created_at
         * is filled by SQLite's CURRENT_TIMESTAMP default when the row is inserted.
         */
        private static final String groupLoanTableSql = "CREATE TABLE group_loan_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, amount INTEGER, " +
                "total_amount INTEGER, date_created VARCHAR(50), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        /**
         * Every column apart from _id and created_at is text, so the generic string readers such
         * as getStoredDBStringBy can read any of them by column name.
         */
        private static final String appVersionTrackerTableSql = "CREATE TABLE app_version_tracker "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(100), version_name VARCHAR(100), " +
                "status VARCHAR(5), description VARCHAR(100), message VARCHAR(100), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";




        /**
         * Like user_info_tb, but with an account_number column and no password; rows here can be
         * checked with the generic existence and lookup helpers, which take the table name as an
         * argument.
         */
        private static final String memberRegTableSql = "CREATE TABLE member_reg_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, first_name VARCHAR(300), last_name VARCHAR(300), " +
                "account_number VARCHAR(300), is_signatory INTEGER, is_chairman INTEGER, group_id INTEGER, " +
                "approved INTEGER, phone VARCHAR(20), request_uuid VARCHAR(300), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        /**
         * Rows come from trackUserLoginGroup and are listed newest first by
         * getUserGroupTrackerCursor; the _id column is what lets that cursor back a
         * SimpleCursorAdapter.
         */
        private static final String userGroupLoginTrackerTableSql = "CREATE TABLE user_group_login_tracker_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, group_name VARCHAR(300), " +
                "phone VARCHAR(300), password VARCHAR(300)," +
                " created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * activated and logged_in hold 1 for true; getCurrentUserInfo reads every row and keeps
         * the values of the last row it visits, so with several rows only that last one counts.
         */
        private static final String currentUserTypeTableSql = "CREATE TABLE current_user_type_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, activated INTEGER, logged_in INTEGER, " +
                "user_type VARCHAR(500)," +
                " created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        /**
         * Shares the item_id and name columns with group_type_tb, so getGroupTypeId,
         * getActiveGroups and getItemNames work on either table when given its name.
         */
        private static final String umbrellaTypeTableSql = "CREATE TABLE umbrella_type_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, name VARCHAR(500), " +
                "description VARCHAR(500)," +
                " created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * populateGroupType fills item_id with the group type id; getGroupTypeId returns that
         * item_id for a given name, and getActiveGroups lists the names.
         */
        private static final String groupTypeTableSql = "CREATE TABLE group_type_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, name VARCHAR(500), " +
                "creation_date VARCHAR(50), " +
                "address VARCHAR(500), " +
                "chairman_phone VARCHAR(30), " +
                "secretary_phone VARCHAR(30), " +
                "treasurer_phone VARCHAR(30)," +
                " created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * The tab character between two column definitions is plain whitespace to SQLite. This
         * table spells its uuid column requestUUID, unlike request_uuid elsewhere, so generic
         * lookups against it must use that spelling.
         */
        private static final String groupRegTableSql = "CREATE TABLE group_reg_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(500)," +
                " description VARCHAR(500), account_number VARCHAR(500), region VARCHAR(500), " +
                "district VARCHAR(500),\tfound_on_date VARCHAR(500), umbrella_id INTEGER, " +
                "group_type_id INTEGER, registered_number VARCHAR(500), meeting_place VARCHAR(500), " +
                "number_of_members INTEGER, chairman_phone VARCHAR(500), secretary_phone VARCHAR(500), treasurer_phone VARCHAR(500), " +
                "requestUUID VARCHAR(300), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        /**
         * status and scheduled are written from MeetingItem and read back with 1 meaning true;
         * getPreviousOrNextMeeting filters on scheduled = 1 and hands out _id as the item offset.
         */
        private static final String groupMeetingTableSql = "CREATE TABLE group_meeting_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, meeting_id INTEGER, region VARCHAR(300), " +
                "agenda VARCHAR(300), start_date VARCHAR(30), end_date VARCHAR(30), " +
                "logged_at VARCHAR(30), group_id INTEGER, request_uuid VARCHAR(300), " +
                "status INTEGER, scheduled INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * opened, closed and on_progress come from trackMeetingActivity as flag values, and
         * meeting_id and group_id link each activity to its meeting and group.
         */
        private static final String meetingActivityTableSql = "CREATE TABLE meeting_activity_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_id INTEGER, opened INTEGER, " +
                "closed INTEGER, on_progress INTEGER, meeting_id INTEGER, group_id INTEGER, " +
                "logged_at VARCHAR(300), request_uuid VARCHAR(300), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * One row per logged attendance, written by logMeetingAttendance; meeting_activity_id and
         * meeting_id tie the entry to a meeting activity.
         */
        private static final String attendanceTableSql = "CREATE TABLE attendance_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, phone VARCHAR(30), member_id INTEGER, " +
                "group_id INTEGER, request_uuid VARCHAR(300), meeting_activity_id INTEGER, meeting_id INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Differs from member_transactions_tb only in its last id column (group_id rather than
         * member_id); getTransactionData and getTopTenTransactions read only the shared columns,
         * so both schemas must keep those identical.
         */
        private static final String groupTransactionsTableSql = "CREATE TABLE group_transactions_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, transaction_id INTEGER, transaction_type INTEGER, " +
                "amount INTEGER, transaction_date VARCHAR(300), amount_details VARCHAR(300), " +
                "transaction_op_type VARCHAR(300), operation_type_name VARCHAR(300), operation_user_name VARCHAR(300), " +
                "operation_date VARCHAR(300), operation_amount VARCHAR(300), group_id INTEGER," +
                " created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * populateMemberTransactions fills member_id here only when its type argument is
         * "memberTypeTransactions"; otherwise it writes group_id, which exists only in the group
         * table.
         */
        private static final String memberTransactionsTableSql = "CREATE TABLE member_transactions_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, transaction_id INTEGER, transaction_type INTEGER, " +
                "amount INTEGER, transaction_date VARCHAR(300), amount_details VARCHAR(300), " +
                "transaction_op_type VARCHAR(300), operation_type_name VARCHAR(300), operation_user_name VARCHAR(300), " +
                "operation_date VARCHAR(300), operation_amount VARCHAR(300), member_id INTEGER," +
                " created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Read by getGeneralRules, which returns the last row read, and by getGroupAndLoanRules,
         * which copies five of these counters into a LoanRule.
         */
        private static final String groupGeneralRulesTableSql = "CREATE TABLE group_general_rules_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, rule_id INTEGER, number_of_unpaid_loans INTEGER, " +
                "group_id INTEGER, membership_duration INTEGER, minimum_savings INTEGER, " +
                "number_of_shares INTEGER, group_size INTEGER, product_name VARCHAR(300), " +
                "product_sell_price INTEGER, product_buy_price INTEGER, customer_type VARCHAR(300), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        /**
         * interest_rate is an INTEGER column, so a fractional rate is not kept as a fraction once
         * stored in this column; getLoanRules and getGroupAndLoanRules read it back with getInt.
         */
        private static final String groupLoanRulesTableSql = "CREATE TABLE group_loan_rules_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, rule_id INTEGER, group_id INTEGER, " +
                "description VARCHAR(300), minimum_amount INTEGER, maximum_amount INTEGER, " +
                "interest_rate INTEGER, repayment_frequency INTEGER, threshold_percent INTEGER, " +
                "min_loan_term INTEGER, max_loan_term INTEGER, " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Holds the device notification token; deleteOldUUID empties the table and
         * populateDeviceNotificationToken adds a row, so clearing before adding leaves exactly one
         * token.
         */
        private static final String notificationTrackerTableSql = "CREATE TABLE notification_tracker_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR(200)," +
                " created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * withdraw_date receives the item's createdAt value and is read back into setCreatedAt by
         * getPendingWithDraws, so the column name and the model field differ on purpose.
         */
        private static final String pendingWithdrawTableSql = "CREATE TABLE pending_withdraw_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, withdraw_id INTEGER, amount INTEGER, " +
                "duration INTEGER, user_description VARCHAR(300), member_id INTEGER," +
                " withdraw_date VARCHAR(300), signatures INTEGER," +
                " total_group_signatures INTEGER, request_id VARCHAR(300)," +
                " group_id INTEGER, first_name VARCHAR(300)," +
                " date_info VARCHAR(300)," +
                " created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Each row records one endorsement by the phone in current_user_phone for a withdrawal,
         * keyed by both withdraw_id and withdraw_request_uuid.
         */
        private static final String endorsementTrackerTableSql = "CREATE TABLE endorsement_tracker_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, withdraw_id INTEGER, " +
                "withdraw_request_uuid VARCHAR(300), current_user_phone VARCHAR(20), withdraw_member_id INTEGER," +
                " created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Shares an identical column list with the scratchpad table below, so storeMeetingNotes
         * and trackUserCurrentNotes can target either one by name.
         */
        private static final String meetingNotesTableSql = "CREATE TABLE meeting_notes_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, notes_id INTEGER, member_id INTEGER, group_id INTEGER, " +
                "meeting_id INTEGER, note TEXT, request_uuid VARCHAR(300), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Same columns as meeting_notes_tb; trackUserCurrentNotes updates rows here by meeting_id
         * when given this table name.
         */
        private static final String meetingNotesScratchpadTableSql = "CREATE TABLE meeting_notes_scratchpad_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, notes_id INTEGER, member_id INTEGER, group_id INTEGER, " +
                "meeting_id INTEGER, note TEXT, request_uuid VARCHAR(300), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        /**
         * Written by trackChairmanLog with a group id and an activation code.
         */
        private static final String chairmanRegTableSql = "CREATE TABLE chairman_reg_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, " +
                "activation_code VARCHAR(300), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        /**
         * storePendingUserRegistration and getPendingMemberInfo each list these column names by
         * hand, so renaming a column here means editing both methods. namba_ya_nyumba is declared
         * as text but read with getInt.
         */
        private static final String pendingUserRegistrationTableSql = "CREATE TABLE pending_user_registration_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER," +
                " member_type_id INTEGER, identity_type_name VARCHAR(500), namba_ya_kitambulisho VARCHAR(500), " +
                "jina_la_kwanza VARCHAR(500), jina_la_baba VARCHAR(500), jina_la_ukoo VARCHAR(500), " +
                "tin_number VARCHAR(70), account_number VARCHAR(60), bank_name VARCHAR(500), "+
                "password VARCHAR(20), approved INTEGER, request_uuid VARCHAR(500), tar_kuzaliwa VARCHAR(100), " +
                "region VARCHAR(500), wilaya_kuzaliwa VARCHAR(500), mahali_anapoishi VARCHAR(500), " +
                "jina_la_mjumbe VARCHAR(500), namba_ya_simu VARCHAR(500), namba_ya_nyumba VARCHAR(500), " +
                "kazi VARCHAR(500), mahali_pa_kazi VARCHAR(500), mtaa VARCHAR(500), " +
                "zone VARCHAR(500), namba_ya_meza INTEGER, tarehe_ya_usajili VARCHAR(50), " +
                "jina_la_msaidizi VARCHAR(500), simu_ya_msaidizi VARCHAR(500), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";



        //Table SQL for playlist
        private static final String playlistTypeTableSql = "CREATE TABLE playlist_type_tb "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(300), " +
                "playlist_id VARCHAR(300), status INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        //Table SQL for loan simulation
        private static final String loanSimulationColumnsSql = " " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, mkopo INTEGER, riba INTEGER, rejesho INTEGER, " +
                "tarehe VARCHAR(200), iliyolipwa INTEGER, iliyobakia INTEGER, " +
                "maelezo TEXT, muda_wa_mkopo INTEGER, request_uuid VARCHAR(200), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Both loan tables are built from loanSimulationColumnsSql, so populateLoanRequestInfo,
         * buildLoanRequestValues and getLoanSimulationData can target either table by name;
         * editing the shared column string changes both tables.
         */
        private static final String loanSimulationTableSql = "CREATE TABLE loan_simulation_table_tb" + loanSimulationColumnsSql;

        // TABLE SQL for calculated loans
        private static final String loanHistoryTableSql = "CREATE TABLE loan_history_tb" + loanSimulationColumnsSql;


        //Table SQL for failed loan request
        private static final String failedLoanRequestTableSql = "CREATE TABLE failed_loan_req_tb " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, amount INTEGER, " +
                "duration INTEGER, phone VARCHAR(300), loan_description VARCHAR(300), request_uuid VARCHAR(300), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        //Table SQL for unpaid loan
        private static final String unpaidLoansTableSql = "CREATE TABLE unpaid_laons_tb " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, amount INTEGER, description VARCHAR(300), " +
                "duration INTEGER, start_date VARCHAR(50), end_date VARCHAR(50), " +
                "member_id INTEGER, group_id INTEGER, updated_at VARCHAR(50), " +
                "request_uuid VARCHAR(300), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * storeVideoInfo inserts a row per video, and getStoredVideoByID finds it again by
         * video_id.
         */
        private static final String generalTrainingTableSql = "CREATE TABLE general_training_table_tb " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, likes VARCHAR(200), dislikes INTEGER, " +
                "views INTEGER, comments INTEGER, title TEXT, " +
                "description TEXT, duration VARCHAR(100), video_id VARCHAR(300), " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        /**
         * The same string is run by onCreate for new installs and by onUpgrade for version 1
         * files, so both paths end with an identical bank table.
         */
        private static final String bankTableSql = "CREATE TABLE bank_tb " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, bank_id INTEGER, name VARCHAR(300)," +
                " initial VARCHAR(3), description TEXT, " +
                "status INTEGER, support_number VARCHAR(30), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";


        /**
         * Lazily builds the single helper the first time it is asked for and returns that same
         * object afterwards; the first caller's context decides which application context is kept.
         */
        public static DatabaseOpenHelper getInstance(Context context) {

            // Use the application context, which will ensure that you
            // don't accidentally leak an Activity's context.
            if (instance == null) {
                // Only the application context is stored, so the helper does not hold on to
                // whichever Activity or Service called first.
                instance = new DatabaseOpenHelper(context.getApplicationContext());
            }
            return instance;
        }

        /**
         * Package-private so that code in this package can build a helper directly, although the
         * adapter itself only ever obtains one through getInstance.
         */
        DatabaseOpenHelper(Context context) {
            // Passes the file name, the default cursor factory (null) and the schema version; the
            // file is opened or created on the first getReadableDatabase or getWritableDatabase
            // call.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }


        /**
         * Runs once, when the database file does not yet exist. The tables have no foreign keys,
         * so the order of these statements does not matter.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // All CREATE statements share one try block: if one throws, the statements after it
            // are skipped and the error goes to the message call below rather than propagating.
            try {
                db.execSQL(userInfoTableSql);
                db.execSQL(groupMemberTableSql);
                db.execSQL(appVersionTrackerTableSql);
                db.execSQL(groupLoanTableSql);
                db.execSQL(memberRegTableSql);
                db.execSQL(memberTransactionsTableSql);
                db.execSQL(groupTransactionsTableSql);
                db.execSQL(groupGeneralRulesTableSql);
                db.execSQL(groupLoanRulesTableSql);
                db.execSQL(notificationTrackerTableSql);
                db.execSQL(pendingWithdrawTableSql);
                db.execSQL(endorsementTrackerTableSql);
                db.execSQL(playlistTypeTableSql);
                db.execSQL(generalTrainingTableSql);
                db.execSQL(userGroupLoginTrackerTableSql);
                db.execSQL(pendingUserRegistrationTableSql);
                db.execSQL(loanSimulationTableSql);
                db.execSQL(loanHistoryTableSql);
                db.execSQL(failedLoanRequestTableSql);
                db.execSQL(unpaidLoansTableSql);
                db.execSQL(allPersonalWithdrawTableSql);
                db.execSQL(groupMeetingTableSql);
                db.execSQL(meetingActivityTableSql);
                db.execSQL(attendanceTableSql);
                db.execSQL(meetingNotesTableSql);
                db.execSQL(meetingNotesScratchpadTableSql);
                db.execSQL(groupTypeTableSql);
                db.execSQL(groupRegTableSql);

                db.execSQL(umbrellaTypeTableSql);
                db.execSQL(chairmanRegTableSql);
                db.execSQL(currentUserTypeTableSql);
                db.execSQL(bankTableSql);
            } catch (SQLException e) {
                // Reports the exception text through MUNMessage using the stored application
                // context, then prints the stack trace.
                MUNMessage.message(context, e + "");
                e.printStackTrace();
            }
        }

        /**
         * Called by SQLiteOpenHelper when the file's stored version is lower than
         * DATABASE_VERSION; with DATABASE_VERSION at 2, the only upgrade path is from 1 to 2.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

            // Version 1 databases lack the bank table
            if (oldVer == 1) {
                // A failure to create the bank table is only printed here, and the upgrade still
                // finishes.
                try {
                    db.execSQL(bankTableSql);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Member variables
    public DatabaseOpenHelper helper;
    /**
     * Used by populateLoanRequestInfo to reach LocalBroadcastManager; it is the context given to
     * the constructor, not the helper's application context.
     */
    Context context;


    /**
     * Cheap to construct repeatedly, because every instance receives the same singleton helper.
     */
    public MUNDatabaseAdapter(Context context) {
        // getInstance keeps the application context, so passing an Activity here does not tie the
        // helper to that Activity.
        helper = DatabaseOpenHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Returns true when at least one row of tableName has both column values. For example,
     * ("phone", "123", "group_id", "4", "user_info_tb") queries with "phone=? AND group_id=?" and
     * the arguments "123" and "4".
     */
    public boolean checkIfItemExists(String coilumOne, String coilumOnevalue, String coilumTwo, String coilumTwovalue, String tableName) {
        Boolean exists = false;

        // Column names go into the SQL text, so they must be real column names of tableName; the
        // values are bound as arguments and need no quoting.
        String selection = coilumOne + "=? AND " + coilumTwo + "=?";
        String[] selectionArgs = new String[]{String.valueOf(coilumOnevalue), String.valueOf(coilumTwovalue)};
        String[] fields = new String[]{"_id", coilumOne, coilumTwo};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, fields, selection, selectionArgs, null, null, null);
        // The loop sets exists on every row, so the result is the same as moveToFirst succeeding:
        // true when there is at least one match, and duplicates change nothing.
        if (cursor.moveToFirst()) {
            do {
                exists = true;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return exists;
    }

    /**
     * Single-column form of checkIfItemExists: true when any row of tableName has coilum equal to
     * value.
     */
    public boolean cheItemExistance(String coilum, String value, String tableName) {
        Boolean exists = false;

        String selection = coilum + "=?";
        String[] selectionArgs = new String[]{String.valueOf(value)};
        String[] fields = new String[]{"_id", coilum};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, fields, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                exists = true;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return exists;
    }


    /**
     * Runs the same query as cheItemExistance and gives the same answer for the same arguments.
     */
    public boolean checkITemExistanceInDB(String coilum, String value, String tableName) {
        Boolean exists = false;

        String selection = coilum + "=?";
        String[] selectionArgs = new String[]{String.valueOf(value)};
        String[] fields = new String[]{"_id", coilum};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, fields, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                exists = true;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return exists;
    }

    /**
     * Counts the rows with count(*) and returns true only when the count is 0.
     */
    public boolean isTableEmpty(String tableName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The name is pasted into the SQL, so it must be a real table name; an unknown table makes
        // rawQuery throw.
        String countQuery = "SELECT count(*) FROM  " + tableName;
        Cursor mcursor = db.rawQuery(countQuery, null);
        // count(*) always yields exactly one row, so moving to the first row and reading column 0
        // cannot miss.
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);
        mcursor.close();
        if (icount > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks up coilumToequaloFrom in the rows where coilumToequaloTo equals value, and returns the
     * value from the last matching row, or "" when nothing matches.
     */
    public String munFindItemInTable(String tableName, String coilumToequaloTo, String value, String coilumToequaloFrom) throws SQLException {

        String mToReturn = "";
        //create the query to execute
        String whereClause = coilumToequaloTo + "=?";
        String[] whereArgs = new String[]{String.valueOf(value)};
        String[] whereColoums = new String[]{"_id", coilumToequaloFrom};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(tableName, whereColoums, whereClause, whereArgs, null, null,
                null);
        // Each pass overwrites mToReturn, so with matching rows holding "a" then "b" the method
        // returns "b".
        if (c.moveToFirst()) {
            do {
                mToReturn = c.getString(c.getColumnIndex(coilumToequaloFrom));

            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return mToReturn;
    }


    /**
     * Deletes at most one row: the first row whose column equals Value, removed by its _id. It
     * returns 1 when a row was deleted and 0 when none matched.
     */
    public int removeItemFromDBByGiven(String coilumToequDB, String Value, String tableName) {
        int rowIdToReturn = 0;
        String whereClause = coilumToequDB + "=?";
        String[] whereArgs = new String[]{String.valueOf(Value)};
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
        // moveToNext on a fresh cursor lands on the first row, so only that row is considered even
        // when several rows match.
        if (cursor.moveToNext()) {
            String pk_id = cursor.getString(
                    cursor.getColumnIndex("_id"));

            // The delete uses the row's _id rather than the original condition, so other rows with
            // the same value stay in the table.
            rowIdToReturn = db.delete(tableName, "_id=?", new String[]{pk_id});

        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return rowIdToReturn;
    }

    /**
     * Reads coilumIDToFrom from the row with the highest _id, that is the most recently inserted
     * row, and returns -1 for an empty table.
     */
    public int getLastMemberId(String coilumIDToFrom, String tableName) {
        int id = -1;
        SQLiteDatabase db = helper.getReadableDatabase();
        // The last two arguments are orderBy "_id DESC" and limit "1", so the cursor holds the
        // newest row or nothing.
        Cursor cursor = db.query(tableName, new String[]{"_id", coilumIDToFrom},
                null, null, null, null, "_id DESC", "1");

        // With the limit of 1 this loop runs at most once, so id is either that row's value or
        // stays at -1.
        while (cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex(coilumIDToFrom));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return id;
    }

    /**
     * Copies every field of the GroupRule into group_general_rules_tb columns; like the other
     * insert helpers here, it returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long populateGeneralGroupRules(GroupRule groupRule, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("rule_id", groupRule.getRuleId());
        values.put("number_of_unpaid_loans", groupRule.getUnpaindLoans());
        values.put("group_id", groupRule.getGroupId());
        values.put("membership_duration", groupRule.getMemberDuraionInMonths());
        values.put("minimum_savings", groupRule.getMinimumSaving());
        values.put("number_of_shares", groupRule.getNumberOfShares());
        values.put("group_size", groupRule.getGroupSize());
        values.put("product_name", groupRule.getProductName());
        values.put("product_sell_price", groupRule.getProductSellPrice());
        values.put("product_buy_price", groupRule.getProductBuyPrice());
        values.put("customer_type", groupRule.getCustomerType());

        return db.insert(tableName, null, values);
    }

    /**
     * The item's createdAt goes into withdraw_date and its total of signatories into
     * total_group_signatures; getPendingWithDraws maps both back into the same fields.
     */
    public long populatePendingWithdraw(PendingWithdrawItem pendingWithdrawItem, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("withdraw_id", pendingWithdrawItem.getWithdrawId());
        values.put("amount", pendingWithdrawItem.getAmount());
        values.put("duration", pendingWithdrawItem.getDuration());
        values.put("user_description", pendingWithdrawItem.getUserDescription());
        values.put("member_id", pendingWithdrawItem.getMemberId());
        values.put("withdraw_date", pendingWithdrawItem.getCreatedAt());
        values.put("signatures", pendingWithdrawItem.getNumberOfSignatures());
        values.put("total_group_signatures", pendingWithdrawItem.getTotalNumberOfSignatories());
        values.put("request_id", pendingWithdrawItem.getRequestId());
        values.put("group_id", pendingWithdrawItem.getGroupId());
        values.put("first_name", pendingWithdrawItem.getFirstName());
        values.put("date_info", pendingWithdrawItem.getDateInfo());

        return db.insert(tableName, null, values);
    }

    /**
     * The meeting's location is stored in the region column, and getAllGroupMeetings and
     * getPreviousOrNextMeeting read region back into setLocation.
     */
    public long populateGroupMeeting(MeetingItem meeting, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("meeting_id", meeting.getMeetingId());
        values.put("region", meeting.getLocation());
        values.put("agenda", meeting.getAgenda());
        values.put("start_date", meeting.getStartDate());
        values.put("end_date", meeting.getEndDate());
        values.put("logged_at", meeting.getCreatedAt());
        values.put("group_id", meeting.getGroupId());
        values.put("request_uuid", meeting.getRequestUUID());
        values.put("status", meeting.isStatus());
        values.put("scheduled", meeting.isScheduled());

        return db.insert(tableName, null, values);
    }

    /**
     * Stores one video's counters and text; no check is made for an existing video_id, so storing
     * the same video twice adds two rows.
     */
    public long storeVideoInfo(String tableName, VideoItem videoItem) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("likes", videoItem.getLikes());
        values.put("views", videoItem.getViews());
        values.put("dislikes", videoItem.getDisLikes());
        values.put("comments", videoItem.getComments());
        values.put("title", videoItem.getTitle());
        values.put("description", videoItem.getDescription());
        values.put("duration", videoItem.getDuration());
        values.put("video_id", videoItem.getVideoId());


        return db.insert(tableName, null, values);
    }

    /**
     * Adds one attendance row as given; duplicate attendance for the same member and meeting is
     * not filtered here.
     */
    public long logMeetingAttendance(AttendateItem attendateItem, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("phone", attendateItem.getPhone());
        values.put("member_id", attendateItem.getMemberId());
        values.put("group_id", attendateItem.getGroupId());
        values.put("request_uuid", attendateItem.getRequestUUID());
        values.put("meeting_activity_id", attendateItem.getMeetingActivityId());
        values.put("meeting_id", attendateItem.getMeetingId());

        return db.insert(tableName, null, values);
    }

    /**
     * Records the activity's opened, closed and on_progress values together with its meeting and
     * group ids and the item's creation time in logged_at.
     */
    public long trackMeetingActivity(MeetingActivityItem meetingActivityItem, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("activity_id", meetingActivityItem.getActivityId());
        values.put("opened", meetingActivityItem.isOpened());
        values.put("closed", meetingActivityItem.isClosed());
        values.put("on_progress", meetingActivityItem.isOnProgress());
        values.put("meeting_id", meetingActivityItem.getMeetingId());
        values.put("group_id", meetingActivityItem.getGroupId());
        values.put("logged_at", meetingActivityItem.getCreatedAt());
        values.put("request_uuid", meetingActivityItem.getRequestUUID());

        return db.insert(tableName, null, values);
    }

    /**
     * The group's id goes into group_id, next to the group name and the phone and password used
     * for that group's login.
     */
    public long trackUserLoginGroup(String tableName, UserLoginGroup userLoginGroup) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("group_id", userLoginGroup.getId());
        values.put("group_name", userLoginGroup.getName());
        values.put("phone", userLoginGroup.getPhone());
        values.put("password", userLoginGroup.getPassword());

        return db.insert(tableName, null, values);
    }

    /**
     * Inserts one endorsement row from plain arguments; nothing here prevents the same phone from
     * endorsing the same withdrawal twice.
     */
    public long trackUserEndorsement(int withdrawId, int withdrawMemberId, String
            withdrawRequestUUID, String currentUserPhone, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("withdraw_id", withdrawId);
        values.put("withdraw_member_id", withdrawMemberId);
        values.put("withdraw_request_uuid", withdrawRequestUUID);
        values.put("current_user_phone", currentUserPhone);
        return db.insert(tableName, null, values);
    }

    /**
     * Writes the LoanRule's limits, rate and terms; the interest rate lands in an INTEGER column.
     */
    public long populateGroupLoanRules(LoanRule loanRule, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("rule_id", loanRule.getRuleId());
        values.put("group_id", loanRule.getGroupId());
        values.put("description", loanRule.getDescription());
        values.put("minimum_amount", loanRule.getMinimumAmount());
        values.put("maximum_amount", loanRule.getMaximumAmount());
        values.put("interest_rate", loanRule.getInterestRate());
        values.put("repayment_frequency", loanRule.getRepaymentFrequency());
        values.put("threshold_percent", loanRule.getThresholdPercent());
        values.put("min_loan_term", loanRule.getMinLoanTerm());
        values.put("max_loan_term", loanRule.getMaxLoanTerm());
        return db.insert(tableName, null, values);
    }

    /**
     * The group type id is stored as item_id, the value getGroupTypeId later returns for a name.
     */
    public long populateGroupType(GroupTypeItem groupTypeItem, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("item_id", groupTypeItem.getGroupTypeId());
        values.put("name", groupTypeItem.getName());
        // The item's createdAt is kept in creation_date, which is separate from the created_at
        // column that SQLite fills by default.
        values.put("creation_date", groupTypeItem.getCreatedAt());
        values.put("address", groupTypeItem.getAddress());
        values.put("chairman_phone", groupTypeItem.getChairmanPhone());
        values.put("secretary_phone", groupTypeItem.getSecretaryPhone());
        values.put("treasurer_phone", groupTypeItem.getTreasurerPhone());

        return db.insert(tableName, null, values);
    }


    /**
     * Reads group_loan_rules_tb and returns a LoanRule built from the last row visited, or null
     * when the table is empty.
     */
    public LoanRule getLoanRules() {

        String selectio = null;
        String columns[] = new String[]{"_id", "rule_id", "group_id", "description", "minimum_amount",
                "maximum_amount", "interest_rate", "repayment_frequency",
                "threshold_percent", "min_loan_term", "max_loan_term"};

        SQLiteDatabase db = helper.getReadableDatabase();
        // No selection and no ORDER BY, so every row is read in whatever order SQLite returns
        // them.
        Cursor cursor = db.query("group_loan_rules_tb", columns, selectio, null, null, null, null);

        LoanRule loanRule = null;

        // A new LoanRule is made for each row, so earlier rows are discarded and only the last one
        // is returned.
        while (cursor.moveToNext()) {
            loanRule = new LoanRule();
            int ruleId = cursor.getInt(cursor.getColumnIndex("rule_id"));
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            int minimumAmount = cursor.getInt(cursor.getColumnIndex("minimum_amount"));
            int maximumAmount = cursor.getInt(cursor.getColumnIndex("maximum_amount"));
            int interestRate = cursor.getInt(cursor.getColumnIndex("interest_rate"));
            int repaymentFrequency = cursor.getInt(cursor.getColumnIndex("repayment_frequency"));
            int thresholdPercentage = cursor.getInt(cursor.getColumnIndex("threshold_percent"));
            int minimumLoanTerm = cursor.getInt(cursor.getColumnIndex("min_loan_term"));
            int maximumLoanTerm = cursor.getInt(cursor.getColumnIndex("max_loan_term"));
            String description = cursor.getString(cursor.getColumnIndex("description"));

            loanRule.setRuleId(ruleId);
            loanRule.setGroupId(groupId);
            loanRule.setMinimumAmount(minimumAmount);
            loanRule.setMaximumAmount(maximumAmount);
            loanRule.setInterestRate(interestRate);
            loanRule.setRepaymentFrequency(repaymentFrequency);
            loanRule.setDescription(description);
            loanRule.setThresholdPercent(thresholdPercentage);
            loanRule.setMinLoanTerm(minimumLoanTerm);
            loanRule.setMaxLoanTerm(maximumLoanTerm);

        }
        cursor.close();

        return loanRule;
    }


    /**
     * Same pattern as getLoanRules for group_general_rules_tb: null when the table is empty,
     * otherwise a GroupRule made from the last row visited.
     */
    public GroupRule getGeneralRules() {

        String selectio = null;
        String columns[] = new String[]{"_id", "rule_id", "group_id", "number_of_unpaid_loans",
                "membership_duration", "minimum_savings", "number_of_shares", "group_size",
                "product_name", "product_sell_price", "product_buy_price", "customer_type"};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("group_general_rules_tb", columns, selectio, null, null, null, null);
        GroupRule groupRule = null;
        while (cursor.moveToNext()) {
            groupRule = new GroupRule();
            int ruleId = cursor.getInt(cursor.getColumnIndex("rule_id"));
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            int unpaidLoans = cursor.getInt(cursor.getColumnIndex("number_of_unpaid_loans"));
            int membershipDuration = cursor.getInt(cursor.getColumnIndex("membership_duration"));
            int minimumSavings = cursor.getInt(cursor.getColumnIndex("minimum_savings"));
            int numberOfShares = cursor.getInt(cursor.getColumnIndex("number_of_shares"));
            int grouppSize = cursor.getInt(cursor.getColumnIndex("group_size"));
            String productName = cursor.getString(cursor.getColumnIndex("product_name"));
            int productSellPrice = cursor.getInt(cursor.getColumnIndex("product_sell_price"));
            int productBuyPrice = cursor.getInt(cursor.getColumnIndex("product_buy_price"));
            String customerType = cursor.getString(cursor.getColumnIndex("customer_type"));


            groupRule.setRuleId(ruleId);
            groupRule.setGroupId(groupId);
            groupRule.setUnpaindLoans(unpaidLoans);
            groupRule.setMemberDuraionInMonths(membershipDuration);
            groupRule.setMinimumSaving(minimumSavings);
            groupRule.setNumberOfShares(numberOfShares);
            groupRule.setGroupSize(grouppSize);
            groupRule.setProductName(productName);
            groupRule.setProductSellPrice(productSellPrice);
            groupRule.setProductBuyPrice(productBuyPrice);
            groupRule.setCustomerType(customerType);

        }
        cursor.close();

        return groupRule;
    }


    /**
     * Sets columnName to columnValue and returns true when at least one row changed.
     */
    public boolean updateTableColumnByValue(String columnName, int columnValue, String tableName) {

        ContentValues args = new ContentValues();
        args.put(columnName, columnValue);
        SQLiteDatabase db = helper.getReadableDatabase();

        // The condition compares the column with itself, which SQL treats as true for every row
        // where the column is not NULL; those rows all receive the new value, while rows holding
        // NULL in that column are left alone.
        return db.update(tableName, args, columnName + "=" + columnName, null) > 0;
    }


    /**
     * String form of updateTableColumnByValue, with the same self-comparing condition, so every
     * row with a non-NULL value in that column is set to columnValue.
     */
    public boolean updateValueStringOnDB(String columnName, String columnValue, String tableName) {

        ContentValues args = new ContentValues();
        args.put(columnName, columnValue);
        SQLiteDatabase db = helper.getReadableDatabase();

        return db.update(tableName, args, columnName + "=" + columnName, null) > 0;
    }

    /**
     * Writes columnValue into columnName for every row of tableName whose meeting_id equals
     * meetingId, and returns true when any row changed; with no row for that meeting it returns
     * false and inserts nothing.
     */
    public boolean trackUserCurrentNotes(String columnName, String columnValue, int meetingId, String tableName) {

        ContentValues args = new ContentValues();
        args.put(columnName, columnValue);
        SQLiteDatabase db = helper.getReadableDatabase();

        // meetingId is an int pasted into the SQL, so for 12 the condition reads meeting_id=12.
        String selection = "meeting_id=" + meetingId;
        return db.update(tableName, args, selection, null) > 0;
    }

    /**
     * Writes the common user columns, then the extra columns chosen by tableOperation, then the
     * request uuid. The extra columns must exist in tableName: the password goes with user_info_tb
     * and the display columns with group_member_tb.
     */
    public long populateUserInfo(UserInfo userInfo, String requestUUID, String tableOperation, String tableName) {
        ContentValues values = new ContentValues();

        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("user_id", userInfo.getUserId());
        values.put("first_name", userInfo.getFirstName());
        values.put("last_name", userInfo.getLastName());
        values.put("is_signatory", userInfo.isSignatory());
        values.put("is_chairman", userInfo.isChairman());
        values.put("group_id", userInfo.getGroupId());
        values.put("approved", userInfo.isApproved());
        values.put("phone", userInfo.getPhone());

        // "user_login_operation" adds only the password and "group_operation" adds the six display
        // columns; any other string adds neither, which suits tables such as member_reg_tb that
        // lack both.
        switch (tableOperation) {
            case "user_login_operation":
                values.put("password", userInfo.getPassword());
                break;
            case "group_operation":
                values.put("user_initial", userInfo.getUserInitial());
                values.put("user_first_name", userInfo.getUserFirstname());
                values.put("user_role", userInfo.getUserRole());
                values.put("user_phone", userInfo.getUserPhone());
                values.put("more_details", userInfo.getMoreDetails());
                values.put("profile_url", userInfo.getProfileUrl());
                break;
        }

        // The uuid comes from the argument, not from userInfo, so callers choose the request id
        // stored with the row.
        values.put("request_uuid", requestUUID);

        return db.insert(tableName, null, values);
    }


    /**
     * Copies the full registration form into pending_user_registration_tb; the user's phone goes
     * into namba_ya_simu and the last name into jina_la_baba, matching the reads in
     * getPendingMemberInfo.
     */
    public long storePendingUserRegistration(UserInfo userInfo, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("group_id", userInfo.getGroupId());
        values.put("member_type_id", userInfo.getMemberTypeId());
        values.put("identity_type_name", userInfo.getIdentificationCardType());
        values.put("namba_ya_kitambulisho", userInfo.getCardNumber());
        values.put("jina_la_kwanza", userInfo.getFirstName());
        values.put("jina_la_baba", userInfo.getLastName());
        values.put("jina_la_ukoo", userInfo.getSurName());
        values.put("tin_number", userInfo.getTinNumber());
        values.put("account_number", userInfo.getAccountNumber());
        values.put("bank_name", userInfo.getBankName());
        values.put("password", userInfo.getPassword());
        values.put("approved", userInfo.isApproved());
        values.put("request_uuid", userInfo.getRequestUUID());
        values.put("tar_kuzaliwa", userInfo.getDateOfBirth());
        values.put("region", userInfo.getRegionOfBirth());
        values.put("wilaya_kuzaliwa", userInfo.getDistrictOfBirth());
        values.put("mahali_anapoishi", userInfo.getPlaceOfLving());
        values.put("jina_la_mjumbe", userInfo.getMjumbeName());
        values.put("namba_ya_simu", userInfo.getPhone());
        values.put("namba_ya_nyumba", userInfo.getHouseNumber());
        values.put("kazi", userInfo.getOccupation());
        values.put("mahali_pa_kazi", userInfo.getWorkPlaceName());
        values.put("mtaa", userInfo.getWorkStreetName());
        values.put("zone", userInfo.getWorkZone());
        values.put("namba_ya_meza", userInfo.getTableNumber());
        values.put("tarehe_ya_usajili", userInfo.getRegistrationDate());
        values.put("jina_la_msaidizi", userInfo.getAssistantName());
        values.put("simu_ya_msaidizi", userInfo.getAssistantPhone());
        return db.insert(tableName, null, values);
    }

    /**
     * Shared writer for the member and group transaction tables; type decides which id column
     * receives getGroupOrMemberId, so it must agree with tableName.
     */
    public long populateMemberTransactions(String type, Transaction transaction, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("transaction_id", transaction.getTransactionId());
        values.put("transaction_type", transaction.getTransactionType());
        values.put("amount", transaction.getAmount());
        values.put("transaction_date", transaction.getDateCreated());
        values.put("amount_details", transaction.getAmountDetails());
        // The item's dateInfo is stored in transaction_op_type, and getTransactionData reads that
        // column back into setDateInfo, so the pair must change together.
        values.put("transaction_op_type", transaction.getDateInfo());
        values.put("operation_type_name", transaction.getOperationType());
        values.put("operation_user_name", transaction.getUserName());
        values.put("operation_date", transaction.getOperationDate());
        values.put("operation_amount", transaction.getOperationAmount());

        // Only the exact string "memberTypeTransactions" selects member_id; every other value,
        // including a misspelling, writes group_id.
        if (type.equals("memberTypeTransactions")) {
            values.put("member_id", transaction.getGroupOrMemberId());
        } else {
            values.put("group_id", transaction.getGroupOrMemberId());
        }

        return db.insert(tableName, null, values);
    }

    /**
     * Inserts one group loan summary as given; the amounts are stored as integers.
     */
    public long populateGroupLoan(GroupLoan groupLoan, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("group_id", groupLoan.getGroupId());
        values.put("amount", groupLoan.getAmount());
        values.put("total_amount", groupLoan.getTotalAmount());
        values.put("date_created", groupLoan.getDateCreated());

        return db.insert(tableName, null, values);
    }


    /**
     * Keeps a loan request locally with its request id so it can be listed again through
     * getFailedWithdrawRequests.
     */
    public long trackFailedLoanRequest(LoanItem loanItem, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();

        values.put("group_id", loanItem.getGroupId());
        values.put("amount", loanItem.getAmount());
        values.put("duration", loanItem.getLoanDuration());
        values.put("phone", loanItem.getPhone());
        values.put("loan_description", loanItem.getDescription());
        values.put("request_uuid", loanItem.getRequestId());


        return db.insert(tableName, null, values);
    }

    /**
     * Despite its name, it reads the failed loan request columns (group_id, amount, duration,
     * phone, loan_description, request_uuid) from tableName, newest first, into LoanItem objects.
     */
    public ArrayList<LoanItem> getFailedWithdrawRequests(String tableName) {

        String selectio = null;
        String columns[] = new String[]{"_id", "group_id", "amount", "duration",
                "phone", "loan_description", "request_uuid", "created_at"};

        SQLiteDatabase db = helper.getReadableDatabase();
        // The orderBy "_id DESC" puts the most recently saved request first in the returned list.
        Cursor cursor = db.query(tableName, columns, selectio, null, null, null, "_id DESC"
        );
        ArrayList<LoanItem> failedRequests = new ArrayList<>();
        while (cursor.moveToNext()) {
            LoanItem loanItem = new LoanItem();

            int groupId = cursor.getInt(
                    cursor.getColumnIndex("group_id"));

            int amount = cursor.getInt(cursor.getColumnIndex("amount"));
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String description = cursor.getString(cursor.getColumnIndex("loan_description"));
            String uuid = cursor.getString(cursor.getColumnIndex("request_uuid"));

            loanItem.setGroupId(groupId);
            loanItem.setAmount(amount);
            loanItem.setLoanDuration(duration);
            loanItem.setPhone(phone);
            loanItem.setDescription(description);
            loanItem.setRequestId(uuid);

            failedRequests.add(loanItem);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return failedRequests;
    }

    /**
     * Writes a loan schedule. For the two loan tables it inserts one row per month of the loan
     * term and then broadcasts a "Finished" notice; for any other table name it inserts a single
     * row using the item's own date. It returns the id of the last row inserted, or 0 when nothing
     * was inserted.
     */
    public long populateLoanRequestInfo(LoanRequestPreparationItem item, String requestUUID, String tableName) {
        ContentValues values = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId = 0;

        switch (tableName) {
            // Worked case: getMudaWaMkopo() of 3 runs the loop with 1, 2 and 3, inserting three
            // rows with the same amounts and tarehe set one, two and three months from today;
            // rowId ends as the third row's id.
            case "loan_simulation_table_tb":
                int mudaWaMkopo = 0;
                // Incrementing before formatting makes the first row fall one month ahead rather
                // than today; with a term of 0 or less the loop body never runs.
                while (mudaWaMkopo < item.getMudaWaMkopo()) {
                    mudaWaMkopo++;
                    // Each row gets a fresh ContentValues from buildLoanRequestValues, so the
                    // month date set for one row never carries over into the next.
                    String tarehe = formatTarehe(mudaWaMkopo);
                    values = buildLoanRequestValues(item, requestUUID);
                    values.put("tarehe", tarehe);
                    rowId = db.insert(tableName, null, values);

                }

                // The broadcast is sent after the loop even when no rows were inserted, so
                // listeners for "loanSimulationNotification" get "Finished" whether the term was
                // positive or not.
                Intent loanSimulationIntent = new Intent("loanSimulationNotification");
                loanSimulationIntent.putExtra("localNotificationStatus", "Finished");
                LocalBroadcastManager.getInstance(context).sendBroadcast(loanSimulationIntent);

                break;

            // Same monthly expansion as the simulation branch, but into loan_history_tb, followed
            // by a "singleLoanDetailsNotification" broadcast.
            case "loan_history_tb":
                int mudaWaMkopoo = 0;
                while (mudaWaMkopoo < item.getMudaWaMkopo()) {
                    mudaWaMkopoo++;
                    String tarehe = formatTarehe(mudaWaMkopoo);
                    values = buildLoanRequestValues(item, requestUUID);
                    values.put("tarehe", tarehe);
                    rowId = db.insert(tableName, null, values);

                }

                Intent singleLoanDetailsIntent = new Intent("singleLoanDetailsNotification");
                singleLoanDetailsIntent.putExtra("localNotificationStatus", "Finished");
                LocalBroadcastManager.getInstance(context).sendBroadcast(singleLoanDetailsIntent);

                break;

            // Any other table gets exactly one row carrying the item's own tarehe, and no
            // broadcast is sent.
            default:
                values = buildLoanRequestValues(item, requestUUID);
                values.put("tarehe", item.getTarehe());
                rowId = db.insert(tableName, null, values);

        }

        // When the last insert fails, SQLiteDatabase.insert returns -1, and that value is what
        // comes back here.
        return rowId;
    }

    /**
     * Builds the columns shared by every loan schedule row; tarehe is left out so that each caller
     * can add its own date.
     */
    private ContentValues buildLoanRequestValues(LoanRequestPreparationItem item, String requestUUID) {

        ContentValues values = new ContentValues();
        values.put("mkopo", item.getKiasiChaMkopo());
        values.put("riba", item.getRiba());
        values.put("rejesho", item.getRejesho());
        values.put("iliyolipwa", item.getKiasiKililicholipwa());
        values.put("iliyobakia", item.getKiasiKilichobaki());
        values.put("maelezo", item.getMalezo());
        values.put("muda_wa_mkopo", item.getMudaWaMkopo());
        values.put("muda_wa_mkopo", item.getMudaWaMkopo());

        values.put("request_uuid", requestUUID);
        return values;
    }


    /**
     * Returns today's date moved forward by increment months, formatted as the weekday, the month
     * abbreviation and the day, then an apostrophe and the four-digit year.
     */
    private String formatTarehe(int increment) {
        Date today = Calendar.getInstance().getTime();
        // DateUtils.addMonths works through Calendar, so a day that does not exist in the target
        // month becomes that month's last day, and the year rolls over when the month passes
        // December.
        Date futureDate = DateUtils.addMonths(today, increment);
        // The doubled single quote is SimpleDateFormat's escape for a literal apostrophe, which
        // appears just before the year; the pattern uses the default locale for the weekday and
        // month names.
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, ''yyyy");
        return format.format(futureDate);
    }

    /**
     * Returns one list of eight strings per row of tableSelector. The positions are fixed: 0 loan
     * amount, 1 rate, 2 repayment, 3 date, 4 paid, 5 remaining, 6 notes, 7 term. Callers index
     * into the list by these positions.
     */
    public ArrayList<ArrayList<String>> getLoanSimulationData(String tableSelector) {


        ArrayList<ArrayList<String>> loanDetialsArrayList = new ArrayList<>();
        String whereClause = null;
        String[] columns = new String[]{"_id", "mkopo", "riba", "rejesho", "tarehe", "iliyolipwa",
                "iliyobakia", "maelezo", "muda_wa_mkopo", "request_uuid"};
        SQLiteDatabase db = helper.getReadableDatabase();
        // No ORDER BY is given, so the rows come back in whatever order SQLite returns them.
        Cursor c = db.query(tableSelector,
                columns,
                whereClause,
                null,
                null,
                null,
                null);

        if (c.moveToFirst()) {
            do {
                ArrayList<String> loanDetails = new ArrayList<String>();
                int mkopo = c.getInt(c.getColumnIndex("mkopo"));
                int riba = c.getInt(c.getColumnIndex("riba"));
                int rejesho = c.getInt(c.getColumnIndex("rejesho"));
                String tarehe = c.getString(c.getColumnIndex("tarehe"));
                int iliyolipwa = c.getInt(c.getColumnIndex("iliyolipwa"));
                int iliyobakia = c.getInt(c.getColumnIndex("iliyobakia"));
                String maelezo = c.getString(c.getColumnIndex("maelezo"));
                int mudaWaMkopo = c.getInt(c.getColumnIndex("muda_wa_mkopo"));
                // Amount columns pass through MUNUtilites.moneyFormat, while the rate and the term
                // are plain String.valueOf, so only four of the eight strings are money-formatted.
                loanDetails.add(MUNUtilites.moneyFormat(mkopo)); //Mkopo
                loanDetails.add(String.valueOf(riba)); //Riba
                loanDetails.add(MUNUtilites.moneyFormat(rejesho)); //Rejesho
                loanDetails.add(tarehe); //Tarehe
                loanDetails.add(MUNUtilites.moneyFormat(iliyolipwa)); //Iliyolipwa
                loanDetails.add(MUNUtilites.moneyFormat(iliyobakia)); //Iliyobakia
                loanDetails.add(maelezo); //Maelezo
                loanDetails.add(String.valueOf(mudaWaMkopo)); //Muda wa mkopo


                loanDetialsArrayList.add(loanDetails);
            } while (c.moveToNext());
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return loanDetialsArrayList;
    }


    /**
     * Inserts one unpaid loan row for a member and group; updated_at holds the loan's own update
     * time as text.
     */
    public long loadUnpaidLoans(LoanHistoryItem item, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();

        values.put("amount", item.getAmount());
        values.put("description", item.getDescription());
        values.put("duration", item.getDuration());
        values.put("start_date", item.getStartDate());
        values.put("end_date", item.getEndDate());
        values.put("member_id", item.getMemberId());
        values.put("group_id", item.getGroupId());
        values.put("updated_at", item.getLoanUpdatedAt());
        values.put("request_uuid", item.getRequestUUId());


        return db.insert(tableName, null, values);
    }


    /**
     * Stores the group id with its activation code as a new row each time; older rows are kept.
     */
    public long trackChairmanLog(int groupId, String actCode, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();

        values.put("group_id", groupId);
        values.put("activation_code", actCode);


        return db.insert(tableName, null, values);
    }

    /**
     * The same writer serves meeting_notes_tb and meeting_notes_scratchpad_tb, since both have
     * identical columns.
     */
    public long storeMeetingNotes(NotesItem notesItem, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();

        values.put("notes_id", notesItem.getNotesId());
        values.put("member_id", notesItem.getMemberId());
        values.put("group_id", notesItem.getGroupId());
        values.put("meeting_id", notesItem.getMeetingId());
        values.put("note", notesItem.getNote());
        values.put("request_uuid", notesItem.getRequestUUID());

        return db.insert(tableName, null, values);
    }


    /**
     * Writes a personal withdrawal, including the selection string and the item's request uuid
     * into request_uuid.
     */
    public long populatePersonalWithdraws(PersonalWithdrawItem personalWithdrawItem, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("withdraw_id", personalWithdrawItem.getWithdrawId());
        values.put("amount", personalWithdrawItem.getAmount());
        values.put("description", personalWithdrawItem.getDescription());
        values.put("approved", personalWithdrawItem.isApproved());
        values.put("number_of_votes", personalWithdrawItem.getNumberOfVotes());
        values.put("number_of_signatories", personalWithdrawItem.getNumberOfSignatories());
        values.put("member_id", personalWithdrawItem.getMemberId());
        values.put("group_id", personalWithdrawItem.getGroupId());
        values.put("date_created", personalWithdrawItem.getDateCreated());
        values.put("selection", personalWithdrawItem.getSelection());
        values.put("request_uuid", personalWithdrawItem.getRequestUIID());

        return db.insert(tableName, null, values);
    }


    /**
     * Adds a row rather than updating one; getCurrentUserInfo keeps the last row it reads, so any
     * older rows left in the table sit alongside the new one.
     */
    public long currentUserTracker(CurrentUserItem currentUserItem, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();

        values.put("activated", currentUserItem.isActivated());
        values.put("user_type", currentUserItem.getUserType());
        values.put("logged_in", currentUserItem.isLoggedIn());

        return db.insert(tableName, null, values);
    }

    /**
     * Reads the unpaid loans table newest first and returns one LoanHistoryItem per row, or an
     * empty list.
     */
    public ArrayList<LoanHistoryItem> getAllUnPaidLoans(String tableName) {

        String selectio = null;
        String columns[] = new String[]{"_id", "amount", "description", "duration", "start_date", "end_date",
                "member_id", "group_id", "updated_at", "request_uuid"};


        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, selectio, null, null, null, "_id DESC"
        );
        ArrayList<LoanHistoryItem> unpaidLoans = new ArrayList<>();
        while (cursor.moveToNext()) {
            LoanHistoryItem loanHistoryItem = new LoanHistoryItem();

            int amount = cursor.getInt(cursor.getColumnIndex("amount"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
            String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
            int member_id = cursor.getInt(cursor.getColumnIndex("member_id"));
            int group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
            String updated_at = cursor.getString(cursor.getColumnIndex("updated_at"));
            String request_uuid = cursor.getString(cursor.getColumnIndex("request_uuid"));


            loanHistoryItem.setAmount(amount);
            loanHistoryItem.setDescription(description);
            loanHistoryItem.setDuration(duration);
            loanHistoryItem.setStartDate(start_date);
            loanHistoryItem.setEndDate(end_date);
            loanHistoryItem.setMemberId(member_id);
            loanHistoryItem.setGroupId(group_id);
            loanHistoryItem.setLoanUpdatedAt(updated_at);
            loanHistoryItem.setRequestUUId(request_uuid);
            unpaidLoans.add(loanHistoryItem);

        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return unpaidLoans;
    }


    /**
     * Returns every meeting row, newest first, turning the status and scheduled integers into
     * booleans.
     */
    public ArrayList<MeetingItem> getAllGroupMeetings(String tableName) {

        String selectio = null;
        String columns[] = new String[]{"_id", "meeting_id", "region", "agenda", "start_date", "end_date",
                "logged_at", "group_id", "request_uuid", "status", "scheduled"};


        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, selectio, null, null, null, "_id DESC"
        );
        ArrayList<MeetingItem> meetings = new ArrayList<>();
        while (cursor.moveToNext()) {
            MeetingItem meetingItem = new MeetingItem();

            int meeting_id = cursor.getInt(cursor.getColumnIndex("meeting_id"));
            String region = cursor.getString(cursor.getColumnIndex("region"));
            String agenda = cursor.getString(cursor.getColumnIndex("agenda"));
            String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
            String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
            String logged_at = cursor.getString(cursor.getColumnIndex("logged_at"));
            int group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
            String request_uuid = cursor.getString(cursor.getColumnIndex("request_uuid"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            int scheduled = cursor.getInt(cursor.getColumnIndex("scheduled"));

            boolean isStatus = false;
            boolean isScheduled = false;

            // Only the value 1 counts as true; 0, NULL (read as 0) or any other number gives
            // false. The scheduled check below follows the same rule.
            if (status == 1) {
                isStatus = true;
            }


            if (scheduled == 1) {
                isScheduled = true;
            }

            meetingItem.setMeetingId(meeting_id);
            meetingItem.setLocation(region);
            meetingItem.setAgenda(agenda);
            meetingItem.setStartDate(start_date);
            meetingItem.setEndDate(end_date);
            meetingItem.setCreatedAt(logged_at);
            meetingItem.setGroupId(group_id);
            meetingItem.setRequestUUID(request_uuid);
            meetingItem.setStatus(isStatus);
            meetingItem.setScheduled(isScheduled);
            meetings.add(meetingItem);

        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return meetings;
    }


    /**
     * Returns the state from the last row visited, or null when tableName has no rows.
     */
    public CurrentUserItem getCurrentUserInfo(String tableName) {

        // The query builder adds a WHERE clause only for a non-empty selection, so the empty
        // string reads every row.
        String selection = "";
        String[] columns = new String[]{"_id", "activated", "user_type", "logged_in"};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, selection, null, null, null,
                null);
        CurrentUserItem currentUserItem = null;
        while (cursor.moveToNext()) {
            currentUserItem = new CurrentUserItem();

            int activated = cursor.getInt(cursor.getColumnIndex("activated"));
            String user_type = cursor.getString(cursor.getColumnIndex("user_type"));
            int loggedIn = cursor.getInt(cursor.getColumnIndex("logged_in"));


            if (activated == 1) {
                currentUserItem.setActivated(true);
            } else {
                currentUserItem.setActivated(false);
            }

            currentUserItem.setUserType(user_type);

            if (loggedIn == 1) {
                currentUserItem.setLoggedIn(true);
            } else {
                currentUserItem.setLoggedIn(false);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return currentUserItem;
    }

    /**
     * Returns one scheduled meeting chosen by which: "previous" finds the row whose _id equals
     * meetingOffset, "next" the first scheduled row SQLite returns, and "latest" the scheduled row
     * with the highest _id. It returns null when no row matches; which must be one of these three
     * strings, because the cursor is assigned only in these cases.
     */
    public MeetingItem getPreviousOrNextMeeting(String which, int meetingOffset, String tableName) {


        Cursor cursor = null;
        switch (which) {
            case "previous":
                // For an offset of 5 this builds "_id='5' AND scheduled = 1 LIMIT 1"; the LIMIT
                // sits inside the where string and works because nothing else follows WHERE in the
                // generated SQL.
                String whereClause = "_id" + "='" + meetingOffset + "'" + " AND "
                        +"scheduled"+" = "+1 +" LIMIT 1";


                SQLiteDatabase db = helper.getReadableDatabase();
                cursor = db.query(tableName, new String[]{"_id", "meeting_id", "region", "agenda", "start_date", "end_date",
                                "logged_at", "group_id", "request_uuid", "status", "scheduled"},
                        whereClause, null, null, null, null);
                break;
            // Without an ORDER BY, "first" here means the first row SQLite returns among those
            // with scheduled = 1.
            case "next":
                whereClause = "scheduled"+" = "+1 +" LIMIT 1";

                db = helper.getReadableDatabase();
                 cursor = db.query(tableName, new String[]{"_id", "meeting_id", "region", "agenda", "start_date", "end_date",
                                "logged_at", "group_id", "request_uuid", "status", "scheduled"},
                        whereClause, null, null, null, null);
                break;

            // The limit rides on the orderBy string "_id DESC LIMIT 1", so this case returns the
            // newest scheduled row.
            case "latest":
                 whereClause = "scheduled"+" = "+1 ;

                 db = helper.getReadableDatabase();
                 cursor = db.query(tableName, new String[]{"_id", "meeting_id", "region", "agenda", "start_date", "end_date",
                                "logged_at", "group_id", "request_uuid", "status", "scheduled"},
                        whereClause, null, null, null, "_id DESC LIMIT 1");
                break;

        }

        MeetingItem meetingItem = null;

        // Each query is limited to at most one row, so the loop runs at most once and meetingItem
        // stays null when nothing matched.
        while (cursor.moveToNext()) {
            meetingItem = new MeetingItem();

            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int meeting_id = cursor.getInt(cursor.getColumnIndex("meeting_id"));
            String region = cursor.getString(cursor.getColumnIndex("region"));
            String agenda = cursor.getString(cursor.getColumnIndex("agenda"));
            String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
            String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
            String logged_at = cursor.getString(cursor.getColumnIndex("logged_at"));
            int group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
            String request_uuid = cursor.getString(cursor.getColumnIndex("request_uuid"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            int scheduled = cursor.getInt(cursor.getColumnIndex("scheduled"));

            boolean isStatus = false;
            boolean isScheduled = false;

            if (status == 1) {
                isStatus = true;
            }


            if (scheduled == 1) {
                isScheduled = true;
            }
            meetingItem.setMeetingId(meeting_id);
            // The row's _id is handed out as the item offset; passing it back with "previous"
            // fetches that same row again.
            meetingItem.setItemOffset(id);
            meetingItem.setLocation(region);
            meetingItem.setAgenda(agenda);
            meetingItem.setStartDate(start_date);
            meetingItem.setEndDate(end_date);
            meetingItem.setCreatedAt(logged_at);
            meetingItem.setGroupId(group_id);
            meetingItem.setRequestUUID(request_uuid);
            meetingItem.setStatus(isStatus);
            meetingItem.setScheduled(isScheduled);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return meetingItem;
    }

    /**
     * Returns every personal withdrawal, newest first, with approved converted so that only 1
     * means true.
     */
    public ArrayList<PersonalWithdrawItem> getAllPersonalWithdraws(String tableName) {

        String selectio = null;
        String columns[] = new String[]{"_id", "withdraw_id", "amount", "description", "approved",
                "number_of_votes", "number_of_signatories", "member_id",
                "group_id", "date_created", "request_uuid", "selection"};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, selectio, null, null, null, "_id DESC"
        );
        ArrayList<PersonalWithdrawItem> withdraws = new ArrayList<>();
        while (cursor.moveToNext()) {
            PersonalWithdrawItem withdrawItem = new PersonalWithdrawItem();

            int withdraw_id = cursor.getInt(cursor.getColumnIndex("withdraw_id"));
            int amount = cursor.getInt(cursor.getColumnIndex("amount"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            int approved = cursor.getInt(cursor.getColumnIndex("approved"));
            int number_of_votes = cursor.getInt(cursor.getColumnIndex("number_of_votes"));
            int number_of_signatories = cursor.getInt(cursor.getColumnIndex("number_of_signatories"));
            int member_id = cursor.getInt(cursor.getColumnIndex("member_id"));
            int group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
            String date_created = cursor.getString(cursor.getColumnIndex("date_created"));
            String request_uuid = cursor.getString(cursor.getColumnIndex("request_uuid"));
            String selection = cursor.getString(cursor.getColumnIndex("selection"));


            withdrawItem.setWithdrawId(withdraw_id);
            withdrawItem.setAmount(amount);
            withdrawItem.setDescription(description);
            if (approved == 1) {
                withdrawItem.setApproved(true);
            } else {
                withdrawItem.setApproved(false);
            }
            withdrawItem.setNumberOfVotes(number_of_votes);
            withdrawItem.setNumberOfSignatories(number_of_signatories);
            withdrawItem.setNumberOfSignatories(number_of_signatories);
            withdrawItem.setMemberId(member_id);
            withdrawItem.setGroupId(group_id);
            withdrawItem.setDateCreated(date_created);
            withdrawItem.setRequestUIID(request_uuid);
            withdrawItem.setSelection(selection);

            withdraws.add(withdrawItem);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return withdraws;
    }


    /**
     * Sums the amount column over the rows where columnName equals value and returns that total,
     * or 0 when there are no rows to read. For example, two rows for member 7 with amounts 500 and
     * 300 give 800.
     */
    public int getTotalAmountBy(String columnName, int value, String tableName) {

        // The number is quoted, as in member_id='7', and still matches an INTEGER column because
        // SQLite applies the column's numeric affinity to the text literal.
        String selection = columnName + "='" + value + "'";
        // The SUM without GROUP BY folds all matching rows into one result row; the other listed
        // columns come from one of those rows and are not read.
        String[] fields = new String[]{"_id", "withdraw_id", columnName, "amount", "SUM(amount) as total_amount"};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(tableName, fields, selection, null, null, null, null);
        int totalAmount = 0;
        // The aggregate returns a single row, so this loop runs once and reads the total_amount
        // alias.
        while (c.moveToNext()) {
            totalAmount = c.getInt(c.getColumnIndex("total_amount"));
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return totalAmount;
    }


    /**
     * Always returns a VideoItem: when no row has that video_id, the object comes back with its
     * default fields; otherwise it holds the values from the last matching row.
     */
    public VideoItem getStoredVideoByID(String tbName, String videoId) {

        // Created before the query so that a missing video still yields an object instead of null.
        VideoItem videoItem = new VideoItem();

        String selection = "video_id=?";
        String[] selectionArgs = new String[]{String.valueOf(videoId)};
        String[] fields = new String[]{"_id", "likes", "dislikes", "views", "comments", "title",
                "description", "duration", "video_id"};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(tbName, fields, selection, selectionArgs, null, null, null);

        if (c.moveToFirst()) {
            do {
                long likes = c.getLong(c.getColumnIndex("likes"));
                long dislike = c.getLong(c.getColumnIndex("dislikes"));
                long views = c.getLong(c.getColumnIndex("views"));
                long comments = c.getLong(c.getColumnIndex("comments"));
                String title = c.getString(c.getColumnIndex("title"));
                String description = c.getString(c.getColumnIndex("description"));
                String duration = c.getString(c.getColumnIndex("duration"));

                videoItem.setLikes(likes);
                videoItem.setDisLikes(dislike);
                videoItem.setViews(views);
                videoItem.setComments(comments);
                videoItem.setTitle(title);
                videoItem.setDescription(description);
                videoItem.setDuration(duration);
                // The id is taken from the argument, not from the row, which is the same string
                // that matched the query.
                videoItem.setVideoId(videoId);

            } while (c.moveToNext());
        }

        if (!c.isClosed()) {
            c.close();
        }

        return videoItem;
    }


    /**
     * Returns the item_id stored for the given name, from the last matching row, or -1 when the
     * name is not in tableName; the match is exact and case-sensitive.
     */
    public int getGroupTypeId(String tableName, String name) {
        String whereClause = "name" + "=?";
        String[] whereArgs = new String[]{String.valueOf(name)};
        int itemId = -1;

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[]{"_id", "item_id", "name"},
                whereClause, whereArgs, null, null, null
        );


        if (cursor.moveToFirst()) {
            do {
                itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return itemId;
    }

    /**
     * Deletes every row of tableName while keeping the table and its schema.
     */
    public void deleteOldData(String tableName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(tableName, null, null);
    }


    /**
     * Stores one playlist row; the name comes from getPlaylist_name and the playlist id is kept as
     * text.
     */
    public long populatePlaylistTypes(PlayListItem playListItem, String tableName) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("name", playListItem.getPlaylist_name());
        values.put("playlist_id", playListItem.getPlaylistId());
        values.put("status", playListItem.isStatus());

        return db.insert(tableName, null, values);
    }

    /**
     * DatabaseUtils.queryNumEntries runs a count over the whole table and returns it as a long, 0
     * for an empty table.
     */
    public long getTotalRows(String tableName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return DatabaseUtils.queryNumEntries(db, tableName);
    }


    /**
     * Returns an open cursor over the saved group logins, newest first; the caller owns it and
     * must close it, or hand it to an adapter such as the one from munGetListAdapter.
     */
    public Cursor getUserGroupTrackerCursor() {

        SQLiteDatabase db = helper.getReadableDatabase();
        return db.query("user_group_login_tracker_tb", new String[]{"_id", "group_id",
                        "group_name", "phone", "password"},
                null, null, null, null, "_id DESC");
    }

    /**
     * Reads coilumToFrom from the first row SQLite returns and returns "" for an empty table;
     * meant for tables that hold a single row.
     */
    public String getStoredUserInfo(String coilumToFrom, String tableName) {

        String selection = null;
        String[] fields = new String[]{"_id", coilumToFrom};
        String value = "";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, fields, selection, null, null, null, null
        );

        // Only the first row is read; with several rows, the one returned depends on SQLite's scan
        // order because there is no ORDER BY.
        if (cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex(coilumToFrom));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return value;
    }

    /**
     * Integer form of getStoredUserInfo: the column's value from the first row, or 0 for an empty
     * table.
     */
    public int getIntValueFromDB(String coilumToFrom, String tableName) {

        String selection = null;
        String[] fields = new String[]{"_id", coilumToFrom};
        int value = 0;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, fields, selection, null, null, null, null
        );


        if (cursor.moveToFirst()) {
            value = cursor.getInt(cursor.getColumnIndex(coilumToFrom));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return value;
    }


    /**
     * True only when the table has a row and the first row's column holds a non-zero value; an
     * empty table or a 0 gives false.
     */
    public boolean getBoolean(String coilumToFrom, String tableName) {
        String selection = null;
        String[] fields = new String[]{"_id", coilumToFrom};
        boolean valueToreturn = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, fields, selection, null, null, null, null
        );


        // The && stops after a failed moveToFirst, so an empty cursor is never asked for a column
        // value.
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(coilumToFrom)) != 0) {
            valueToreturn = true;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return valueToreturn;
    }

    /**
     * Returns the same result as getIntValueFromDB for the same column and table: the first row's
     * integer, or 0 when empty.
     */
    public int getIntValueByGiven(String coilum, String tableName) {

        String selection = null;
        String[] fields = new String[]{"_id", coilum};
        int value = 0;

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, fields, selection, null, null, null, null
        );

        if (cursor.moveToFirst()) {
            value = cursor.getInt(cursor.getColumnIndex(coilum));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return value;
    }

    /**
     * Adds the token as a new row; older tokens stay unless deleteOldUUID has emptied the table
     * first.
     */
    public long populateDeviceNotificationToken(String token, String tableName) {
        ContentValues values = new ContentValues();

        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("uuid", token);

        return db.insert(tableName, null, values);
    }

    /**
     * Always targets notification_tracker_tb and removes every row in it.
     */
    public void deleteOldUUID() {
        String tableName = "notification_tracker_tb";
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    /**
     * Same query as getStoredUserInfo: the first row's string in that column, or "" for an empty
     * table.
     */
    public String getStoredDBStringBy(String coilumToFrom, String tableName) {

        String selection = null;
        String[] fields = new String[]{"_id", coilumToFrom};
        String value = "";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, fields, selection, null, null, null, null
        );


        if (cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex(coilumToFrom));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return value;
    }


    /**
     * True when any row of tableName has coilumOne equal to the value; the loop body cannot change
     * the result beyond that first match.
     */
    public boolean checkIfMemberRegIsPending(String coilumOne, String coilumOnevalue, String tableName) {
        Boolean exists = false;

        String selection = coilumOne + "=?";
        String[] selectionArgs = new String[]{String.valueOf(coilumOnevalue)};
        String[] fields = new String[]{"_id", coilumOne};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, fields, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                exists = true;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return exists;
    }


    /**
     * Reads group member rows from tableName, filtered by tableSelector ("memberTypeChairman",
     * "memberTypeSignatory" or "allGroupMembers") and sorted by first_name. The cursor is only
     * assigned for these three strings, so callers must pass one of them.
     */
    public ArrayList<UserInfo> getUserData(String tableSelector, String tableName) {

        String selectio = "";
        String columns[] = null;
        String orderBy = "";

        Cursor cursor = null;

        // All three branches request the same columns, which include the display columns of
        // group_member_tb, so tableName must have that schema.
        switch (tableSelector) {
            case "memberTypeChairman":
                // The flag is compared with the text '1'; INTEGER affinity on is_chairman makes
                // rows storing 1 match.
                selectio = "is_chairman" + "='1'";
                columns = new String[]{"_id", "user_id", "first_name", "last_name", "is_signatory",
                        "is_chairman", "group_id", "approved", "phone", "user_initial", "user_first_name",
                        "user_role", "user_phone", "request_uuid", "more_details", "profile_url"};

                orderBy = "first_name ASC";

                SQLiteDatabase db = helper.getReadableDatabase();
                cursor = db.query(tableName, columns, selectio, null, null, null, orderBy);
                break;


            case "memberTypeSignatory":
                selectio = "is_signatory" + "='1'";

                columns = new String[]{"_id", "user_id", "first_name", "last_name", "is_signatory",
                        "is_chairman", "group_id", "approved", "phone", "user_initial", "user_first_name",
                        "user_role", "user_phone", "request_uuid", "more_details", "profile_url"};

                orderBy = "first_name ASC";

                SQLiteDatabase db2 = helper.getReadableDatabase();
                cursor = db2.query(tableName, columns, selectio, null, null, null, orderBy);
                break;

            case "allGroupMembers":
                selectio = null;
                columns = new String[]{"_id", "user_id", "first_name", "last_name", "is_signatory",
                        "is_chairman", "group_id", "approved", "phone", "user_initial", "user_first_name",
                        "user_role", "user_phone", "request_uuid", "more_details", "profile_url"};
                orderBy = "first_name ASC";

                SQLiteDatabase db3 = helper.getReadableDatabase();
                cursor = db3.query(tableName, columns, selectio, null, null, null, orderBy);
                break;

        }


        // Builds one UserInfo per row, turning each flag into true only when it equals 1.
        ArrayList<UserInfo> users = new ArrayList<>();
        while (cursor.moveToNext()) {
            UserInfo userInfo = new UserInfo();

            int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
            int is_signatory = cursor.getInt(cursor.getColumnIndex("is_signatory"));
            int is_chairman = cursor.getInt(cursor.getColumnIndex("is_chairman"));
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            int approved = cursor.getInt(cursor.getColumnIndex("approved"));
            String profileUrl = cursor.getString(cursor.getColumnIndex("profile_url"));
            String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            String user_initial = cursor.getString(cursor.getColumnIndex("user_initial"));
            String userFirstName = cursor.getString(cursor.getColumnIndex("user_first_name"));
            String user_role = cursor.getString(cursor.getColumnIndex("user_role"));
            String user_phone = cursor.getString(cursor.getColumnIndex("user_phone"));
            String moreDetails = cursor.getString(cursor.getColumnIndex("more_details"));

            userInfo.setUserId(user_id);
            userInfo.setFirstName(firstName);

            if (is_signatory == 1) {
                userInfo.setSignatory(true);
            } else {
                userInfo.setSignatory(false);
            }

            if (is_chairman == 1) {
                userInfo.setChairman(true);
            } else {
                userInfo.setChairman(false);
            }

            if (approved == 1) {
                userInfo.setApproved(true);
            } else {
                userInfo.setApproved(false);
            }

            userInfo.setGroupId(groupId);
            userInfo.setLastName(lastName);
            userInfo.setUserInitial(user_initial);
            userInfo.setUserFirstname(userFirstName);
            userInfo.setUserRole(user_role);
            userInfo.setUserPhone(user_phone);
            userInfo.setMoreDetails(moreDetails);
            userInfo.setProfileUrl(profileUrl);

            users.add(userInfo);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return users;
    }


    /**
     * Returns one member's details: when value is positive, only rows whose coilum equals value
     * are read; otherwise the whole table is read. Either way the rows are ordered by _id
     * descending and the last one visited wins, so the result comes from the oldest matching row.
     */
    public UserInfo getGroupMemberInfo(String coilum, int value, String tableName) {

        // The value is quoted into the SQL, for example group_id='4'; this string is used only
        // when value is above 0.
        String selection = coilum + "='" + value + "'";
        Cursor cursor = null;

        // A value of 0 or below drops the filter and reads every row of tableName.
        if (value > 0) {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(tableName, new String[]{"_id","first_name", "last_name", "is_signatory", "is_chairman",
                            "group_id", "approved", "phone", "request_uuid", "more_details", "profile_url"},
                    selection, null, null, null, "_id DESC");
        } else {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(tableName, new String[]{"_id", "first_name", "last_name", "is_signatory", "is_chairman",
                            "group_id", "approved", "phone", "request_uuid", "more_details", "profile_url"},
                    null, null, null, null, "_id DESC");
        }


        UserInfo memberInfo = null;

        // Worked example: matching rows with _id 3, 5 and 9 arrive as 9, 5, 3; each pass replaces
        // memberInfo, so the returned object comes from row 3. With no rows the method returns
        // null.
        while (cursor.moveToNext()) {
            memberInfo = new UserInfo();

            int isSignatory = cursor.getInt(cursor.getColumnIndex("is_signatory"));
            int isChairman = cursor.getInt(cursor.getColumnIndex("is_chairman"));
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            // The user first name is read from the same first_name column as the first name, since
            // the query does not request user_first_name.
            String userFirstName = cursor.getString(cursor.getColumnIndex("first_name"));
            String userPhone = cursor.getString(cursor.getColumnIndex("phone"));
            String moreDetails = cursor.getString(cursor.getColumnIndex("more_details"));
            int approved = cursor.getInt(cursor.getColumnIndex("approved"));
            String profileUrl = cursor.getString(cursor.getColumnIndex("profile_url"));

            memberInfo.setFirstName(firstName);

            if (isSignatory == 1) {
                memberInfo.setSignatory(true);
            } else {
                memberInfo.setSignatory(false);
            }

            if (isChairman == 1) {
                memberInfo.setChairman(true);
            } else {
                memberInfo.setChairman(false);
            }

            memberInfo.setGroupId(groupId);
            if (approved == 1) {
                memberInfo.setApproved(true);
            } else {
                memberInfo.setApproved(false);
            }

            memberInfo.setLastName(lastName);
            memberInfo.setProfileUrl(profileUrl);
            memberInfo.setUserFirstname(userFirstName);
            memberInfo.setUserPhone(userPhone);
            memberInfo.setMoreDetails(moreDetails);

        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return memberInfo;
    }


    /**
     * Rebuilds a UserInfo from the registration table; rows come newest first and each pass
     * replaces the result, so the oldest row is returned, or null when the table is empty.
     */
    public UserInfo getPendingMemberInfo(String tableName) {

        Cursor cursor = null;

        SQLiteDatabase db = helper.getReadableDatabase();
        cursor = db.query(tableName, new String[]{"_id", "group_id", "identity_type_name",
                        "namba_ya_kitambulisho", "jina_la_kwanza", "jina_la_baba",
                        "jina_la_ukoo", "tin_number", "account_number", "bank_name", "password",
                        "approved", "request_uuid", "tar_kuzaliwa", "region", "wilaya_kuzaliwa",
                        "mahali_anapoishi", "jina_la_mjumbe", "namba_ya_simu", "namba_ya_nyumba",
                        "kazi", "mahali_pa_kazi", "mtaa", "zone", "namba_ya_meza",
                        "tarehe_ya_usajili", "jina_la_msaidizi", "simu_ya_msaidizi"},
                null, null, null, null, "_id DESC");

        UserInfo userInfo = null;

        // Every column read here must also appear in the projection list above, or getColumnIndex
        // returns -1 for it.
        while (cursor.moveToNext()) {
            userInfo = new UserInfo();

            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            String identity_type_name = cursor.getString(cursor.getColumnIndex("identity_type_name"));
            String namba_ya_kitambulisho = cursor.getString(cursor.getColumnIndex("namba_ya_kitambulisho"));
            String jina_la_kwanza = cursor.getString(cursor.getColumnIndex("jina_la_kwanza"));
            String jina_la_baba = cursor.getString(cursor.getColumnIndex("jina_la_baba"));
            String jina_la_ukoo = cursor.getString(cursor.getColumnIndex("jina_la_ukoo"));
            String tin_number = cursor.getString(cursor.getColumnIndex("tin_number"));
            String account_number = cursor.getString(cursor.getColumnIndex("account_number"));
            String bank_name = cursor.getString(cursor.getColumnIndex("bank_name"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            int approved = cursor.getInt(cursor.getColumnIndex("approved"));
            String requestUUID = cursor.getString(cursor.getColumnIndex("request_uuid"));
            String tarKuzaliwa = cursor.getString(cursor.getColumnIndex("tar_kuzaliwa"));
            String region = cursor.getString(cursor.getColumnIndex("region"));
            String wilayaKuzaliwa = cursor.getString(cursor.getColumnIndex("wilaya_kuzaliwa"));
            String mahaliAnapoishi = cursor.getString(cursor.getColumnIndex("mahali_anapoishi"));
            String jinaLaMjumbe = cursor.getString(cursor.getColumnIndex("jina_la_mjumbe"));
            String namba_ya_simu = cursor.getString(cursor.getColumnIndex("namba_ya_simu"));
            int namba_ya_nyumba = cursor.getInt(cursor.getColumnIndex("namba_ya_nyumba"));
            String kazi = cursor.getString(cursor.getColumnIndex("kazi"));
            String mahaliPaKazi = cursor.getString(cursor.getColumnIndex("mahali_pa_kazi"));
            String mtaa = cursor.getString(cursor.getColumnIndex("mtaa"));
            String zone = cursor.getString(cursor.getColumnIndex("zone"));
            int namba_ya_meza = cursor.getInt(cursor.getColumnIndex("namba_ya_meza"));
            String tarehe_ya_usajili = cursor.getString(cursor.getColumnIndex("tarehe_ya_usajili"));
            String jinaLaMsaidizi = cursor.getString(cursor.getColumnIndex("jina_la_msaidizi"));
            String simu_ya_msaidizi = cursor.getString(cursor.getColumnIndex("simu_ya_msaidizi"));


            userInfo.setGroupId(groupId);
            userInfo.setIdentificationCardType(identity_type_name);
            userInfo.setCardNumber(namba_ya_kitambulisho);
            userInfo.setFirstName(jina_la_kwanza);
            userInfo.setLastName(jina_la_baba);
            userInfo.setSurName(jina_la_ukoo);
            userInfo.setTinNumber(tin_number);
            userInfo.setAccountNumber(account_number);
            userInfo.setBankName(bank_name);

            userInfo.setApproved(false); //false anyway


            userInfo.setRequestUUID(requestUUID);
            userInfo.setDateOfBirth(tarKuzaliwa);
            userInfo.setRegionOfBirth(region);
            userInfo.setDistrictOfBirth(wilayaKuzaliwa);
            userInfo.setPlaceOfLving(mahaliAnapoishi);
            userInfo.setMjumbeName(jinaLaMjumbe);

            userInfo.setPhone(namba_ya_simu);
            userInfo.setHouseNumber(namba_ya_nyumba);
            userInfo.setOccupation(kazi);
            userInfo.setWorkPlaceName(mahaliPaKazi);
            userInfo.setWorkStreetName(mtaa);
            userInfo.setPassword(password);

            userInfo.setWorkZone(zone);
            userInfo.setTableNumber(namba_ya_meza);
            userInfo.setRegistrationDate(tarehe_ya_usajili);
            userInfo.setAssistantName(jinaLaMsaidizi);
            userInfo.setAssistantPhone(simu_ya_msaidizi);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return userInfo;
    }


    /**
     * Merges the last-visited rows of the general rules table and the loan rules table into one
     * LoanRule. The object is created by whichever loop finds a row first, so the result is null
     * only when both tables are empty.
     */
    public LoanRule getGroupAndLoanRules() {
        Cursor generalRuleCursor = null;
        Cursor loanRulesRuleCursor = null;
        LoanRule loanRule = null;


        SQLiteDatabase db = helper.getReadableDatabase();

        generalRuleCursor = db.query("group_general_rules_tb", new String[]{"_id", "rule_id",
                        "number_of_unpaid_loans", "membership_duration", "minimum_savings",
                        "number_of_shares", "group_size"},
                null, null, null, null, null);

        SQLiteDatabase db2 = helper.getReadableDatabase();

        loanRulesRuleCursor = db2.query("group_loan_rules_tb", new String[]{"_id",
                        "minimum_amount", "maximum_amount", "interest_rate", "repayment_frequency",
                        "threshold_percent", "min_loan_term", "max_loan_term"},
                null, null, null, null, null
        );



        // Each general rule row replaces the LoanRule, so only the last row's counters remain.
        while (generalRuleCursor.moveToNext()) {
            loanRule = new LoanRule();
            int unpaidLoans = generalRuleCursor.getInt(generalRuleCursor.getColumnIndex("number_of_unpaid_loans"));
            int membershipDuration = generalRuleCursor.getInt(generalRuleCursor.getColumnIndex("membership_duration"));
            int minimumSaving = generalRuleCursor.getInt(generalRuleCursor.getColumnIndex("minimum_savings"));
            int numberOfShares = generalRuleCursor.getInt(generalRuleCursor.getColumnIndex("number_of_shares"));
            int groupSize = generalRuleCursor.getInt(generalRuleCursor.getColumnIndex("group_size"));

            loanRule.setNumberOfMembers(groupSize);
            loanRule.setMembershipDuration(membershipDuration);
            loanRule.setMinimumDeposit(minimumSaving);
            loanRule.setNumberOfShares(numberOfShares);
            loanRule.setNumberOfLoans(unpaidLoans);

        }

        // Loan rule values are written onto whatever object the general rules loop left, so both
        // sets of fields end up together.
        while (loanRulesRuleCursor.moveToNext()) {
            // Covers an empty general rules table, where the first loop created nothing.
            if (loanRule == null) {
                loanRule = new LoanRule();
            }

            int minimumAmount = loanRulesRuleCursor.getInt(loanRulesRuleCursor.getColumnIndex("minimum_amount"));
            int maximumAmount = loanRulesRuleCursor.getInt(loanRulesRuleCursor.getColumnIndex("maximum_amount"));
            int interestRate = loanRulesRuleCursor.getInt(loanRulesRuleCursor.getColumnIndex("interest_rate"));
            int repaymentFrequency = loanRulesRuleCursor.getInt(loanRulesRuleCursor.getColumnIndex("repayment_frequency"));
            int thresholdPercentage = loanRulesRuleCursor.getInt(loanRulesRuleCursor.getColumnIndex("threshold_percent"));
            int minimumLoanTerm = loanRulesRuleCursor.getInt(loanRulesRuleCursor.getColumnIndex("min_loan_term"));
            int maximumLoanTerm = loanRulesRuleCursor.getInt(loanRulesRuleCursor.getColumnIndex("max_loan_term"));

            loanRule.setThresholdPercent(thresholdPercentage);
            loanRule.setMinLoanTerm(minimumLoanTerm);
            loanRule.setMaxLoanTerm(maximumLoanTerm);

            // If any of these four setters throws NullPointerException, all four fields are set to
            // zero, including those already set before the exception.
            try {
                loanRule.setMinimumAmount(minimumAmount);
                loanRule.setMaximumAmount(maximumAmount);
                loanRule.setInterestRate(interestRate);
                loanRule.setRepaymentFrequency(repaymentFrequency);
            } catch (NullPointerException ex) {
                loanRule.setMinimumAmount(0);
                loanRule.setMaximumAmount(0);
                loanRule.setInterestRate(0.0);
                loanRule.setRepaymentFrequency(0);
            }
        }

        //Close the cursors

        if (generalRuleCursor != null && !generalRuleCursor.isClosed()) {
            generalRuleCursor.close();
        }

        if (loanRulesRuleCursor != null && !loanRulesRuleCursor.isClosed()) {
            loanRulesRuleCursor.close();
        }

        return loanRule;
    }


    /**
     * Lists every row of group_member_tb in a form ready for searching; the query has no _id, so
     * these rows could not back a CursorAdapter.
     */
    public List<UserInfo> getSearchableITemListFromDB() {

        String selectio = null;
        String columns[] = new String[]{"first_name", "last_name", "phone", "user_initial",
                "user_first_name", "user_role", "user_phone", "more_details"};


        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("group_member_tb", columns, selectio, null, null, null, null
        );
        List<UserInfo> members = new ArrayList<>();
        while (cursor.moveToNext()) {
            String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String moreDetails = cursor.getString(cursor.getColumnIndex("more_details"));

            UserInfo userInfo = new UserInfo();
            // The search text joins the first name, last name and phone with single spaces; a NULL
            // in any of them becomes the word "null" in the text.
            userInfo.setSearchString(firstName+" "+lastName+" "+phone);
            userInfo.setFirstName(firstName);
            userInfo.setMoreDetails(moreDetails);
            userInfo.setLastName(lastName);
            userInfo.setPhone(phone);
            userInfo.setUserPhone(phone);

            members.add(userInfo);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return members;
    }


    /**
     * Returns the name column of every row of tableName in SQLite's order, with duplicates kept;
     * an empty table gives an empty list.
     */
    public ArrayList<String> getActiveGroups(String tableName) {

        String selectio = null;
        String columns[] = new String[]{"_id", "name"};


        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, selectio, null, null, null, null
        );
        ArrayList<String> groupNames = new ArrayList<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            groupNames.add(name);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return groupNames;
    }


    /**
     * Like getActiveGroups, but each name is converted to upper case before it is added.
     */
    public List<String> getItemNames(String tableName) {

        String selectio = null;
        String columns[] = new String[]{"name"};


        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, selectio, null, null, null, null
        );
        List<String> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // toUpperCase uses the default locale, so the result can differ between device
            // languages for some letters.
            items.add(name.toUpperCase());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return items;
    }


    /**
     * Integer counterpart of munFindItemInTable: returns the value of coilumToequaloFrom from the
     * last row where coilumToequaloTo equals value, or 0 when nothing matches.
     */
    public int getIntFromDB(String tableName, String coilumToequaloTo, String value, String coilumToequaloFrom) throws SQLException {


        int toReturn = 0;
        //create the query to execute
        String whereClause = coilumToequaloTo + "=?";
        String[] whereArgs = new String[]{String.valueOf(value)};
        String[] whereColoums = new String[]{coilumToequaloTo, coilumToequaloFrom};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(tableName, whereColoums, whereClause, whereArgs, null, null,
                null);
        if (c.moveToFirst()) {
            do {
                toReturn = c.getInt(c.getColumnIndex(coilumToequaloFrom));
            } while (c.moveToNext());
        }

        if (!c.isClosed()) {
            c.close();
        }

        return toReturn;
    }


    /**
     * Returns every pending withdrawal, newest first, mapping the columns back to the same fields
     * that populatePendingWithdraw wrote.
     */
    public ArrayList<PendingWithdrawItem> getPendingWithDraws(String tableName) {

        String selectio = null;
        String columns[] = new String[]{"_id", "withdraw_id", "amount", "duration", "user_description",
                "member_id", "withdraw_date", "signatures", "total_group_signatures", "request_id",
                "group_id", "first_name", "date_info"};


        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, selectio, null, null, null, "_id DESC"
        );
        ArrayList<PendingWithdrawItem> pendingWithdraws = new ArrayList<>();
        while (cursor.moveToNext()) {
            PendingWithdrawItem pendingWithdrawItem = new PendingWithdrawItem();

            int withdrawId = cursor.getInt(
                    cursor.getColumnIndex("withdraw_id"));

            int amount = cursor.getInt(cursor.getColumnIndex("amount"));
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            String userDescription = cursor.getString(cursor.getColumnIndex("user_description"));
            int memberId = cursor.getInt(cursor.getColumnIndex("member_id"));
            String withdrawDate = cursor.getString(cursor.getColumnIndex("withdraw_date"));
            int totalGroupSignatures = cursor.getInt(cursor.getColumnIndex("total_group_signatures"));
            String requestId = cursor.getString(cursor.getColumnIndex("request_id"));
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));

            String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            String dateInfo = cursor.getString(cursor.getColumnIndex("date_info"));
            int signatures = cursor.getInt(cursor.getColumnIndex("signatures"));

            pendingWithdrawItem.setWithdrawId(withdrawId);
            pendingWithdrawItem.setNumberOfSignatures(signatures);
            pendingWithdrawItem.setAmount(amount);
            pendingWithdrawItem.setDuration(duration);
            pendingWithdrawItem.setUserDescription(userDescription);
            pendingWithdrawItem.setMemberId(memberId);
            pendingWithdrawItem.setCreatedAt(withdrawDate);
            pendingWithdrawItem.setTotalNumberOfGroupSignatories(totalGroupSignatures);
            pendingWithdrawItem.setRequestId(requestId);
            pendingWithdrawItem.setGroupId(groupId);
            pendingWithdrawItem.setFirstName(firstName);
            pendingWithdrawItem.setDateInfo(dateInfo);

            pendingWithdraws.add(pendingWithdrawItem);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return pendingWithdraws;
    }


    /**
     * Returns every row of tableSelector as a Transaction, newest first; it reads only the columns
     * shared by the member and group transaction tables, so it works on either.
     */
    public ArrayList<Transaction> getTransactionData(String tableSelector) {
        ArrayList<Transaction> transactionArrayList = new ArrayList<>();

        String whereClause = null;
        String orderBy = "_id DESC";
        String[] whereColoums = new String[]{"_id", "transaction_id", "transaction_type", "amount", "transaction_date",
                "amount_details", "transaction_op_type", "operation_type_name", "operation_user_name",
                "operation_date", "operation_amount", "created_at"};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableSelector, whereColoums, whereClause, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            Transaction transaction = new Transaction();

            int transactionType = cursor.getInt(
                    cursor.getColumnIndex("transaction_type"));

            int amount = cursor.getInt(cursor.getColumnIndex("amount"));
            String transactionDate = cursor.getString(cursor.getColumnIndex("transaction_date"));
            String amountDetails = cursor.getString(cursor.getColumnIndex("amount_details"));
            String transactionOpType = cursor.getString(cursor.getColumnIndex("transaction_op_type"));
            String operationTypeName = cursor.getString(cursor.getColumnIndex("operation_type_name"));
            String operationUserName = cursor.getString(cursor.getColumnIndex("operation_user_name"));
            String operationDate = cursor.getString(cursor.getColumnIndex("operation_date"));
            String operationAmount = cursor.getString(cursor.getColumnIndex("operation_amount"));


            transaction.setAmount(amount);
            transaction.setDateCreated(transactionDate);
            transaction.setTransactionType(transactionType);
            transaction.setAmountDetails(amountDetails);
            transaction.setDateInfo(transactionOpType);
            transaction.setOperationDate(operationDate);
            transaction.setUserName(operationUserName);
            transaction.setOperationAmount(operationAmount);
            transaction.setOperationType(operationTypeName);

            transactionArrayList.add(transaction);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return transactionArrayList;
    }


    /**
     * Returns all banks, newest first; status becomes true only for the value 1.
     */
    public ArrayList<BankItem> getBankList(String tableName) {

        String selectio = null;
        String columns[] = new String[]{"_id", "bank_id", "description", "name", "status", "support_number",
                "initial"};


        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, selectio, null, null, null, "_id DESC"
        );
        ArrayList<BankItem> banks = new ArrayList<>();
        while (cursor.moveToNext()) {
            BankItem bankItem = new BankItem();

            int bankId = cursor.getInt(
                    cursor.getColumnIndex("bank_id"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String name = cursor.getString(cursor.getColumnIndex("name"));

            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String supportNumber = cursor.getString(cursor.getColumnIndex("support_number"));
            String initial = cursor.getString(cursor.getColumnIndex("initial"));


            bankItem.setId(bankId);
            bankItem.setInitial(initial);
            bankItem.setDescription(description);
            bankItem.setName(name);

            if (status == 1) {
                bankItem.setStatus(true);
            } else {
                bankItem.setStatus(false);
            }
            bankItem.setSupportNumber(supportNumber);


            banks.add(bankItem);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return banks;
    }


    /**
     * Inserts one bank row; each call adds a row, even for a bank_id that is already stored.
     */
    public long populateBank(BankItem bankItem, String tableName) {
        ContentValues values = new ContentValues();

        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("bank_id", bankItem.getId());
        values.put("name", bankItem.getName());
        values.put("description", bankItem.getDescription());
        values.put("status", bankItem.isStatus());
        values.put("initial", bankItem.getInitial());
        values.put("support_number", bankItem.getSupportNumber());


        return db.insert(tableName, null, values);
    }


    /**
     * Reads service_id, bank_id, description, name and status from tableName, newest first, so
     * tableName must have all of these columns or getColumnIndex cannot find them.
     */
    public ArrayList<BankServiceItem> getBankServices(String tableName) {

        String selectio = null;
        String columns[] = new String[]{"_id", "service_id", "bank_id", "description", "name", "status"};


        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, selectio, null, null, null, "_id DESC"
        );
        ArrayList<BankServiceItem> bankServices = new ArrayList<>();
        while (cursor.moveToNext()) {
            BankServiceItem bankServiceItem = new BankServiceItem();

            int serviceId = cursor.getInt(
                    cursor.getColumnIndex("service_id"));

            int bankId = cursor.getInt(cursor.getColumnIndex("bank_id"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String name = cursor.getString(cursor.getColumnIndex("name"));

            int status = cursor.getInt(cursor.getColumnIndex("status"));


            bankServiceItem.setServiceId(serviceId);
            bankServiceItem.setBankId(bankId);
            bankServiceItem.setDescription(description);
            bankServiceItem.setName(name);

            if (status == 1) {
                bankServiceItem.setStatus(true);
            } else {
                bankServiceItem.setStatus(false);
            }

            bankServices.add(bankServiceItem);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return bankServices;
    }

    /**
     * Groups tableSelector's rows by operation_user_name and returns at most ten groups, the
     * largest summed amount first. Each Transaction's amount is that user's total; for example,
     * rows of 100 and 250 for the same user give 350.
     */
    public ArrayList<Transaction> getTopTenTransactions(String tableSelector) {
        ArrayList<Transaction> transactionArrayList = new ArrayList<>();

        String whereClause = null;
        // The LIMIT is appended to the orderBy string, so the query ends with ORDER BY
        // total_amount DESC LIMIT 10.
        String orderBy = "total_amount DESC" + " LIMIT 10";
        String columnToSum = "SUM(amount) as total_amount";
        // With GROUP BY, the non-summed columns come from a single row of each group chosen by
        // SQLite, so dates and types are taken from one of that user's rows.
        String colToGroupBy = "operation_user_name";

        String[] whereColumns = new String[]{"_id",
                "transaction_id", "transaction_type", "amount", "transaction_date",
                "amount_details", "transaction_op_type", "operation_type_name",
                "operation_user_name", "operation_date", "operation_amount", "created_at",
                columnToSum};


        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableSelector, whereColumns, whereClause,
                null, colToGroupBy, null, orderBy);
        while (cursor.moveToNext()) {
            Transaction transaction = new Transaction();

            int transactionType = cursor.getInt(
                    cursor.getColumnIndex("transaction_type"));
            // Reads the summed alias rather than the raw amount column, so the stored amount holds
            // the group's total.
            int amount = cursor.getInt(cursor.getColumnIndex("total_amount"));
            String transactionDate = cursor.getString(cursor.getColumnIndex("transaction_date"));
            String amountDetails = cursor.getString(cursor.getColumnIndex("amount_details"));
            String transactionOpType = cursor.getString(cursor.getColumnIndex("transaction_op_type"));
            String operationTypeName = cursor.getString(cursor.getColumnIndex("operation_type_name"));
            String operationUserName = cursor.getString(cursor.getColumnIndex("operation_user_name"));
            String operationDate = cursor.getString(cursor.getColumnIndex("operation_date"));
            String operationAmount = cursor.getString(cursor.getColumnIndex("operation_amount"));

            transaction.setAmount(amount);
            transaction.setDateCreated(transactionDate);
            transaction.setTransactionType(transactionType);
            transaction.setAmountDetails(amountDetails);
            transaction.setDateInfo(transactionOpType);
            transaction.setOperationDate(operationDate);
            transaction.setUserName(operationUserName);
            transaction.setOperationAmount(operationAmount);
            transaction.setOperationType(operationTypeName);

            transactionArrayList.add(transaction);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return transactionArrayList;
    }


    /**
     * Same lookup as munFindItemInTable but returns null instead of "" when no row matches; with
     * several matches it returns the last one.
     */
    public String munFindStringInTable(String tableName, String coilumToequaloTo, String value, String coilumToequaloFrom) throws SQLException {

        String toReturn = null;
        //create the query to execute
        String whereClause = coilumToequaloTo + "=?";
        String[] whereArgs = new String[]{String.valueOf(value)};
        String[] whereColoums = new String[]{"_id", coilumToequaloFrom};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(tableName, whereColoums, whereClause, whereArgs, null, null,
                null);
        if (c.moveToFirst()) {
            do {
                toReturn = c.getString(c.getColumnIndex(coilumToequaloFrom));

            } while (c.moveToNext());
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return toReturn;
    }

    /**
     * Wraps a cursor in a two-line list adapter; fromColumns and toWidgets are paired by position,
     * and the cursor must contain an _id column, as CursorAdapter requires.
     */
    public ListAdapter munGetListAdapter(final Context context, final Cursor cursor, final String[] fromColumns, final int[] toWidgets) {
        // The adapter keeps using the given cursor, so the caller must not close it while the list
        // is still showing it.
        return new SimpleCursorAdapter(
                context,                               //Current Context
                android.R.layout.simple_list_item_2,   //Split the display in two lines
                cursor,                                //List containing the result of a database query
                fromColumns,                           //Table columns to map to the widgets
                toWidgets,                             //List of widgets used to display the columns
                SimpleCursorAdapter.FLAG_AUTO_REQUERY  //Update the display, as the result changes
        );
    }
}
