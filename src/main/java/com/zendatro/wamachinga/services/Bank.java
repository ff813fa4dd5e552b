/*
 * Downloads the list of banks with a generic server request and stores it in bank_tb, replacing
 * the rows that were there. The lambda given to storing parses every item first, then clears and
 * refills the table, and returns the status text.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.BankItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the banks into bank_tb (BankView, and the home screen's background load).
 */
public class Bank extends MunService {
    private static final String ACTION = "bankServiceNotification";

    public Bank() {
        super("Bank");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(munConnect.makeServerRequest(userPhone(), groupId(), requestId(), url("banks"),
                storing(new Intent(ACTION), response -> {
                    // Parsing finishes before deleteOldData runs, so a JSONException from a
                    // missing field keeps the old banks in place.
                    JSONArray data = response.getJSONArray("data");
                    ArrayList<BankItem> banks = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        BankItem bank = new BankItem();
                        bank.setId(item.getInt("id"));
                        bank.setName(item.getString("name"));
                        bank.setInitial(item.getString("initial"));
                        bank.setDescription(item.getString("description"));
                        // Only status 1 marks a bank as active; 0 or any other integer gives
                        // false.
                        bank.setStatus(item.getInt("status") == 1);
                        bank.setSupportNumber(item.getString("support_number"));
                        banks.add(bank);
                    }
                    // the list replaces the stored one, kept in the server's order
                    // (the table is read newest row first)
                    database.deleteOldData("bank_tb");
                    // Reverse walk: three banks [x, y, z] are written as z, y, x.
                    for (int i = banks.size() - 1; i >= 0; i--) {
                        database.populateBank(banks.get(i), "bank_tb");
                    }
                    return "Finished";
                })));
    }
}
