/*
 * Screen for sending coins to an address. On creation it fetches the user's balance, fee and send
 * limit from a server, and on confirm it checks the form and posts a withdrawal request. Both
 * requests go through the inner NetworkTask. Its onPostExecute tells them apart only by the code
 * found in the response: 700 carries balance data, 200 means the send went through, and 102 to 106
 * are rejections. The fee is loaded into n_edc_fee and drives a live preview that subtracts it
 * from the typed amount, and a QR scan through ZXing's IntentIntegrator can fill in the address.
 */
package com.project.eyeadqmanager;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.project.eyeadqmanager.item.CoinData;
import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

import java.math.BigDecimal;

public class SendActivity extends AppCompatActivity {

    /**
     * Used in onPostExecute to pull the result code out of each response and, for code 700, the
     * balance data.
     */
    private JsonParser jsonParser;
    private CommonUtility util;

    private EditText et_address, et_amount, et_pin;
    private TextView tv_balance, tv_funds, tv_fee;

    /**
     * Holds the last balance response. It is null until the first 700 response arrives and is read
     * only by coin_balance, right after it is assigned.
     */
    private CoinData coinData;
    /**
     * Send fee parsed from coinData. It stays 0.0 until the balance response arrives, so until
     * then the preview shows the typed amount unchanged.
     */
    private double n_edc_fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        et_address = findViewById(R.id.send_et_address);
        et_amount = findViewById(R.id.send_et_amount);
        et_pin = findViewById(R.id.send_et_pin);
        tv_balance = findViewById(R.id.send_tv_balance);
        tv_funds = findViewById(R.id.send_tv_funds);
        tv_fee = findViewById(R.id.send_tv_fee);

        // The toolbar takes the place of the action bar with its title hidden; its home button is
        // handled in onOptionsItemSelected.
        Toolbar sub_toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(sub_toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                double funds;
                String temp = et_amount.getText().toString();
                // An empty field, or one that is not yet a number such as ".", shows "0" instead
                // of being parsed.
                if(temp.length() != 0) {
                    try {
                        // Example: amount "1.5" with fee 0.01 gives 1.49, shown as "1.49000000".
                        // An amount smaller than the fee shows a negative value.
                        funds = Double.parseDouble(temp) - n_edc_fee;
                        String tempFundsValue = String.format("%.8f", funds);
                        tv_funds.setText(tempFundsValue);
                    } catch (NumberFormatException e) {
                        tv_funds.setText("0");
                    }
                } else {
                    tv_funds.setText("0");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // getData starts the balance fetch in the background, then init empties the inputs;
        // emptying et_amount goes through the watcher and sets tv_funds to "0".
        getData();
        init();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        ((MainActivity)MainActivity.mContext).reload();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
            {
                finish();
                ((MainActivity)MainActivity.mContext).reload();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Dispatches by view id; any id other than the confirm and QR buttons does nothing.
     */
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.send_btn_confirm:
                send_confirm();
                break;
            case R.id.send_btn_qrcode:
                QRCode_Open();
                break;

        }
    }



    /**
     * Empties all three inputs. Runs on creation and after a successful send, so an address,
     * amount or PIN is not carried over to the next send.
     */
    private void init() {

        et_address.setText("");
        et_amount.setText("");
        et_pin.setText("");

    }



    /**
     * Must run only after a 700 response has set coinData. It shows the balance, fee and limit,
     * and keeps the fee in n_edc_fee for the preview; send_confirm later reads the balance back
     * from tv_balance's text.
     */
    private void coin_balance() {

        BigDecimal balanceTemp = new BigDecimal(coinData.edc_balance);
        tv_balance.setText(balanceTemp.toString());

        tv_fee.setText(coinData.edc_send_fee);
        n_edc_fee = Double.parseDouble(coinData.edc_send_fee);
        String limit = getString(R.string.com_limit)+ " " + coinData.edc_send_limit;
        et_amount.setHint(limit);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {

            if (result.getContents() == null) {

                Toast.makeText(this, getString(R.string.qrcode_cancel), Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(this, getString(R.string.qrcode_scan)+result.getContents(), Toast.LENGTH_SHORT).show();
                et_address.setText(result.getContents());

            }

        } else {

            super.onActivityResult(requestCode, resultCode, intent);

        }

    }



    /**
     * Starts the scanner with rotation allowed, no beep and a prompt message; the result comes
     * back through onActivityResult.
     */
    private void QRCode_Open() {

        String msg = getString(R.string.qrcode_start);

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        integrator.setBeepEnabled(false);
        integrator.setPrompt(msg);
        integrator.initiateScan();

    }



    /**
     * Checks run in order and stop at the first failure: empty address, empty amount, empty PIN,
     * then a PIN shorter than 4 characters.
     */
    private void send_confirm() {

        if(et_address.length() == 0) {

            String msg = getString(R.string.send_address_ex);
            util.funcAlert(this, msg, false, 0);

        } else if(et_amount.length() == 0) {

            String msg = getString(R.string.send_quantity_ex);
            util.funcAlert(this, msg, false, 0);

        } else if(et_pin.length() == 0) {

            String msg = getString(R.string.check_pin);
            util.funcAlert(this, msg, false, 0);

        } else if(et_pin.length() < 4) {

            String msg = getString(R.string.check_pin_small);
            util.funcAlert(this, msg, false, 0);

        } else {

            // The balance is read from the text coin_balance displayed, not from coinData.
            String temp_coin_balance = tv_balance.getText().toString();
            String temp_qty = et_amount.getText().toString();

            double coin_balance = Double.parseDouble(temp_coin_balance);
            double qty;
            try {
                qty = Double.parseDouble(temp_qty);
            } catch (NumberFormatException e) {
                util.funcAlert(this, getString(R.string.send_quantity_ex), false, 0);
                return;
            }

            // The comparison is strict and leaves out the fee: with balance 10, an amount of 10 is
            // refused with error_balance, while 9.99 is sent.
            if(coin_balance > qty) {

                Log.e("Send send_confirm", "start");
                // The progress indicator stays up until onPostExecute, which turns it off in every
                // branch.
                BaseApplication.getInstance().progressON(this);

                ContentValues values = new ContentValues();
                String id = BaseApplication.getInstance().getID();
                String deId = BaseApplication.getInstance().getdeId();
                String addr = et_address.getText().toString();
                String pin = et_pin.getText().toString();

                values.put("id", id);
                values.put("address", addr);
                // The amount goes out as the typed text, not as the parsed double.
                values.put("qty", temp_qty);
                values.put("deId", deId);
                values.put("pin", pin);

                NetworkTask networkTask = new NetworkTask("https://webapi.sample-wallet.example/api/api_withdraw.php", values);
                networkTask.execute();

            } else {

                String msg = getString(R.string.error_balance);
                util.funcAlert(this, msg, false, 0);

            }

        }

    }



    /**
     * Posts the user id and deId to the balance endpoint. The reply is expected to carry code 700,
     * which fills coinData and the balance views.
     */
    public void getData() {

        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("Send getData", "start");
        BaseApplication.getInstance().progressON(this);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);

        NetworkTask networkTask = new NetworkTask("https://webapi.sample-wallet.example/api/api_get_balance.php", values);
        networkTask.execute();

    }



    /**
     * Carries one POST to a URL with form values. It runs both the balance and the withdrawal
     * requests, and this activity's onPostExecute handles the replies of both.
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

            if(result == null) {
                Log.e("Send Net", "connect error");
            }

            return result;

        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // The literal text "null" is treated as a failed connection, the same as a null
            // result.
            if((s != null) && (!s.equals("null"))) {

                Log.e("Send Net", s);

                String res = jsonParser.jsonParsing_Result(s);
                Log.e("Send Net result ", res);

                // These are substring checks tried in order, so a result containing both "102" and
                // "200" is reported as error_user.
                if(res.contains("102")) {

                    BaseApplication.getInstance().progressOFF();

                    String msg = getString(R.string.error_user);
                    util.funcAlert(SendActivity.this, msg, false, 0);

                } else if(res.contains("103")) {

                    BaseApplication.getInstance().progressOFF();

                    String msg = getString(R.string.error_balance);
                    util.funcAlert(SendActivity.this, msg, false, 0);

                } else if(res.contains("104")) {

                    BaseApplication.getInstance().progressOFF();

                    String msg = getString(R.string.error_pin);
                    util.funcAlert(SendActivity.this, msg, false, 0);

                } else if(res.contains("105")) {

                    BaseApplication.getInstance().progressOFF();

                    String msg = getString(R.string.error_sms);
                    util.funcAlert(SendActivity.this, msg, false, 0);

                } else if(res.contains("106")) {

                    BaseApplication.getInstance().progressOFF();

                    String msg = getString(R.string.error_minimum);
                    util.funcAlert(SendActivity.this, msg, false, 0);

                } else if(res.contains("200")) {

                    BaseApplication.getInstance().progressOFF();

                    String msg = getString(R.string.send_succ);
                    util.funcAlert(SendActivity.this, msg, false, 0);

                    // After a success the form is cleared and the balance is fetched again; that
                    // reply arrives as code 700 and updates the display.
                    init();
                    getData();

                } else if(res.contains("700")) {

                    // The only branch with no alert: the progress indicator is turned off after
                    // the balance views are filled.
                    coinData = jsonParser.jsonParsing_Balance(s);
                    coin_balance();
                    BaseApplication.getInstance().progressOFF();


                } else {

                    BaseApplication.getInstance().progressOFF();

                    String msg = getString(R.string.error_connect);
                    util.funcAlert(SendActivity.this, msg, false, 0);

                }

            } else {

                Log.e("Send Net", "connect error1");

                BaseApplication.getInstance().progressOFF();

                String msg = getString(R.string.error_connect);
                util.funcAlert(SendActivity.this, msg, false, 0);

            }

        }

    }

}
