/*
 * Collects the feedback text and an optional contact, then turns them into a mailto intent with a
 * subject and body and hands it to whatever mail app answers. The back image only closes the page.
 * A feedback text that is empty after trimming stops at a toast. If no mail app is installed, the
 * page stays open with a toast, so nothing typed is lost.
 */
package com.cysano.common.feedback.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eltavik.dailyscreen.R;

/**
 * 意见反馈: the user writes the feedback (and optionally a contact), and submit hands it to the
 * system's mail sender, addressed to R.string.feedback_email.
 */
public class FeedbackInputActivity extends AppCompatActivity {

    private EditText contentEdit, contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_input);
        contentEdit = (EditText) findViewById(R.id.feedbackContent);
        contactEdit = (EditText) findViewById(R.id.feedbackContact);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.feedbackSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        String content = contentEdit.getText().toString().trim();
        // Whitespace-only input counts as empty because of the trim above.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String contact = contactEdit.getText().toString().trim();
        String text = content;
        // The contact is added after a blank line only when one was given; otherwise the body is
        // the feedback alone.
        if (!TextUtils.isEmpty(contact)) {
            text = content + "\n\n联系方式：" + contact;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // finish runs only after a mail app accepted the intent, so the page and its text stay
        // when startActivity throws.
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "本机未安装邮件应用", Toast.LENGTH_SHORT).show();
        }
    }
}
