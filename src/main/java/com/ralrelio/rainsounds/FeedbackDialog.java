/*
 * Shows a feedback dialog that pauses the host activity's ads while it is open and resumes them on
 * dismiss. The constructor shows it at once, and onCreate wires up the text field and the send
 * button. Sending marks the app as rated, passes the typed text to MainActivity.sendFeedbackEmail,
 * then dismisses.
 */
package com.ralrelio.rainsounds;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.utils.AppHelper;
import app.utils.EdgeToEdgeDialog;

public class FeedbackDialog extends EdgeToEdgeDialog {
    BaseActivity activity;
    public FeedbackDialog(BaseActivity activity) {
        super(activity,R.style.Dialog_theme);
        this.activity=activity;
        // Paired with resumeAds in dismiss. RatingDialog skips its own resumeAds when it opens
        // this dialog, so this dismiss is what brings the ads back.
        activity.pauseAds();
        this.setCanceledOnTouchOutside(true);
        this.show();
    }

    public void dismiss(){
        super.dismiss();
        activity.resumeAds();
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(activity.getLayoutInflater().inflate(R.layout.rating_low_dialog, null));
        EditText feedbackEdit = findViewById(R.id.feedbackEdit);
        feedbackEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        feedbackEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Any edit enables send, even one that empties the field.
                findViewById(R.id.sendButton).setEnabled(true);
            }
        });
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.markRated(activity);
                // String.valueOf turns the Editable into plain text, so an empty field sends an
                // empty string.
                String feedbackText = String.valueOf(((EditText) findViewById(R.id.feedbackEdit)).getText());
                MainActivity.sendFeedbackEmail(activity, feedbackText);
                FeedbackDialog.this.dismiss();
            }
        });
    }

}
