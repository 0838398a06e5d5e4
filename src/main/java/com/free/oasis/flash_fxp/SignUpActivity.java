/*
 * Sign-up screen: it reads a username, password and confirmation, checks them locally, then posts
 * them with a device identifier to a web endpoint and reports the JSON reply. The click handler
 * stores the trimmed fields, isValidateLoginData stops at the first problem, and signup builds the
 * parameters and starts SignUpAsync. That task shows a blocking spinner, does the HTTP call off
 * the main thread, then maps r_code to a toast, closing the screen only on success.
 */
package com.free.oasis.flash_fxp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

    private EditText etUserName;
    private EditText etPassword;
    private EditText etConfirmPassword;

    /**
     * Set from the fields on each tap and read by signup. They hold text that is already trimmed.
     */
    private String mUserName;
    private String mPassword;
    private String mConfirmPassword;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        initView();
    }

    private void initView() {

        etUserName = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);

        TextView tvSignUp = findViewById(R.id.tv_signup);
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Because of trimming, a password made only of spaces counts as empty and is
                // rejected.
                mUserName = SignUpActivity.this.etUserName.getText().toString().trim();
                mPassword = SignUpActivity.this.etPassword.getText().toString().trim();
                mConfirmPassword = SignUpActivity.this.etConfirmPassword.getText().toString().trim();

                if (!isValidateLoginData(mUserName, mPassword, mConfirmPassword))
                    return;

                signup();
            }
        });

        /// initialize progress dialog

        progressDialog = new ProgressDialog(this);
        // It cannot be cancelled by the back key or an outside touch, so the user waits until
        // onPostExecute dismisses it.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Checks in order: username, password, confirmation, then that the two passwords match. The
     * first failure puts an error on that field, focuses it and returns false, so only one error
     * shows at a time. Example: an empty username together with mismatched passwords reports only
     * the username.
     */
    private boolean isValidateLoginData(String username, String password, String confirmPass) {

        // check username

        if (username.isEmpty()) {
            etUserName.setError(getString(R.string.enter_username));
            etUserName.requestFocus();
            return false;
        }

        // check password

        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.enter_password));
            etPassword.requestFocus();
            return false;
        }

        // check confirm password

        if (confirmPass.isEmpty()) {
            etConfirmPassword.setError(getString(R.string.enter_confirm_password));
            etConfirmPassword.requestFocus();
            return false;
        }

        // check no match password and confirm

        if (!password.equals(confirmPass)) {
            etConfirmPassword.setError(getString(R.string.no_match_password));
            etConfirmPassword.requestFocus();
            return false;
        }

        // The keyboard is hidden only once every check passes, so it stays up while the user
        // corrects a field.
        hideKeyboard();

        return true;
    }

    private void hideKeyboard() {
        // hide the keyboard from the focused view, if any
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressLint("MissingPermission")
    private String GetDevicesUUID() {
        // Combines three device values into one UUID string that is sent with the sign-up.
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Prefixing "" turns a null return into the text "null", so the hashCode calls below never
        // see null.
        String deviceId = "" + tm.getDeviceId();
        String simSerialNumber = "" + tm.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The Android ID hash fills the high 64 bits. In the low 64 bits, the device ID hash takes
        // the upper half and the SIM serial hash the lower. Example: hashes 1 and 2 give a low
        // half of 0x0000000100000002.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode());
        return deviceUuid.toString();
    }

    private void signup() {

        String username = this.mUserName.trim();
        String password = this.mPassword.trim();

        // generate device id

        String deviceID = GetDevicesUUID();

        String strParam[] = {username, password, deviceID};

        // The array order is the order doInBackground reads: name, password, device.
        new SignUpAsync().execute(strParam);
    }

    /**
     * The result is the response body, the HTTP status as text when it isn't 200, or null when an
     * exception stops the request.
     */
    private class SignUpAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = null;

            try {
                URL url = new URL("https://signup.example:8080/api/ftpregistor.php");
                // Builds a form body of three URL-encoded fields joined by "&", matching the
                // content-type set below. Example: user "a b" is sent as user_id=a+b.
                StringBuilder postData = new StringBuilder(64);
                postData.append("user_id=" + URLEncoder.encode(strings[0], "UTF-8") + "&");
                postData.append("user_pass=" + URLEncoder.encode(strings[1], "UTF-8") + "&");
                postData.append("user_device=" + URLEncoder.encode(strings[2], "UTF-8"));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A read past 10 s or a connect past 15 s throws an IOException. The result then
                // stays null and the connection-failure toast is shown.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);

                conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Accept", "application/json");

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);

                // The body is written and closed before getResponseCode, which sends the request
                // and waits for the status.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                wr.write(postData.toString());

                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                // Only a 200 reads the body. Any other status comes back as its number, e.g.
                // "500", which is not a JSON object, so onPostExecute falls into its catch and
                // shows the connection error.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    BufferedReader br = new BufferedReader(inputStreamReader);
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined again with "\n", which JSON parsing ignores as
                        // whitespace.
                        sb.append(line + "\n");
                    }

                    response = sb.toString();
                    br.close();
                } else {

                    response = String.valueOf(responseCode);
                }
                conn.disconnect();

            } catch (MalformedURLException exception) {

                Log.e("oasis", exception.toString());

            } catch (IOException e) {

                Log.e("oasis", e.toString());
            }

            // Still null when an exception was thrown before response was set.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            // A null result dismisses the dialog and returns early, skipping the parse.
            if (result == null) {

                progressDialog.dismiss();
                Toast.makeText(SignUpActivity.this, getString(R.string.failed_connect), Toast.LENGTH_SHORT).show();
                return;
            }

            try {

                JSONObject jsonObject = new JSONObject(result);
                // getString throws if r_code is missing, which lands in the catch below.
                String r_code = jsonObject.getString("r_code");

                // Codes 0, 1 and 2 each show a toast, and only 2 closes the activity. Any other
                // code shows nothing and just dismisses the dialog.
                if (r_code.equals("0")) {

                    Toast.makeText(SignUpActivity.this, getString(R.string.already_exist), Toast.LENGTH_SHORT).show();

                } else if (r_code.equals("1")) {

                    Toast.makeText(SignUpActivity.this, getString(R.string.already_register), Toast.LENGTH_SHORT).show();

                } else if (r_code.equals("2")) {

                    Toast.makeText(SignUpActivity.this, getString(R.string.success_register), Toast.LENGTH_LONG).show();

                    finish();
                }

            } catch (Exception ex) {

                Log.e("oasis", ex.toString());
                Toast.makeText(SignUpActivity.this, getString(R.string.failed_connect), Toast.LENGTH_SHORT).show();
            }

            // Also reached after finish(), which does not end this method, so the dialog is
            // dismissed on every path that gets past the null check.
            progressDialog.dismiss();
        }
    }

}
