/*
 * Shows the list of chauffeur jobs for the device's current position. On create, on the toolbar
 * refresh button and on each one-minute tick from a background timer thread (posted through
 * mHandler), LocationUpdate asks both the GPS and the network provider for a fix while btn_lock
 * blocks overlapping refreshes. The first fix delivered stores longitude and latitude, stops the
 * updates and calls getList, which posts the user id, dealer id and coordinates through
 * NetworkTask. On result "200", setItem rebuilds chauffeur_list from the parsed
 * json_chauffeur_list in the same order, so AcceptView can map a row position back to its job
 * code.
 */
package com.project.eyeadqmanager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.eyeadqmanager.item.ChauffeurListAdapter;
import com.project.eyeadqmanager.item.ChauffeurListData;
import com.project.eyeadqmanager.item.ChauffeurSimpleData;
import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ChauffeurListActivity extends AppCompatActivity {

    private TextView tv_empty;
    private ListView lv_chauffeur;
    private CommonUtility util;
    private ChauffeurListAdapter chauffeur_adapter;

    private List<ChauffeurListData> chauffeur_list;
    private List<ChauffeurSimpleData> json_chauffeur_list;
    /**
     * Static and replaced on every onCreate, so timer ticks go to the handler of the most recent
     * instance.
     */
    private static Handler mHandler;
    private JsonParser jsonParser;

    /**
     * Set to this activity in onCreate.
     */
    public static Context mContext;

    /**
     * Set by LocationUpdate and cleared by LocationEnd. While set, timer ticks and refresh clicks
     * do nothing, and if no fix ever arrives it stays set.
     */
    private boolean btn_lock = false;
    /**
     * Checked by the timer thread before and after each sleep, so no tick is posted once it is
     * cleared.
     */
    private boolean isRun = true;
    /**
     * Both coordinates stay 0.0 until the first fix arrives, and afterwards hold the last fix
     * received.
     */
    private double longitude;
    private double latitude;
    private LocationManager lm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chauffeur_list);
        jsonParser = new JsonParser();
        util = new CommonUtility();
        mContext = this;
        lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        lv_chauffeur = findViewById(R.id.chauffeur_lv_list);
        chauffeur_list = new ArrayList<>();
        chauffeur_adapter = new ChauffeurListAdapter(this,chauffeur_list);
        lv_chauffeur.setAdapter(chauffeur_adapter);

        tv_empty = findViewById(R.id.chauffeur_tv_nodata);
        Toolbar toolbar = findViewById(R.id.refresh_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Shows the no-data text until a "200" reply fills the list.
        setVisibility(0);
        LocationUpdate();
        // refresh the location every minute unless a refresh is already running
        mHandler = new Handler(){
            public void handleMessage(Message msg){
                if(!btn_lock){
                    LocationUpdate();
                }
            }
        };
        // Sleeps before each tick, so the first automatic refresh comes 60 seconds after onCreate.
        // An interrupted sleep is only printed, and the loop goes on.
        Thread timerThread = new Thread(new Runnable(){
            public void run() {
                while(isRun){
                    try{
                        Thread.sleep(60000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(isRun){
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
        timerThread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The thread notices the cleared flag only after its current sleep, so it can live up to a
        // minute longer, but it posts nothing more.
        isRun = false;
        finish();
        ((MainActivity)MainActivity.mContext).reload();
    }

    @Override
    protected void onDestroy() {
        // However the screen ends, the minute timer stops and a pending fix is no longer awaited.
        isRun = false;
        lm.removeUpdates(mLocationListener);
        super.onDestroy();
    }


    // back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up button, and it is handled the same way as back.
        if (item.getItemId() == android.R.id.home) {
            isRun = false;
            finish();
            ((MainActivity)MainActivity.mContext).reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the refresh button is acted on, and the click is dropped while a location request is
     * pending.
     */
    public void onClick(View v){
        switch(v.getId()) {
            case R.id.appbar_btn_refresh:
                if(!btn_lock) {
                    LocationUpdate();
                }
                break;
        }

    }

    /**
     * Unlike the timer and the button, this does not check btn_lock before starting a new location
     * request.
     */
    public void reLoad(){
        LocationUpdate();
    }

    /**
     * The lint check is suppressed, so location permission must already be granted; without it
     * requestLocationUpdates throws a SecurityException.
     */
    @SuppressLint("MissingPermission")
    private void LocationUpdate(){
        btn_lock = true;
        BaseApplication.getInstance().progressON(this);
        // Both providers feed the same listener (minimum 100 ms, 1 m), so whichever delivers first
        // ends the request, and LocationEnd removes the listener from both.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, mLocationListener);
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, mLocationListener);
    }

    /**
     * The Korean comments label longitude, latitude, altitude and accuracy.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location)
        {
            Log.d("test", "onLocationChanged, location:" + location);
            longitude = location.getLongitude(); //경도
            latitude = location.getLatitude();   //위도
            double altitude = location.getAltitude();   //고도
            float accuracy = location.getAccuracy();    //정확도
            Log.e("HPW GPS", "위치정보 : " + location.getProvider() +
                    "\t경도 : " + longitude +
                    "\t위도 : " + latitude +
                    "\t고도 : " + altitude +
                    "\t정확도 : "  + accuracy);

            // The first fix is enough, so the listener is torn down and the list is requested
            // straight away.
            LocationEnd();
        }
        public void onProviderDisabled(String provider) {
            Log.e("test", "onProviderDisabled, provider:" + provider);
        }
        public void onProviderEnabled(String provider) {
            Log.e("test", "onProviderEnabled, provider:" + provider);
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("test", "onStatusChanged, provider:" + provider + ", status:" + status + " ,Bundle:" + extras);
        }
    };

    /**
     * Removing the listener before getList keeps a fix from the other provider from starting a
     * second list request. btn_lock is released once the request is queued, not when its reply
     * arrives.
     */
    private void LocationEnd(){
        BaseApplication.getInstance().progressOFF();
        lm.removeUpdates(mLocationListener);
        getList();
        btn_lock = false;
    }

    /**
     * 0 shows the no-data text and 1 shows the list. Any other value changes nothing.
     */
    private void setVisibility(int type){
        switch(type){
            case 0:
                tv_empty.setVisibility(View.VISIBLE);
                lv_chauffeur.setVisibility(View.GONE);
                break;
            case 1:
                tv_empty.setVisibility(View.GONE);
                lv_chauffeur.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The progress indicator shown here is hidden in every branch of onPostExecute.
     */
    public void getList(){
        String str_user_id = BaseApplication.getInstance().getID();
        String str_dealer_id = BaseApplication.getInstance().getdeId();
        Log.e("Chauffeur list","getList() start");
        BaseApplication.getInstance().progressON(this);
        ContentValues values = new ContentValues();
        values.put("id",str_user_id);
        values.put("deId",str_dealer_id);
        values.put("c_long",longitude);
        values.put("c_lat",latitude);
        new NetworkTask("https://webapi.service.example/api/api_get_drvier_ch_list.php",values).execute();
    }

    /**
     * The adapter shares the chauffeur_list object, so the list is cleared and refilled in place
     * rather than replaced. Rows keep the order of json_chauffeur_list.
     */
    private void setItem(){
        if(!chauffeur_list.isEmpty()){
            chauffeur_list.clear();
        }
        String t_startText = "";
        String t_arriveText = "";
        String t_paymentText = "";
        Log.e("Chauffeur list","setItem() list size "+json_chauffeur_list.size());
        for(int i=0;i<json_chauffeur_list.size();i++){
            t_startText = getString(R.string.chauffeur_start)+" : "+json_chauffeur_list.get(i).start;
            t_arriveText = getString(R.string.chauffeur_arrive)+" : "+json_chauffeur_list.get(i).arrive;
            // payment_type must be non-null. For "edc", payment_qty and edc_price must parse as
            // doubles, or a NumberFormatException is thrown. For example, qty "0.5" and price
            // "2000" give t_payment 1000.0, which is passed to MathRound with 4 while the quantity
            // gets 8.
            if(json_chauffeur_list.get(i).payment_type.equals("edc")){
                double t_call =Double.parseDouble(json_chauffeur_list.get(i).payment_qty);
                double t_payment = t_call*Double.parseDouble(json_chauffeur_list.get(i).edc_price);
                String str_call = util.MathRound(t_call,8);
                String str_payment = util.MathRound(t_payment,4);
                t_paymentText = str_call+" "+getString(R.string.com_unit)+" ("+str_payment+" "+getString(R.string.com_thb)+")";
            }else{
                // Any other payment type shows payment_qty unchanged with the THB unit string.
                t_paymentText = json_chauffeur_list.get(i).payment_qty+" "+getString(R.string.com_thb);
            }
            chauffeur_list.add(new ChauffeurListData(t_startText,t_arriveText,t_paymentText));
            Log.e("Chauffeur list","list i "+i);
        }
        // The list view is shown even when the "200" reply holds no entries.
        setVisibility(1);
        chauffeur_adapter.notifyDataSetChanged();
    }

    /**
     * position indexes json_chauffeur_list directly, which matches the row because setItem keeps
     * the same order.
     */
    public void AcceptView(int position){
        Intent intent = new Intent(getApplicationContext(), ChauffeurAcceptActivity.class);
        intent.putExtra("code",json_chauffeur_list.get(position).code);
        startActivity(intent);
    }

    /**
     * The request runs off the main thread, and onPostExecute handles the reply on the main
     * thread.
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
            result = requestHttpConnection.request(url ,values);
            if(result == null){ Log.e("Chauffeur list","connect error"); }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Both a null result and the literal text "null" are treated as a connection error.
            if(s != null && !s.equals("null")) {
                Log.e("Chauffeur list","Net "+s);
                String result = jsonParser.jsonParsing_Result(s);
                Log.e("Chauffeur list","result "+result);
                // "200" fills the list and "201" shows the no-data text without clearing the old
                // rows. "102" alerts a user error, and any other code alerts a connection error.
                switch (result){
                    case "200":
                        json_chauffeur_list = jsonParser.jsonParsing_Chauffeur_list(s);
                        setItem();
                        BaseApplication.getInstance().progressOFF();
                        break;
                    case "201":
                        BaseApplication.getInstance().progressOFF();
                        setVisibility(0);
                        break;
                    case "102":
                        BaseApplication.getInstance().progressOFF();
                        String str_error_user = getString(R.string.error_user);
                        util.funcAlert(ChauffeurListActivity.this,str_error_user,false,0);
                        break;
                    default:
                        BaseApplication.getInstance().progressOFF();
                        String str_error_connect = getString(R.string.error_connect);
                        util.funcAlert(ChauffeurListActivity.this,str_error_connect,false,0);
                        break;
                }
            }else{
                Log.e("Chauffeur list","connect error1");
                BaseApplication.getInstance().progressOFF();
                String str_error_connect = getString(R.string.error_connect);
                util.funcAlert(ChauffeurListActivity.this,str_error_connect,false,0);
            }
        }
    }

}
