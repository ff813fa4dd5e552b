/*
 * Shows payment steps for the loan or savings operation named by the loanSavingsOperationType
 * extra, and uses that name as the toolbar title. The two deposit operations, Weka Fedha and Tuma
 * Mchango, share one fixed set of step-by-step instructions. Nunua Hisa and any other value leave
 * the text view as the layout set it.
 */
package com.zendatro.wamachinga.controllers;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.wamachinga.R;

public class LoanOpInstructions extends AppCompatActivity {


    ProgressBar progressBar;
    TextView instructionText;
    /**
     * Starts empty, so the title is blank when the screen opens without extras.
     */
    String operationType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_op_instructions);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        instructionText = (TextView) findViewById(R.id.loanOpInstructionTextView);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If extras exist but lack this key, getString returns null and the switch below
            // throws NullPointerException.
            operationType = extras.getString("loanSavingsOperationType");
            switch (operationType) {
                // Both deposit cases fall through to the same instruction text.
                case "Weka Fedha":
                case "Tuma Mchango": {
                    instructionText.setText("Mfano kwa TigoPesa\n" +
                            "1. Kwenye sehemu ya kupigia simu andika *150*01# na ubofye kidude cha kupigia simu\n" +
                            "2. Chagua namba 6 Huduma za Kifedha\n" +
                            "3. Chagua namba 1 TIGO-PESA kwenda Benki\n" +
                            "4. Chagua kwenye orodha ya mabenki kwa maana ya AMANA\n" +
                            "5. Chagua moja (1) Kuingiza namba ya kumbukumbu\n" +
                            "6. Weka namba ya kumbukumbu ya malipo (Tumia akaunti namba ya benki)\n"+
                            "7. Weka kiasi\n"+
                            "8. Ingiza namba ya siri kuhakiki\n" +
                            "\nSubiri ujumbe kutoka TIGO na AMANA wa kukujulisha kama muamala wako umefanikiwa na kama \n"
                                    + "haujafanikiwa rudia tena kwa kuanza na hatua ya kwanza hapo juu");
                }
                break;
                case "Nunua Hisa":
                    break;
            }
        }
        // The bar is hidden on every path, since this screen loads nothing.
        progressBar.setVisibility(View.GONE);
        // Set after the extras are read, so the title shows the chosen operation.
        getSupportActionBar().setTitle(operationType);
        toolbar.setTitleTextColor(Color.WHITE);
    }

}
