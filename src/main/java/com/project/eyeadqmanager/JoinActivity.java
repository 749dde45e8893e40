/*
 * Collects sign-up details, requests a verification code for the chosen country and phone, and
 * submits the completed form to a remote endpoint. certify_send posts the number, and a "400"
 * reply makes NetworkTask store the parsed certify value in certify_system, store the number in
 * certify_number and set certify_check. join_confirm then requires that flag, requires that the
 * current country and phone still equal certify_number, and requires that the typed code equals
 * certify_system before it sends anything. Both requests use the same NetworkTask, whose
 * onPostExecute acts on the result code alone and not on which URL was called. Every path through
 * onPostExecute turns off the progress indicator that each request turns on.
 */
package com.project.eyeadqmanager;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

/**
  회원가입 화면
 */

public class JoinActivity extends AppCompatActivity {

    //Layout
    private EditText username, phone, certify, email,
            id, pw, pw_once,pin , pin_once    ;
    /**
     * The spinner's selected position, not its text, picks the country value sent to the server.
     * The position switches in certify_send and join_confirm must therefore stay in step with the
     * spinner's entries and with each other.
     */
    private Spinner  country_code;

    /**
     * This image shows the state of accept, and accept_check changes the icon and the flag
     * together.
     */
    private ImageView iv_accept ;

    /**
     * This holds the value parsed from a "400" reply and stays null until such a reply arrives.
     * join_confirm compares the typed code with it and also sends it with the join request.
     */
    private String certify_system = null ;
    // Country code and phone that certify_system was sent to
    private String certify_number = null ;
    /**
     * It is set true only by a "400" reply and set false by "103" or "401"; join_confirm refuses
     * to submit while it is false.
     */
    private boolean certify_check = false ;
    /**
     * accept_check toggles this flag, and join_confirm checks it before any other check.
     */
    private boolean accept = false;

    // JSON Parsing
    private JsonParser jsonParser;

    // Util
    private CommonUtility util;

    /**
     * The three focus listeners enforce minimum lengths when the user leaves a field. join_confirm
     * only checks for empty fields, so it relies on these listeners having cleared values that are
     * too short.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        //Initialize
        jsonParser = new JsonParser();
        util = new CommonUtility();

        Toolbar subToolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(subToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

       username    = findViewById(R.id.join_et_username);
       country_code    = findViewById(R.id.join_sp_ccode);
       phone     = findViewById(R.id.join_et_phone);
       email   = findViewById(R.id.join_et_email);
       certify   = findViewById(R.id.join_et_certify);
       id         = findViewById(R.id.join_et_id);
       pw         = findViewById(R.id.join_et_pw);
       pw_once    = findViewById(R.id.join_et_pw_once);
       pin      = findViewById(R.id.join_et_pin);
       pin_once     = findViewById(R.id.join_et_pin_once);

        iv_accept = findViewById(R.id.join_iv_accept);


        id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {  // 포커스가 있다가 다시 없어질 때

                    // Leaving the field with fewer than 4 characters shows an alert and clears it,
                    // and this includes leaving it empty. For example, "abc" is cleared while
                    // "abcd" stays.
                    if (id.length() < 4) {

                        String message = getString(R.string.check_userid_small);
                        util.funcAlert(JoinActivity.this, message, false,0);

                        id.setText("");

                    }// end if
                }// end if
            }// end onFocusChange
        });

        pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {  // 포커스가 있다가 다시 없어질 때

                    // The same rule applies with a minimum of 6 characters, so a 5-character
                    // password is cleared when focus leaves.
                    if (pw.length() < 6) {

                        String message = getString(R.string.check_userpw_small);
                        util.funcAlert(JoinActivity.this, message, false,0);

                        pw.setText("");

                    }// end if

                }// end if
            }// end focus
        });


        pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {  // 포커스가 있다가 다시 없어질 때

                    // The PIN has the same minimum of 4 characters as the ID.
                    if (pin.length() < 4) {

                        String message = getString(R.string.check_pin_small);
                        util.funcAlert(JoinActivity.this, message, false,0);

                        pin.setText("");

                    }// end if

                }// end if
            }// end focus
        });

    } // end onCreate


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish(); // 액티비티 종료
    }

    /**
     * back button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item closes the screen; other items go to the default handling.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    //OnClick
    public void onClick(View v) {
        // The click is dispatched by view id across four buttons. The terms button only shows an
        // alert and changes no state.
        switch (v.getId()) {
            case R.id.join_btn_certify :
                certify_send();
                break;

            case R.id.join_btn_agree :
                String title = getString(R.string.join_terms_title);
                String contents = getString(R.string.join_terms);
                util.noticeAlert(JoinActivity.this,title,contents);
                break;

            case R.id.join_btn_accept:
                accept_check();
                break;
            case R.id.join_btn_confirm:
                join_confirm();
                break;
        }
    }

    // Certify Send click listener
    private void certify_send(){

        // Only an empty field is rejected here; the phone text is sent exactly as typed.
        if (phone.length() == 0) {
            String message = getString(R.string.check_phone);
            util.funcAlert(JoinActivity.this, message, false,0);
            return;
        }
        String phone_num = phone.getText().toString();
        String deId = BaseApplication.getInstance().getdeId();

        BaseApplication.getInstance().progressON(JoinActivity.this);

        ContentValues values = new ContentValues();
        String country = null;
        // Positions 0 to 5 map to fixed country strings. Any other position leaves country null,
        // and it is still put into the request. join_confirm repeats the same mapping, and if the
        // two disagree the certify_number comparison fails.
        switch (country_code.getSelectedItemPosition()) {
            case 0:  country = "66"; break;
            case 1:  country = "82"; break;
            case 2:  country = "1"; break;
            case 3:  country = "86"; break;
            case 4:  country = "81"; break;
            case 5:  country = "84"; break;
        }
        values.put("country", country);
        values.put("phone", phone_num);
        // The SMS request and the join request both send division as "2".
        values.put("division", "2");
        values.put("deId", deId);


        // The reply is handled in onPostExecute, where a "400" result builds certify_number from
        // these same values.
        new NetworkTask("https://webapi.service.example/api/api_send_sms.php",values).execute();

    } // end certify send

    // Accept check box click listener
    public void accept_check() {
        // Each call flips both the icon and the flag, so the two always match.
        if (accept) {
            iv_accept.setImageResource(R.drawable.ic_uncheck_box);
            accept = false;
        } else {
            iv_accept.setImageResource(R.drawable.ic_check_box);
            accept = true;
        }
    }

    // Join Confirm click listener
    private void join_confirm(){

        // The checks run in this order, and the first failure shows its alert and returns, so the
        // user sees one problem at a time, starting with terms acceptance.
        if(!accept){

            String message = getString(R.string.check_accept);
            util.funcAlert(JoinActivity.this, message, false,0);
            return;
        }

        if (username.length() == 0) {
            String message = getString(R.string.check_username);
            util.funcAlert(JoinActivity.this, message, false,0);
            return;
        }

        if (phone.length() == 0) {
            String message = getString(R.string.check_phone);
            util.funcAlert(JoinActivity.this, message, false,0);
            return;
        }

        if (email.length() == 0) {
            String message = getString(R.string.check_email);
            util.funcAlert(JoinActivity.this, message, false,0);
            return;
        }

        if (certify.length() == 0) {
            String message = getString(R.string.check_sms);
            util.funcAlert(JoinActivity.this, message, false,0);
            return;
        }

        if (id.length() == 0) {
            String message = getString(R.string.check_userid);
            util.funcAlert(JoinActivity.this, message, false,0);
            return;
        }

        // The check fails if either password field is empty; whether the two match is checked only
        // after the certification checks below.
        if ((pw.length() == 0) || (pw_once.length() == 0) ) {
            String message = getString(R.string.check_userpw);
            util.funcAlert(JoinActivity.this, message, false,0);
            return;
        }

        if ((pin.length() == 0) || (pin_once.length() == 0) ) {
            String message = getString(R.string.check_pin);
            util.funcAlert(JoinActivity.this, message, false,0);
            return;
        }


        // Without a successful code request the form is not sent, even when every field is filled.
        if(!certify_check){

            String message = getString(R.string.check_sms_send);
            util.funcAlert(JoinActivity.this, message, false,0);

        }else{


            String name = username.getText().toString();
            String phone_num  = phone.getText().toString();
            String certify_phone = certify.getText().toString();
            String email_str = email.getText().toString();
            String id_str = id.getText().toString();
            String password = pw.getText().toString();
            String password_once = pw_once.getText().toString();
            String pin_num  = pin.getText().toString();
            String pin_num_once  = pin_once.getText().toString();
            String deId = BaseApplication.getInstance().getdeId();
            String country = null;
            // This must match the mapping in certify_send exactly, or the number comparison below
            // fails even when the user changed nothing.
            switch (country_code.getSelectedItemPosition()) {
                case 0:  country = "66"; break;
                case 1:  country = "82"; break;
                case 2:  country = "1"; break;
                case 3:  country = "86"; break;
                case 4:  country = "81"; break;
                case 5:  country = "84"; break;
            }

            //check the number that the code was sent to
            if(!(country + phone_num).equals(certify_number)){

                String message = getString(R.string.check_sms_send);
                util.funcAlert(JoinActivity.this, message, false,0);
                return;
            }

            //check sms certify number
            if(!certify_phone.equals(certify_system)){

                String message = getString(R.string.check_sms_equal);
                util.funcAlert(JoinActivity.this, message, false,0);
                return;
            }

            //check two password
            if(!password.equals(password_once)){

                String message = getString(R.string.check_pw_equal);
                util.funcAlert(JoinActivity.this, message, false,0);
                return;
            }

            //check pin number
            if(!pin_num.equals(pin_num_once)){

                String message = getString(R.string.check_pin_equal);
                util.funcAlert(JoinActivity.this, message, false,0);
                return;
            }


            Log.e("Join join_confirm","start");
            // Progress is turned on only after every local check passes, so the early returns
            // above never leave the indicator showing.
            BaseApplication.getInstance().progressON(JoinActivity.this);

            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("country",country);
            values.put("phone", phone_num);
            values.put("email", email_str);
            values.put("certify_user", certify_phone);
            // pw_once and pin_once are compared locally but are not put into the request.
            values.put("certify_system", certify_system);  //Certify number
            values.put("id", id_str);
            values.put("passwd", password);
            values.put("pin", pin_num);
            values.put("deId", deId);
            values.put("division", "2");

            new NetworkTask("https://webapi.service.example/api/api_join.php", values).execute();

        }



    }


    /**    CERTIFY NUMBER , JOIN Network Connect Process    */
    public class NetworkTask extends AsyncTask<Void, Void, String> {

        /**
         * Each task is built for one request, and an AsyncTask instance can be executed only once,
         * so every button press creates a new task.
         */
        private final String url;
        private final ContentValues values;

        public NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {

            // This runs off the UI thread. A null result is logged and returned unchanged, so that
            // onPostExecute reports it.
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            String result = requestHttpConnection.request(url, values);

            if (result == null) {
                Log.e("Join Net","connect error");
            }

            return result;

        }

        // 작업이 완료되고 난 후 결과값(string) 처리
        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // Null Error
            if(s == null || s.equals("null")){

                Log.e("Join Net","connect error1");

                BaseApplication.getInstance().progressOFF();

                String message = getString(R.string.error_connect);
                util.funcAlert(JoinActivity.this, message, false,0);
                return;
            }// end if

            // A reply that does not contain the substring "result" anywhere is reported with the
            // error_rule message and is never parsed. Any reply that does contain it goes to the
            // parser.
            if (!s.contains("result")){

                Log.e("Join Net", "result error : " + s);
                BaseApplication.getInstance().progressOFF();
                String message = getString(R.string.error_rule);
                util.funcAlert(JoinActivity.this, message, false,0);

            }else{

                Log.e("Join NetworkTask", s);

                // Get result code
                String result_code = jsonParser.jsonParsing_Result(s);
                Log.e("Join Net result ", result_code);

                // The SMS reply and the join reply share this switch. Only "200" passes true and 1
                // to funcAlert, and every other branch passes false and 0.
                switch (result_code) {

                    case "200":

                        BaseApplication.getInstance().progressOFF();

                        String message0 = getString(R.string.join_succ);
                        util.funcAlert(JoinActivity.this, message0, true,1);

                        break;

                    case "102":

                        BaseApplication.getInstance().progressOFF();

                        String message1 = getString(R.string.join_same_id);
                        util.funcAlert(JoinActivity.this, message1, false,0);

                        break;

                    case "120":
                        BaseApplication.getInstance().progressOFF();
                        String message2 = getString(R.string.error_id);
                        util.funcAlert(JoinActivity.this, message2, false,0);

                        // The ID field is cleared so that the user must type a new one before
                        // submitting again.
                        id.setText("");

                        break;

                    case "104":
                        BaseApplication.getInstance().progressOFF();
                        String message3 = getString(R.string.error_phone);
                        util.funcAlert(JoinActivity.this, message3, false,0);

                        phone.setText("");

                        break;

                    // A "103" reply clears the typed code and drops certify_check, so join_confirm
                    // blocks until a new code request succeeds. certify_system and certify_number
                    // keep their old values until then.
                    case "103":
                        BaseApplication.getInstance().progressOFF();
                        String message5 = getString(R.string.error_certify);
                        util.funcAlert(JoinActivity.this, message5, false,0);

                        certify.setText(""); // 인증번호 에러이므로 갱신해주자.
                        certify_check = false;                      // 인증이 잘 못 됨

                        break;

                    case "400" :

                        // certify_number is built from this task's own request values, so it
                        // records the country and phone the request actually carried, not what the
                        // fields hold now.
                        certify_system = jsonParser.jsonParsing_Certify(s);
                        certify_number = values.getAsString("country") + values.getAsString("phone");

                        String message6 = getString(R.string.join_certify_succ);
                        util.funcAlert(JoinActivity.this, message6, false,0);

                        certify_check = true ;                // 인증이 잘 됨

                        BaseApplication.getInstance().progressOFF();

                        break;

                    case "401" :

                        // certify_check is reset here as well, so a failed send also blocks
                        // submission until a later request returns "400".
                        BaseApplication.getInstance().progressOFF();

                        String message7 = getString(R.string.error_sms);
                        util.funcAlert(JoinActivity.this, message7, false,0);

                        certify_check = false;         // sms 전송 에러이므로 인증번호 재전송 요구

                        break;

                    default:
                        // Any unlisted code shows the same connection-error message as a null
                        // reply and leaves all certification state unchanged.
                        BaseApplication.getInstance().progressOFF();
                        String message8 = getString(R.string.error_connect);

                        util.funcAlert(JoinActivity.this, message8, false,0);
                        break;

                }// end switch



            }// end if else

        } // end on post


    }// end Network Task



}// end JoinActivity
