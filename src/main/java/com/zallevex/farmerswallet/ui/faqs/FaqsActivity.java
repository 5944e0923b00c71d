/*
 * Shows a frequently-asked-questions screen behind the passcode base activity, with a floating
 * button that starts an email to support. onCreate sets up the toolbar with an up arrow and fills
 * the questions list and answers map through loadFaqs. It then hands both to the expandable list
 * adapter and opens the first group. loadFaqs has to run before the adapter is built and before
 * group 0 is expanded, since both read what it fills in. The up arrow and the back key both end
 * the activity.
 */
package com.zallevex.farmerswallet.ui.faqs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import faqlist.FaqListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqsActivity extends PasscodeActivity {


    /**
     * Maps each question to its answer lines, keyed by the same strings that are held in
     * questions.
     */
    HashMap<String, List<String>> answers;
    List<String> questions;
    @BindView(R.id.fab_create_email)
    ExtendedFloatingActionButton fabEmail;
    ExpandableListView faqsListView;
    FaqListAdapter listAdapter;


    /**
     * Opens the email app to create an email to the app developer's support
     */
    private void sendEmail(View view) {
        String[] TO = {"support@farmapp.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        // The subject is the subject string, a hyphen, then the version name; for example, a
        // subject of Feedback and version 1.2 gives Feedback - 1.2.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject) + " - " + getString(R.string.app_version_name));
        // The chooser lets the user pick a mail app each time; the empty string gives it no title.
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    private void loadFaqs() {
        questions = new ArrayList<>();
        answers = new HashMap<>();
        questions.add(getString(R.string.question_8));
        List<String> temp = new ArrayList<>();
        temp.add(getString(R.string.answer_8));
        // The answer list is stored under the question at index 0; a repeated question string
        // would overwrite the earlier map entry.
        answers.put(questions.get(0), temp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);
        // Binding has to follow setContentView so fabEmail can be found in the inflated layout
        // before its listener is set below.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_faqs));
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        faqsListView = findViewById(R.id.faqs_list_view);
        loadFaqs();
        listAdapter = new FaqListAdapter(this, questions, answers);
        faqsListView.setAdapter(listAdapter);
        // Expands group 0 with animation, which relies on loadFaqs having added at least one
        // question.
        faqsListView.expandGroup(0, true);

        fabEmail.setOnClickListener(this::sendEmail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            //handle home button click
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
