/*
 * Shows one chauffeur request, picked by the "code" extra, and lets the user accept it. On create
 * it asks the server for the match state. getMatch, getData and setMatchAccept each post the same
 * id, deId and user_code through a NetworkTask. One shared response handler switches on the
 * returned code: it chains to getData, fills the screen from a parsed ChauffeurData, opens
 * ChauffeurOperationActivity, or shows an alert. Cancelling or pressing toolbar home finishes the
 * screen and tells ChauffeurListActivity, through its static mContext, to reload.
 */
package com.project.eyeadqmanager;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.eyeadqmanager.item.ChauffeurData;
import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

public class ChauffeurAcceptActivity extends AppCompatActivity {

    private JsonParser jsonParser;
    private CommonUtility util;
    private String str_user_code;

    private TextView tv_start, tv_arrive, tv_payment, tv_distance;

    /**
     * Set only when a response carries code "300", and read by setItem, so setItem must not run
     * before that branch has parsed the data.
     */
    private ChauffeurData currentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chauffeur_accept);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        Bundle extra = getIntent().getExtras();
        // This value identifies the request on this screen. It is sent as user_code by all three
        // requests and passed on unchanged to the operation screen in goOperation.
        str_user_code = extra.getString("code");
        Log.e("ChauffeurAcceptActivity","code : " + str_user_code);

        tv_start = findViewById(R.id.ca_tv_start);
        tv_arrive = findViewById(R.id.ca_tv_arrive);
        tv_payment = findViewById(R.id.ca_tv_payment);
        tv_distance = findViewById(R.id.ca_tv_distance);

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // Starts the request chain. Only the match check runs here, and the detail fetch follows
        // only if the server answers "200".
        getMatch();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();

            // Relies on ChauffeurListActivity having stored itself in the static mContext, so the
            // list under this screen is refreshed when the user returns to it.
            ChauffeurListActivity listActivity = (ChauffeurListActivity) ChauffeurListActivity.mContext;
            listActivity.reLoad();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancel does the same as toolbar home. Accept sends the acceptance request, whose answer goes
     * through the same code switch as every other request.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ca_btn_cancel :
                finish();

                ChauffeurListActivity listActivity = (ChauffeurListActivity) ChauffeurListActivity.mContext;
                listActivity.reLoad();

                break;
            case R.id.ca_btn_accept :
                setMatchAccept();

                break;
            default :
                break;
        }
    }

    /**
     * Checks the match state of the request. A "200" answer leads to getData, which loads the
     * details.
     */
    public void getMatch() {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("Good_d getData","start");
        BaseApplication.getInstance().progressON(ChauffeurAcceptActivity.this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("user_code", str_user_code);

        // 파라미터 전송방식의 실질적인 실행
        NetworkTask networkTask = new NetworkTask("https://webapi.fleet-app.example/api/api_get_driver_ch_match.php", values);
        networkTask.execute();
    }

    /**
     * Fetches the request details. The handler expects a "300" answer carrying the fields that
     * setItem reads.
     */
    public void getData() {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("Good_d getData","start");
        BaseApplication.getInstance().progressON(ChauffeurAcceptActivity.this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("user_code", str_user_code);

        // 파라미터 전송방식의 실질적인 실행
        NetworkTask networkTask = new NetworkTask("https://webapi.fleet-app.example/api/api_get_driver_ch_data.php", values);
        networkTask.execute();
    }

    /**
     * Sends the acceptance. Because all requests share one handler, the answer can reach any
     * branch, for example "400" to open the operation screen or "401"/"201" to show the
     * chauffeur_matched alert.
     */
    public void setMatchAccept() {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("Good_d getData","start");
        BaseApplication.getInstance().progressON(ChauffeurAcceptActivity.this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("user_code", str_user_code);

        // 파라미터 전송방식의 실질적인 실행
        NetworkTask networkTask = new NetworkTask("https://webapi.fleet-app.example/api/api_get_driver_ch_match_accpet.php", values);
        networkTask.execute();
    }

    /**
     * A one-shot task: doInBackground does the HTTP request off the UI thread, and onPostExecute
     * runs on the UI thread, where it may touch views and start new requests.
     */
    private class NetworkTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final ContentValues values;

        public NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            result = requestHttpConnection.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.

            // A null result is only logged here and still returned, so onPostExecute decides how
            // to react to it.
            if (result == null) {
                Log.e("Chauffeur list","connect error");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The literal text "null" is handled the same as no response: progress is turned off
            // and a connection error is shown.
            if(result != null && !result.equals("null")){
                Log.e("Chauffeur list", "Net " + result);
            } else {
                Log.e("Chauffeur list","connect error1");
                BaseApplication.getInstance().progressOFF();
                String msg = getString(R.string.error_connect);
                util.funcAlert(ChauffeurAcceptActivity.this, msg,false, 0);
                return;
            }

            String code = jsonParser.jsonParsing_Result(result);
            Log.e("Chauffeur list","result " + code);
            switch (code) {
                // Progress is turned off before getData turns it on again, so the overlay is
                // toggled once per request in the chain.
                case "200" :
                    BaseApplication.getInstance().progressOFF();

                    getData();

                    break;
                case "300" :
                    // The data is parsed and the views are filled before the progress overlay is
                    // closed.
                    currentData = jsonParser.jsonParsing_Chauffeur_data(result);
                    setItem();

                    BaseApplication.getInstance().progressOFF();

                    break;
                case "400" :
                    BaseApplication.getInstance().progressOFF();

                    goOperation();

                    break;
                // Both codes fall through to the same alert. The alerts here pass true and 2 to
                // funcAlert, while the error alerts pass false and 0.
                case "401" :
                case "201" :
                    BaseApplication.getInstance().progressOFF();
                    String msg = getString(R.string.chauffeur_matched);
                    util.funcAlert(ChauffeurAcceptActivity.this, msg,true, 2);

                    break;
                case "102" :
                    BaseApplication.getInstance().progressOFF();
                    String msg1 = getString(R.string.error_user);
                    util.funcAlert(ChauffeurAcceptActivity.this, msg1,false, 0);

                    break;
                case "202" :
                    BaseApplication.getInstance().progressOFF();
                    String msg2 = getString(R.string.error_fee);
                    util.funcAlert(ChauffeurAcceptActivity.this, msg2,true, 2);

                    break;
                default :
                    BaseApplication.getInstance().progressOFF();
                    String msg3 = getString(R.string.error_connect);
                    util.funcAlert(ChauffeurAcceptActivity.this, msg3,false, 0);

                    break;
            }
        }
    }

    private void goOperation() {
        Intent intent = new Intent(getApplicationContext(), ChauffeurOperationActivity.class);
        Log.e("Chauffeur Accept","btn_accept " + str_user_code);
        intent.putExtra("code", str_user_code);
        startActivity(intent);
    }

    private void setItem() {
        Log.e("Chauffeur accept","setItem start");
        String start, arrive, distance;
        String payment = "";

        start = getString(R.string.chauffeur_start) + " : " + currentData.start;
        arrive = getString(R.string.chauffeur_arrive) + " : " + currentData.arrive;

        // For "edc" the shown price is quantity times edc_price. For example, payment_qty "2" and
        // edc_price "1.5" give 3.0, passed to MathRound with 4, while the quantity is passed with
        // 8. Non-numeric text in either field would make parseDouble throw NumberFormatException.
        if(currentData.payment_type.equals("edc")) {
            double dPaymentQty = Double.parseDouble(currentData.payment_qty);
            double dEdcPrice = Double.parseDouble(currentData.edc_price);
            double price = dPaymentQty * dEdcPrice;

            String sPrice = util.MathRound(price, 4);
            String sQty = util.MathRound(dPaymentQty, 8);

            payment = sQty + " " + getString(R.string.com_unit) + " (" + sPrice + " " + getString(R.string.com_thb) + ")";
        } else {
            // For any other payment type, the raw payment_qty text is shown with the com_thb label
            // and is not parsed.
            payment = currentData.payment_qty + " " + getString(R.string.com_thb);
        }

        // All four coordinates must be numeric strings. Longitude is passed before latitude for
        // each point, and getDistance's result follows the chauffeur_distance_about label.
        double startLon = Double.parseDouble(currentData.start_longitude);
        double startLat = Double.parseDouble(currentData.start_latitude);
        double arriveLon = Double.parseDouble(currentData.arrive_longitude);
        double arriveLat = Double.parseDouble(currentData.arrive_latitude);
        distance = getString(R.string.chauffeur_distance_about) + " " + util.getDistance(startLon, startLat, arriveLon, arriveLat);

        tv_start.setText(start);
        tv_arrive.setText(arrive);
        tv_payment.setText(payment);
        tv_distance.setText(distance);

        Log.e("Chauffeur accept", "Distance " + distance);
    }
}
