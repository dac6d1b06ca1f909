/*
 * On send, the form is checked field by field. Then the saved user's name, a fresh nonce and a
 * signature over them go with the text to API.clientTicket. Only a success reply closes the
 * screen.
 */
package com.ixleto.thunderacc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.base.BaseAppCompatActivity;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.network.API;
import com.ixleto.thunderacc.network.response.TrojanLoginResponse;
import com.ixleto.thunderacc.utils.ApiUtils;
import com.ixleto.thunderacc.utils.StringUtils;

/**
 * Sends a support ticket, a subject and a message, and closes once the server took it.
 */
public class ContactActivity extends BaseAppCompatActivity {
    private EditText mInputSubject;
    private EditText mInputMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initToolbar(R.string.contact_us);

        mInputSubject = findViewById(R.id.inputSubject);
        mInputMessage = findViewById(R.id.inputMessage);
        findViewById(R.id.buttonSend).setOnClickListener(v -> send());
    }

    private void send() {
        // Trimmed, so a field of only spaces counts as empty.
        String subject = mInputSubject.getText().toString().trim();
        String message = mInputMessage.getText().toString().trim();
        // Subject is checked first and each failed check returns, so at most one field shows an
        // error per tap.
        if (TextUtils.isEmpty(subject)) {
            mInputSubject.setError(getString(R.string.field_required));
            return;
        }
        if (TextUtils.isEmpty(message)) {
            mInputMessage.setError(getString(R.string.field_required));
            return;
        }
        TrojanLoginResponse user = Preference.getUser();
        // With no saved user, the ticket is sent with an empty name.
        String username = user == null ? "" : user.getName();
        // A new nonce on each tap, so two sends of the same text sign differently.
        String nonce = StringUtils.random(20);
        // The signed values are the same ones passed to clientTicket below. Changing one call
        // without the other makes them disagree.
        String signature = ApiUtils.getSignature("android", username, subject, message, nonce, "YOUR_SIGNING_KEY");
        API.clientTicket(this, username, subject, message, nonce, signature, new API.GeneralListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ContactActivity.class));
    }
}
