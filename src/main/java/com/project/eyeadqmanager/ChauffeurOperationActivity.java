/*
 * Shows one matched chauffeur job, identified by the "code" intent extra, and lets the driver
 * start, complete or cancel it. getData fetches the job, and on result "300" setItem fills the
 * texts and starts mTimerThread, which ticks every 3 seconds so getState polls the match state.
 * Every request goes through the same NetworkTask, and its onPostExecute dispatches on the server
 * result code: 400, 500 and 700 return to MainActivity. 600 and 702 switch to the run-end layout
 * and stop polling, while 701 leaves polling running. The isRun flag is shared between the timer
 * thread, the handler and the dispatch, and clearing it ends the polling.
 */
package com.project.eyeadqmanager;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.eyeadqmanager.item.ChauffeurData;
import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

public class ChauffeurOperationActivity extends AppCompatActivity {

    /**
     * Read from the intent in onCreate and sent as user_code in every request.
     */
    private String str_user_code;
    private TextView tv_start;
    private TextView tv_arrive;
    private TextView tv_payment;
    private TextView tv_distance;

    private LinearLayout ll_run;
    private LinearLayout ll_run_end;

    private CommonUtility util;
    private JsonParser jsonParser;

    /**
     * Created in onCreate but started only in setItem, so polling begins after the job data is
     * shown.
     */
    private Thread mTimerThread;
    /**
     * Static and replaced on every onCreate.
     */
    private static Handler mHandler;

    /**
     * Stays null until a "300" reply, and call_Dial dereferences it.
     */
    private ChauffeurData currentData;

    /**
     * Cleared once the run state is reached (600 or 702), on an unknown result code, on going
     * home or when the screen is destroyed, which ends the polling.
     */
    private boolean isRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chauffeur_operation);
        jsonParser = new JsonParser();
        util = new CommonUtility();

        Bundle bundle = getIntent().getExtras();
        // Extras must be present, or getExtras returns null and this line throws.
        str_user_code = bundle.getString("code");
        Log.e("ChauffeurAcceptActivity","code : "+str_user_code);
        ll_run = findViewById(R.id.co_ll_run);
        ll_run_end = findViewById(R.id.co_btn_run_end);
        tv_start = findViewById(R.id.co_tv_start);
        tv_arrive = findViewById(R.id.co_tv_arrive);
        tv_payment = findViewById(R.id.co_tv_payment);
        tv_distance = findViewById(R.id.co_tv_distance);
        Toolbar toolbar = findViewById(R.id.title_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // poll the match state every 3 seconds once the data is shown
        mHandler = new Handler(){
            public void handleMessage(Message msg){
                if(isRun){
                    getState();
                }
            }
        };
        // Sleeps before each poll, so the first state request goes out 3 seconds after the thread
        // starts. A tick is posted only while this screen has isRun set, and polls only while the
        // screen that handles it still has isRun set.
        mTimerThread = new Thread(new Runnable(){
            public void run() {
                while(isRun){
                    try{
                        Thread.sleep(3000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(isRun){
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
        // Shows the run controls first, and a 600 or 702 result switches to the run-end button.
        setVisibility(0);
        getData();
    }


    @Override
    protected void onDestroy() {
        // Back or any other end of the screen also ends the polling.
        isRun = false;
        super.onDestroy();
    }

    public void onClick(View v){
        switch(v.getId()) {
            case R.id.co_btn_call:
                call_Dial();
                break;
            case R.id.co_btn_run:
                setRun();
                break;
            case R.id.co_btn_run_end:
                setRunEnd();
                break;
            case R.id.co_btn_cancel:
                setRunCancel();
                break;
            case R.id.co_btn_center:
                // ACTION_DIAL opens the dialer with the centre number filled in and does not place
                // the call itself.
                String t_calltel = "tel:"+ BaseApplication.getInstance().getCenterCall();
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(t_calltel)));
                break;
        }
    }

    private void call_Dial(){
        String t_calltel = "tel:"+currentData.call_number;
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(t_calltel)));
    }

    /**
     * 0 shows the run layout and 1 the run-end button. Any other value changes nothing.
     */
    private void setVisibility(int type){
        switch(type){
            case 0:
                ll_run.setVisibility(View.VISIBLE);
                ll_run_end.setVisibility(View.GONE);
                break;
            case 1:
                ll_run.setVisibility(View.GONE);
                ll_run_end.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity back to the front and closes the
     * activities above it. isRun is cleared so no more polls are sent.
     */
    public void gotoHome(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        isRun = false;
        ((MainActivity)MainActivity.mContext).reload();
    }

    /**
     * No progress indicator is shown, because this runs on every 3-second tick. The 701 and 702
     * branches of onPostExecute likewise leave the indicator alone.
     */
    private void getState(){
        String str_user_id = BaseApplication.getInstance().getID();
        String str_dealer_id = BaseApplication.getInstance().getdeId();
        Log.e("ChauffeurComplete","getData");
        ContentValues values = new ContentValues();
        values.put("id",str_user_id);
        values.put("deId",str_dealer_id);
        values.put("user_code",str_user_code);
        new NetworkTask("https://webapi.service.example/api/api_get_driver_ch_match_state.php"
                , values).execute();
    }

    /**
     * The reply is handled by the shared result-code switch in onPostExecute.
     */
    private void setRun(){
        String str_user_id = BaseApplication.getInstance().getID();
        String str_dealer_id = BaseApplication.getInstance().getdeId();
        Log.e("COActivity","setRunEnd");
        BaseApplication.getInstance().progressON(this);
        ContentValues values = new ContentValues();
        values.put("id",str_user_id);
        values.put("deId",str_dealer_id);
        values.put("user_code",str_user_code);
        new NetworkTask("https://webapi.service.example/api/api_get_driver_ch_run.php"
                ,values).execute();
    }

    /**
     * The reply to the complete request is handled by the same result-code switch as every other
     * request.
     */
    private void setRunEnd(){
        String str_user_id = BaseApplication.getInstance().getID();
        String str_dealer_id = BaseApplication.getInstance().getdeId();
        Log.e("COActivity","setRunEnd");
        BaseApplication.getInstance().progressON(this);
        ContentValues values = new ContentValues();
        values.put("id",str_user_id);
        values.put("deId",str_dealer_id);
        values.put("user_code",str_user_code);
        new NetworkTask("https://webapi.service.example/api/api_get_driver_ch_complete.php"
                ,values).execute();
    }

    /**
     * The reply to the cancel request is handled by the same result-code switch, so a code such as
     * 400, 500 or 700 sends the user home.
     */
    private void setRunCancel(){
        String str_user_id = BaseApplication.getInstance().getID();
        String str_dealer_id = BaseApplication.getInstance().getdeId();
        Log.e("COActivity","setRunEnd");
        BaseApplication.getInstance().progressON(this);
        ContentValues values = new ContentValues();
        values.put("id",str_user_id);
        values.put("deId",str_dealer_id);
        values.put("user_code",str_user_code);
        new NetworkTask("https://webapi.service.example/api/api_get_driver_ch_match_cancel.php"
                ,values).execute();
    }

    /**
     * Called once from onCreate. A "300" reply fills the screen and starts polling.
     */
    private void getData(){
        String str_user_id = BaseApplication.getInstance().getID();
        String str_dealer_id = BaseApplication.getInstance().getdeId();
        Log.e("COActivity","getData");
        BaseApplication.getInstance().progressON(this);
        ContentValues values = new ContentValues();
        values.put("id",str_user_id);
        values.put("deId",str_dealer_id);
        values.put("user_code",str_user_code);
        new NetworkTask("https://webapi.service.example/api/api_get_driver_ch_data.php"
                ,values).execute();
    }

    /**
     * The start and arrive coordinates must parse as doubles. They are passed to getDistance
     * longitude first: start longitude, start latitude, then arrive longitude and arrive latitude.
     * For "edc", qty "0.5" and price "2000" give a payment of 1000.0.
     */
    private void setItem(){
        String t_startText = getString(R.string.chauffeur_start) + " : " + currentData.start;
        String t_arriveText = getString(R.string.chauffeur_arrive) + " : " + currentData.arrive;
        String t_paymentText = "";
        if (currentData.payment_type.equals("edc")) {
            double t_call =Double.parseDouble(currentData.payment_qty);
            double t_payment = t_call*Double.parseDouble(currentData.edc_price);
            String str_call = util.MathRound(t_call,8);
            String str_payment = util.MathRound(t_payment,4);
            t_paymentText = str_call+" "+getString(R.string.com_unit)+" ("+str_payment+" "+getString(R.string.com_thb)+")";
        } else {
            t_paymentText = currentData.payment_qty + " " + getString(R.string.com_thb);
        }
        double t_s_longitude = Double.parseDouble(currentData.start_longitude);
        double t_s_latitude = Double.parseDouble(currentData.start_latitude);
        double t_a_longitude = Double.parseDouble(currentData.arrive_longitude);
        double t_a_latitude = Double.parseDouble(currentData.arrive_latitude);
        String distance = util.getDistance(t_s_longitude,t_s_latitude,t_a_longitude,t_a_latitude);
        tv_start.setText(t_startText);
        tv_arrive.setText(t_arriveText);
        tv_payment.setText(t_paymentText);
        tv_distance.setText(distance);
        // Polling starts only once the job data is on screen.
        mTimerThread.start();
        Log.e("COActivity","Distance "+distance);
    }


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
            result = requestHttpConnection.request(url ,values);
            if(result == null){ Log.e("COActivity","connect error"); }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result or the literal text "null" counts as a connection error. That branch
            // does not clear isRun, so polling keeps going.
            if(s != null && !s.equals("null")) {
                Log.e("COActivity","Net "+s);
                String result = jsonParser.jsonParsing_Result(s);
                Log.e("COActivity","result "+result);
                switch (result){
                    // Job data arrived: it is stored in currentData and shown, which also starts
                    // polling.
                    case "300":
                        currentData = jsonParser.jsonParsing_Chauffeur_data(s);
                        setItem();
                        BaseApplication.getInstance().progressOFF();
                        break;
                    // Codes 400, 500 and 700 all hide the progress indicator and go home, which
                    // ends polling.
                    case "400":
                        BaseApplication.getInstance().progressOFF();
                        gotoHome();
                        break;
                    case "500":
                        BaseApplication.getInstance().progressOFF();
                        gotoHome();
                        break;
                    // The job is running: the run-end button is shown and polling stops.
                    case "600":
                        BaseApplication.getInstance().progressOFF();
                        setVisibility(1);
                        isRun = false;
                        break;
                    case "102":
                        BaseApplication.getInstance().progressOFF();
                        String str_error_user = getString(R.string.error_user);
                        util.funcAlert(ChauffeurOperationActivity.this,str_error_user,false,0);
                        break;
                    // The alert gets true and 3 here, while the other alerts in this switch get
                    // false and 0.
                    case "201":
                        BaseApplication.getInstance().progressOFF();
                        String str_chauffeur_matched= getString(R.string.chauffeur_matched);
                        util.funcAlert(ChauffeurOperationActivity.this,str_chauffeur_matched,true,3);
                        break;
                    // Still waiting, so polling continues and nothing on screen changes.
                    case "701":
                        Log.e("COActivity","match state...");
                        break;
                    // Same as 600, but the progress indicator is not touched because getState
                    // never showed it.
                    case "702":
                        Log.e("COActivity","run...");
                        setVisibility(1);
                        isRun = false;
                        break;
                    case "700":
                        BaseApplication.getInstance().progressOFF();
                        gotoHome();
                        break;
                    // Any unknown code alerts a connection error and also stops polling.
                    default:
                        BaseApplication.getInstance().progressOFF();
                        String str_error_connect = getString(R.string.error_connect);
                        util.funcAlert(ChauffeurOperationActivity.this,str_error_connect,false,0);
                        isRun = false;
                        break;
                }
            }else{
                Log.e("COActivity","connect error1");
                BaseApplication.getInstance().progressOFF();
                String str_error_connect = getString(R.string.error_connect);
                util.funcAlert(ChauffeurOperationActivity.this,str_error_connect,false,0);
            }
        }
    }

}
