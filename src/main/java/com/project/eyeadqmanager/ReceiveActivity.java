/*
 * Shows the user's receive address as text and as a QR code. onCreate asks the balance endpoint
 * for data, and a reply whose code contains "700" yields edc_address, which is drawn as a 600x600
 * QR bitmap and written to the text view. The copy button puts that text on the clipboard. Leaving
 * through back or the toolbar's home item finishes this screen and has the MainActivity held in
 * MainActivity.mContext reload its balance.
 */
package com.project.eyeadqmanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.project.eyeadqmanager.item.CoinData;
import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

public class ReceiveActivity extends AppCompatActivity {


    private JsonParser jsonParser;
    private CommonUtility util;

    private TextView tv_address;
    private ImageView iv_qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recv);

        jsonParser = new JsonParser();
        util = new CommonUtility();


        tv_address = findViewById(R.id.recv_tv_address);
        iv_qrcode = findViewById(R.id.recv_iv_qrcode);

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getData();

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
            // Home item in the toolbar; it takes the same path as back: finish, then reload the
            // main screen.
            case android.R.id.home:
                finish();

                ((MainActivity)MainActivity.mContext).reload();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.recv_btn_copy:
                Address_copy();
                break;

        }
    }


    /**
     * Copies whatever the text view shows, which stays empty until the "700" reply has set the
     * address, then confirms with an alert.
     */
    public void Address_copy(){
        String address = tv_address.getText().toString();

        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // "Address" is the clip's label shown by the system; the address text is the content.
        ClipData clip = ClipData.newPlainText("Address", address);
        clipboard.setPrimaryClip(clip);

        String msg = getString(R.string.recv_copy_succ);
        util.funcAlert(ReceiveActivity.this,msg,false,0);

    }


    /**
     * Encodes the text into a 600x600 QR BitMatrix and turns it into a Bitmap with BarcodeEncoder.
     * Any exception is caught and dropped, so on failure the ImageView keeps its previous image.
     */
    public void setQRcode(String qrcode){

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try{
            BitMatrix bitMatrix = multiFormatWriter.encode(qrcode, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            iv_qrcode.setImageBitmap(bitmap);
        }catch(Exception e){
        }

    }


    /**
     * Calls the same endpoint as MainActivity.getData with the same id and device id; here only
     * the address from the reply is used.
     */
    public void getData(){
        final String url = "https://webapi.example/api/api_get_balance.php";

        String id_value = BaseApplication.getInstance().getID();
        String deId_value = BaseApplication.getInstance().getdeId();

        Log.e("Receive getData","start");


        BaseApplication.getInstance().progressON(ReceiveActivity.this);

        ContentValues Inputvalues = new ContentValues();
        Inputvalues.put("id", id_value);
        Inputvalues.put("deId", deId_value);

        NetworkTask networkTask = new NetworkTask(url, Inputvalues);
        networkTask.execute();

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
            String result; // 요청 결과를 저장할 변수.
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            result = requestHttpConnection.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.
            if(result==null) Log.e("Receive Net","connect error");
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result==null || result.equals("null")){
                Log.e("Receive Net","connect error1");
                BaseApplication.getInstance().progressOFF();

                String strMsg = getString(R.string.error_connect);//통신에러.
                util.funcAlert(ReceiveActivity.this,strMsg,false,0);
            }
            else {
                Log.e("Receive Net",result);

                String rCode = jsonParser.jsonParsing_Result(result);
                Log.e("Receive Net result ",rCode);

                // Codes are matched with contains rather than equality, so any code containing
                // "102" or "700" takes that branch; "102" is tested first, so "1027" is treated as
                // an unregistered user.
                if(rCode.contains("102")){  //등록되지 않은 계정 입니다.
                        BaseApplication.getInstance().progressOFF();

                        String strMsg = getString(R.string.error_user);
                        util.funcAlert(ReceiveActivity.this,strMsg,false,0);

                }
                else if(rCode.contains("700")){ //잔액 및 주소 불러오기
                    CoinData coinData = jsonParser.jsonParsing_Balance(result);

                    // The QR code and the text both come from the one parsed address.
                    setQRcode(coinData.edc_address);
                    tv_address.setText(coinData.edc_address);

                    BaseApplication.getInstance().progressOFF();

                }
                else{
                        // Any other code, including "800" from a charge reply, shows the
                        // connection-error alert.
                        BaseApplication.getInstance().progressOFF();

                        String strMsg2 = getString(R.string.error_connect);
                        util.funcAlert(ReceiveActivity.this,strMsg2,false,0);
                }

            }
        }
    }




}
