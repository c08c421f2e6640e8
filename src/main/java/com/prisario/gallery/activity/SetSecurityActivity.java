/*
 * In normal mode it saves a trimmed question and answer, clears FLAG_FOUR, posts Sorter.create()
 * on the main-thread bus and closes. In forgot mode only the answer is compared with the stored
 * one. A match opens SetPasswordActivity in reset mode and closes this screen.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.core.AppPreferences;
import app.core.DefaultValues;
import app.gallery.event.MainThreadBus;
import app.gallery.event.Sorter;

import com.prisario.gallery.base.BaseActivity;
import com.lb.library.ToastUtil;

import photo.view.hd.gallery.R;

/**
 * Sets the security question and answer. Opened with "forgot" it asks the stored question instead,
 * and a right answer leads to setting a new password.
 */
public class SetSecurityActivity extends BaseActivity implements View.OnClickListener {
    private EditText questionView;
    private EditText answerView;
    /**
     * Set by startForgot; it turns the save button into an answer check.
     */
    private boolean forgot;

    public static void startForgot(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("forgot", true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_security;
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.security_question));
        forgot = getIntent().getBooleanExtra("forgot", false);
        questionView = findViewById(R.id.security_question_input);
        answerView = findViewById(R.id.security_answer_input);
        findViewById(R.id.security_save).setOnClickListener(this);
        // Prefilled in both modes, so the setting mode shows the current question for editing.
        questionView.setText(AppPreferences.getInstance().getQuestion());
        // The stored question is only shown when it is asked.
        questionView.setEnabled(!forgot);
    }

    @Override
    public void onClick(View v) {
        // Both inputs are trimmed, so leading and trailing spaces never count.
        String question = questionView.getText().toString().trim();
        String answer = answerView.getText().toString().trim();
        if (forgot) {
            // The comparison ignores case; for example " Paris " is trimmed to "Paris" and matches
            // a stored "paris".
            if (answer.equalsIgnoreCase(AppPreferences.getInstance().getAnswer())) {
                // This screen is closed so that back from the new-password screen does not return
                // to the question.
                SetPasswordActivity.startReset(this);
                finish();
            } else {
                ToastUtil.show(this, R.string.security_wrong_answer);
            }
        } else if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
            ToastUtil.show(this, R.string.security_input_empty);
        } else {
            AppPreferences.getInstance().setQuestion(question);
            AppPreferences.getInstance().setAnswer(answer);
            // The "set security" tip of the private page is no longer needed.
            DefaultValues.FLAG_FOUR = false;
            MainThreadBus.getInstance().post(Sorter.create());
            ToastUtil.show(this, R.string.security_save_success);
            finish();
        }
    }
}
