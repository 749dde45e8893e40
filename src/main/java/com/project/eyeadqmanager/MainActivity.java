/*
 * Shows the user's balance and the home menu. onCreate fetches the balance once through getData
 * and starts a thread that, every two minutes while isRun is true, messages a main-thread Handler
 * that calls setCharge. Both requests go through one AsyncTask, and the reply code picks the
 * branch: "700" parses the balance into coinData and refreshes the screen, "800" only clears the
 * progress indicator, and other codes show an alert. The static mContext lets other screens call
 * reload, which fetches the balance again 100 ms later.
 */
package com.project.eyeadqmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.eyeadqmanager.item.CoinData;
import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate on the main thread, so handleMessage runs there and setCharge may start
     * its AsyncTask, which must be executed from the UI thread.
     */
    private static Handler mHandler;
    /**
     * Holds the most recently created MainActivity; ReceiveActivity casts it to call reload.
     */
    public static Context mContext;

    private CommonUtility util;
    private JsonParser jsonParser;
    /**
     * Null until the first "700" reply; only setData reads it, and only after that reply has been
     * parsed.
     */
    private CoinData coinData;

    private TextView edc_balance;
    /**
     * Keeps the charge timer going; cleared when this screen is destroyed.
     */
    private boolean isRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Log.e("main", Locale.getDefault().toString());

        jsonParser = new JsonParser();
        util = new CommonUtility();

        mContext = MainActivity.this;

        edc_balance  = findViewById(R.id.main_tv_balance);


        // A Handler built without a Looper binds to the creating thread's looper, here the main
        // thread. Any message, whatever its what value, triggers one charge request.
        mHandler= new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //charge 호출
                setCharge();
            }
        };


        // The message is sent before the sleep, so the first charge request goes out at once,
        // alongside getData. The outer loop restarts the inner one after an exception such as an
        // interrupted sleep, so only isRun turning false ends the thread, and that is noticed only
        // after the current sleep, up to two minutes later.
        Thread  timerThread= new Thread() {
            @Override
            public void run() {
                // 예외가 나도 주기 호출을 계속한다
                while(isRun){
                    try{
                        while(isRun){
                            mHandler.sendEmptyMessage(0);
                            // 1000*60*2 = 120000 ms, two minutes between charge requests.
                            sleep(1000*60*2);   //2분(1000*60*2)
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        timerThread.start();


        getData();

    }


    @Override
    protected void onDestroy() {
        // Clearing the flag lets the timer thread leave both loops after its current sleep.
        isRun = false;
        super.onDestroy();
    }


    public void onClick(View v) {

        String telUri ="";

        switch (v.getId()) {

            case R.id.appbar_btn_setting:
                startActivity(new Intent(getApplicationContext(), InfoActivity.class));
                break;

            case R.id.main_btn_withdraw:
                startActivity(new Intent(getApplicationContext(), SendActivity.class));
                break;

            case R.id.main_btn_deposit:
                startActivity(new Intent(getApplicationContext(), ReceiveActivity.class));
                break;

            case R.id.main_btn_history:
                startActivity(new Intent(getApplicationContext(), CoinHistoryActivity.class));
                break;

            case R.id.main_btn_center:      //센터 전화연결
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so it needs no CALL_PHONE permission.
                telUri = "tel:" + BaseApplication.getInstance().getCenterCall();
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
                break;

            case R.id.main_btn_chauffeur:   //운전기사용 버튼

                // Opens the chauffeur list only when getChAccept returns exactly "2"; any other
                // value shows the check_drive alert instead.
                if(BaseApplication.getInstance().getChAccept().equals("2")){
                    startActivity(new Intent(getApplicationContext(),ChauffeurListActivity.class));
                }
                else{
                    String strMsg = getString(R.string.check_drive);
                    util.funcAlert(MainActivity.this,strMsg,false,0);  //운행 승인 체크
                }

                break;

            // These five buttons share one branch that only shows the com_ready toast.
            case R.id.main_btn_food:
            case R.id.main_btn_taxi:
            case R.id.main_btn_travel:
            case R.id.main_btn_shop:
            case R.id.main_btn_delivery:
                Toast.makeText(this, getString(R.string.com_ready),Toast.LENGTH_SHORT).show();
                break;


        }
    }

    /**
     * Shows the balance rounded by util.MathRound to 4 decimal places. Because setData runs on
     * every "700" reply, including those after reload, each fetch whose work_register is not "0"
     * opens ChauffeurOperationActivity again.
     */
    private void setData(){
        Log.e("main setData","start");

        // Double.parseDouble throws NumberFormatException if the balance text is not a number.
        double edc_balance_ = Double.parseDouble(coinData.edc_balance);

        String edc_balance_round = util.MathRound(edc_balance_, 4);

        edc_balance.setText(edc_balance_round);

        if(!coinData.work_register.equals("0")){
            Intent intent = new Intent(getApplicationContext(), ChauffeurOperationActivity.class);
            Log.e("Chauffeur Accept","btn_accept "+ coinData.work_register);
            // The work_register value is passed on under the extra key "code".
            intent.putExtra("code",coinData.work_register);
            startActivity(intent);

        }

    }



    /**
     * Sends the same id and device id as getData but shows no progress indicator; the "800" branch
     * still calls progressOFF.
     */
    private void setCharge(){
        final String url = "https://webapi.example/api/api_charge.php";

        String id_value = BaseApplication.getInstance().getID();
        String deId_value = BaseApplication.getInstance().getdeId();

        Log.e("main setCharge","start");

        ContentValues Inputvalues = new ContentValues();
        Inputvalues.put("id", id_value);
        Inputvalues.put("deId", deId_value);

        NetworkTask networkTask = new NetworkTask(url, Inputvalues);
        networkTask.execute();

    }


    /**
     * The new Handler binds to the calling thread's looper; ReceiveActivity calls this from the
     * main thread, so getData starts its task there 100 ms later.
     */
    public void reload(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                getData();

            }
        }, 100);
    }


    /**
     * Shows the progress indicator, then requests the balance; the reply is handled by the "700"
     * branch of NetworkTask.
     */
    private void getData(){
        final String url = "https://webapi.example/api/api_get_balance.php";

        String id_value = BaseApplication.getInstance().getID();
        String deId_value = BaseApplication.getInstance().getdeId();

        Log.e("main getData","start");


        BaseApplication.getInstance().progressON(MainActivity.this);

        ContentValues Inputvalues = new ContentValues();
        Inputvalues.put("id", id_value);
        Inputvalues.put("deId", deId_value);

        NetworkTask networkTask = new NetworkTask(url, Inputvalues);
        networkTask.execute();

    }


    /**
     * Shared by getData and setCharge; which request a reply answers is told only by its result
     * code.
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
            String result; // 요청 결과를 저장할 변수.
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            result = requestHttpConnection.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.
            if(result==null) Log.e("main Net","connect error");
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both a Java null and the literal text "null" count as a connection error.
            if(result==null || result.equals("null")){
                Log.e("main Net","connect error1");
                BaseApplication.getInstance().progressOFF();

                String strMsg = getString(R.string.error_connect);//통신에러.
                util.funcAlert(MainActivity.this,strMsg,false,0);
            }
            else {
                Log.e("main Net",result);

                String rCode = jsonParser.jsonParsing_Result(result);
                Log.e("main Net result ",rCode);

                switch (rCode){

                    case "102": //등록되지 않은 계정 입니다.
                        BaseApplication.getInstance().progressOFF();

                        String strMsg = getString(R.string.error_user);
                        util.funcAlert(MainActivity.this,strMsg,false,0);
                        break;

                    case "700"://잔액 불러오기.
                        // Parsed into the field before setData, which reads coinData.
                        coinData = jsonParser.jsonParsing_Balance(result);
                        setData();

                        BaseApplication.getInstance().progressOFF();

                        break;

                    // Reply to setCharge: nothing is parsed or shown.
                    case "800"://charge
                        Log.e("main Net","800");

                        BaseApplication.getInstance().progressOFF();

                        break;


                    default:
                        BaseApplication.getInstance().progressOFF();

                        String strMsg2 = getString(R.string.error_connect);
                        util.funcAlert(MainActivity.this,strMsg2,false,0);
                        break;
                }
            }

        }
    }


}
