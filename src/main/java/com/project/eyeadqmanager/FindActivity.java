/*
 * Sends an entered ID and phone number, together with the application's deId, to a remote endpoint
 * and shows an alert chosen by the server's result code. onClick leads to find_confirm, which
 * checks that both fields are filled, turns on the progress indicator and starts NetworkTask. The
 * task makes the HTTP call on a background thread and handles the reply in onPostExecute on the UI
 * thread. Every path through onPostExecute turns off the progress indicator that find_confirm
 * turned on, so any new result branch must also call progressOFF.
 */
package com.project.eyeadqmanager;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

public class FindActivity extends AppCompatActivity {

    //Layout
    private  EditText et_ID , et_Phone  ;

    // JSON Parsing
    private JsonParser jsonParser;

    // Util
    private CommonUtility util;

    /**
     * The views and helpers must be bound here before any click, because find_confirm and
     * NetworkTask use et_ID, et_Phone, util and jsonParser without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        //Initialize
         jsonParser = new JsonParser();
        //common utility
        util = new CommonUtility();

        Toolbar subToolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(subToolbar);
        // This is valid only after the setSupportActionBar call above, and it stops the toolbar
        // from showing title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        et_ID     = findViewById(R.id.find_et_id);
        et_Phone  = findViewById(R.id.find_et_phone);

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
        // The toolbar's home item closes the screen and consumes the event; every other item goes
        // to the default handling.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void onClick(View v) {

        // Only the confirm button id does anything here; any other view id falls through the
        // switch with no action.
        switch (v.getId()) {
            case R.id.find_btn_confirm :
                find_confirm();
                break;
        }
    }

    // ID,PW Find click listener
    private void find_confirm(){

        // Check ID text
        if (et_ID.length() == 0) {
            // length() counts raw characters, so a field holding only spaces passes this check; an
            // empty field stops here before any progress indicator or network work starts.
            String message = getString(R.string.check_userid);
            util.funcAlert(FindActivity.this, message, false,0);
            return;
        }

        // Check phone text
        if (et_Phone.length() == 0) {
            String message = getString(R.string.check_phone);
            util.funcAlert(FindActivity.this, message, false,0);
            return;
        }

        String id = et_ID.getText().toString();
        String phone  = et_Phone.getText().toString();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("Find find_confirm","start");
        // The indicator stays visible until onPostExecute turns it off on every result path.
        BaseApplication.getInstance().progressON(FindActivity.this);

        ContentValues values = new ContentValues();
        values.put("deId", deId);
        values.put("id", id);
        values.put("phone", phone);

        // execute() returns at once, and the reply arrives later in onPostExecute, so nothing
        // after this line can depend on the server's answer.
        new NetworkTask("https://webapi.service.example/api/api_find_pass.php", values).execute();

    }// end find_confirm


    /**
     *  Network Connect Process
     */
    private class NetworkTask extends AsyncTask<Void, Void, String> {

        /**
         * url and values are set once per task, and an AsyncTask instance can be executed only
         * once, so each request needs a new NetworkTask.
         */
        private final String url;
        private final ContentValues values;

        public NetworkTask(String url, ContentValues values) {

            this.url = url;
            this.values = values;

        }


        @Override
        protected String doInBackground(Void... params) {

            // This runs off the UI thread. A null result is only logged and is returned unchanged,
            // so that onPostExecute reports it to the user.
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            String result = requestHttpConnection.request(url, values);

            if (result == null) {
                Log.e("Find Net","connect error");
            }

            return result;

        }

        // 작업이 완료되고 난 후 결과값(string) 처리
        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // Null Error
            if(s == null || s.equals("null")){
                Log.e("Find Net","connect error1");
                BaseApplication.getInstance().progressOFF();
                String message = getString(R.string.error_connect);
                util.funcAlert(FindActivity.this, message, false,0);
                return;
            }// end if

            Log.e("Find Net",s);

            // Get result code
            String result_code = jsonParser.jsonParsing_Result(s);

            Log.e("Find Net result ",result_code);

            // Only "200" passes true to funcAlert. Every code not listed here falls to default and
            // shows the same connection-error message as a null reply.
            switch(result_code){

                case "102":

                    BaseApplication.getInstance().progressOFF();

                    String message = getString(R.string.error_user);
                    util.funcAlert(FindActivity.this, message, false,0);

                    break;

                case "103":

                    BaseApplication.getInstance().progressOFF();

                    String message1 = getString(R.string.error_phone_num);
                    util.funcAlert(FindActivity.this, message1, false,0);

                    break;

                case "200":

                    BaseApplication.getInstance().progressOFF();

                    String message2 = getString(R.string.find_succ);
                    util.funcAlert(FindActivity.this, message2, true,0);

                    break;

                case "201":

                    BaseApplication.getInstance().progressOFF();

                    String message3 = getString(R.string.error_sms);
                    util.funcAlert(FindActivity.this, message3, false,0);

                    break;

                default:

                    BaseApplication.getInstance().progressOFF();

                    String message5 = getString(R.string.error_connect);
                    util.funcAlert(FindActivity.this, message5, false,0);

                    break;


            }// end case

        }// end onPostExecute

    }// end Network Task




} // end FindActivity
