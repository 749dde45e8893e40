/*
 * Runs the sign-in screen. On creation it asks for any of the camera, location and phone
 * permissions not yet granted, fills the id field with the id saved after the last successful
 * login, and fills a language spinner. Choosing a language switches the locale and restarts this
 * screen. Confirm checks that both fields are filled, shows the shared progress indicator and
 * sends the credentials with the device id on a background AsyncTask. On the UI thread, the
 * reply's result code leads either to an alert or to storing the session, saving the id and
 * opening the main screen, and each branch turns the progress indicator off.
 */
package com.project.eyeadqmanager;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.CustomSpinnerAdapter;
import com.project.eyeadqmanager.util.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity {


    /**
     * Request code sent with the permission request so onRequestPermissionsResult can tell this
     * request's answer apart from any other.
     */
    final private static int MULTIPLE_PERMISSIONS = 101;
    /**
     * Permissions checked at startup; the same list filters the result callback, so only these can
     * trigger the denial path.
     */
    final private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Holds this activity; setLang casts it back to LoginActivity to finish it before relaunching.
     */
    private Context mContext;

    private EditText    id, pw;
    private Spinner sp_lang;

    private CommonUtility util;
    private JsonParser jsonParser;


    /**
     * Spinner position last chosen. Only positions 1 and 2 change the locale; position 0, the
     * first entry, does nothing.
     */
    private int selected_lang_idx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = this;


        // Runtime permissions exist only from API 23 (M); on older versions they are granted at
        // install, so no check is made.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkPermissions();
        }

        jsonParser = new JsonParser();
        util = new CommonUtility();

        id  = findViewById(R.id.login_et_userid);
        pw  = findViewById(R.id.login_et_userpw);

        // Shows an empty field when no id has been saved yet.
        id.setText(load_LoginID());


        sp_lang = findViewById(R.id.login_sp_lang);

        /* 언어 목록 string 배열 불러오기 */
        String[] SpinnerItems = getResources().getStringArray(R.array.language_strings);

        // Icons in the same order as the language strings, so position 1 pairs lang_try with the
        // second entry, which the listener treats as Thai, and position 2 pairs lang_us with US
        // English.
        int[] flags = {R.drawable.ic_select, R.drawable.lang_try, R.drawable.lang_us};
        CustomSpinnerAdapter langAdapter = new CustomSpinnerAdapter(this, SpinnerItems, flags);

        /* 어댑터 설정 */
        sp_lang.setAdapter(langAdapter);

        // Spinner also reports its initial position 0 here when first laid out, which matches no
        // case, so opening the screen never triggers a restart by itself.
        sp_lang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selected_lang_idx = sp_lang.getSelectedItemPosition();

                switch (selected_lang_idx){
                    case 1 :
                        // "th" is the ISO 639 language code for Thai.
                        Locale th_locale = new Locale("th");
                        setLang(th_locale);
                        break;

                    case 2 :
                        setLang(Locale.US);
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {}
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Routes the three buttons by view id: confirm runs the empty-field check and login request,
     * the other two open the find and join screens on top of this one.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.login_btn_confirm:
                login_confirm();
                break;

            case R.id.login_btn_find:
                startActivity(new Intent(getApplicationContext(), FindActivity.class));
                break;

            case R.id.login_btn_join:
                startActivity(new Intent(getApplicationContext(),JoinActivity.class));
                break;

        }
    }

    ///// 권한 체크 /////
    private void checkPermissions() {
        // Collects only the permissions not yet granted and asks for them in one request; when all
        // are granted nothing is requested and no result callback follows.
        int result;
        List<String> permissionList = new ArrayList<>();
        for (String pm : permissions) {
            result = ContextCompat.checkSelfPermission(this, pm);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(pm);
            }
        }

        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);
        }

    }

// 권한 중 하나라도 거부되면 어플리케이션 강제 종료.
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores answers to other request codes. An empty grantResults array, as when the request
        // is interrupted, counts as a denial.
        if (permsRequestCode == MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    // Each denied permission from our list calls showToast_PermissionDeny, so with
                    // two denials the toast and finish run twice.
                    if (Arrays.asList(this.permissions).contains(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            showToast_PermissionDeny();
                        }
                    }
                }
            }
            else{
                showToast_PermissionDeny();
            }

        }
    }

    private void showToast_PermissionDeny(){
        Toast.makeText(this, "Apps will be terminated due to a denial of required rights.", Toast.LENGTH_SHORT).show();
        finish();
    }



    /**
     * Sets the JVM default locale and updates the resource configuration, then finishes and
     * relaunches LoginActivity so its layout is inflated again with strings for the new locale.
     * The new instance's spinner starts at position 0, so the restart does not repeat.
     */
    public void setLang(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        Log.e("Login",locale.toString());

        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        ((LoginActivity)mContext).finish();
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));

    }


    /**
     * Stores the id under key "myId" in the private "temp" preferences file, the same file and key
     * load_LoginID reads; apply writes to disk in the background.
     */
    private void save_LoginID(String strId){
        Log.e("Main save_LoginID","Start");

        //임시 저장
        SharedPreferences pref = getSharedPreferences("temp", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();//저장하려면 editor가 필요
        //putString():정보를 저장해주는 메소드, key:데이터를 불러올 때 사용할 값, value:저장시킬 값 key는 스트링 값만
        editor.putString("myId", strId);
        editor.apply();

    }


    /**
     * Returns "" when nothing has been stored under "myId" yet.
     */
    private String load_LoginID(){
        Log.e("Main load_LoginID","Start");

        SharedPreferences pref = getSharedPreferences("temp", MODE_PRIVATE);
        //getString():데이터 값을 불러오는 메소드, key:데이터를 저장할 때 사용한 값, 두번째 파라미터는 기본값
        String myID = pref.getString("myId", "");

        return myID;
    }


    /**
     * Checks the id first, then the password, so at most one alert shows and an empty field never
     * reaches the network. Otherwise the progress indicator is shown before the task starts, and
     * onPostExecute turns it off again in every branch.
     */
    public void login_confirm(){

        if (id.length() == 0) {
            String strMsg = getString(R.string.check_userid);
            util.funcAlert(LoginActivity.this,strMsg,false,0);  //빈값 체크
        }
        else if (pw.length() == 0) {
            String strMsg = getString(R.string.check_userpw);
            util.funcAlert(LoginActivity.this,strMsg,false,0);  //빈값 체크
        }
        else {
            final String url = "https://webapi.example/api/api_login.php";

            String id_value = id.getText().toString();
            String pw_value = pw.getText().toString();
            // Device id kept by the application singleton, sent with every request in these
            // screens.
            String deId_value = BaseApplication.getInstance().getdeId();


            Log.e("Login login_confirm","start");

            BaseApplication.getInstance().progressON(LoginActivity.this);

            ContentValues Inputvalues = new ContentValues();
            Inputvalues.put("id", id_value);
            Inputvalues.put("pw", pw_value);
            Inputvalues.put("deId", deId_value);
            Inputvalues.put("division", "2");

            NetworkTask networkTask = new NetworkTask(url, Inputvalues);
            networkTask.execute();
        }
    }


    /**
     * Inner, non-static task so onPostExecute can use the activity's getString, util, jsonParser
     * and finish. doInBackground runs the request off the UI thread; onPostExecute runs on the UI
     * thread, where views and activities can be touched.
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
            // A null result means the connection failed; it is passed on unchanged for
            // onPostExecute to report.
            result = requestHttpConnection.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.
            if(result==null) Log.e("Login Net","connect error");
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both a Java null and a reply whose text is exactly "null" are treated as a
            // connection error.
            if(result==null || result.equals("null")){
                Log.e("Login Net","connect error1");
                BaseApplication.getInstance().progressOFF();

                String strMsg = getString(R.string.error_connect);//통신에러.
                util.funcAlert(LoginActivity.this,strMsg,false,0);
            }
            else {
                Log.e("Login Net",result);

                // The code read from the reply is matched by exact string equality, so any code
                // not listed, including an unexpected format, falls to the default
                // connection-error alert.
                String rCode = jsonParser.jsonParsing_Result(result);
                Log.e("Login Net result ",rCode);

                switch (rCode){

                    case "102": //등록되지 않은 계정 입니다.
                        BaseApplication.getInstance().progressOFF();

                        String strMsg = getString(R.string.error_user);
                        util.funcAlert(LoginActivity.this,strMsg,false,0);
                        break;

                    case "103": //로그인 실패.
                        BaseApplication.getInstance().progressOFF();

                        String strMsg1 = getString(R.string.login_error);
                        util.funcAlert(LoginActivity.this,strMsg1,false,0);
                        break;

                    case "200"://로그인 성공.
                        // The first four elements of the parsed login array go to setLoginData in
                        // order; element 0 is also the id passed to save_LoginID.
                        String[] login = jsonParser.jsonParsing_login(result);
                        BaseApplication.getInstance().setLoginData(login[0],login[1],login[2],login[3]);

                        BaseApplication.getInstance().progressOFF();

                        // The id is saved only after success, and it is the server-returned value,
                        // so the next launch shows an id that actually signed in.
                        save_LoginID(login[0]);
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        // Finishing removes the sign-in screen from the back stack, so back from
                        // the main screen does not return here.
                        finish();

                        break;

                    default:
                        BaseApplication.getInstance().progressOFF();

                        String strMsg2 = getString(R.string.error_connect);
                        util.funcAlert(LoginActivity.this,strMsg2,false,0);
                        break;
                }
            }

        }
    }

}
