/*
 * Shows the user's chauffeur history as a list. The screen opens in its empty state, then getData
 * posts id, deId and type "2" through a NetworkTask. A "300" answer is parsed into raw records,
 * which setItem turns into display rows with a unit suffix before the list is shown. A "301"
 * answer keeps the empty state, and other answers show an alert. The adapter and setItem share one
 * list instance, which is filled in place and then refreshed with notifyDataSetChanged.
 */
package com.project.eyeadqmanager;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.eyeadqmanager.item.ChauffeurHsAdapter;
import com.project.eyeadqmanager.item.ChauffeurHsData;
import com.project.eyeadqmanager.item.ChauffeurHsJsonData;
import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ChauffeurHistoryActivity extends AppCompatActivity {
    private JsonParser jsonParser;
    private CommonUtility util;

    private LinearLayout ll_history;
    private ListView lv_history;
    private TextView tv_empty;

    private ChauffeurHsAdapter history_adapter;
    /**
     * The same list object is handed to the adapter. It must be changed in place, not replaced, or
     * the adapter would keep showing the old list.
     */
    private List<ChauffeurHsData> history_list;
    /**
     * Raw parsed records, null until a "300" answer arrives. setItem reads it, so setItem must
     * only run after that parse.
     */
    private List<ChauffeurHsJsonData> json_history_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chauffeur_history);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        ll_history = findViewById(R.id.chhs_ll_history);
        lv_history = findViewById(R.id.chhs_lv_history);
        history_list = new ArrayList<>();
        history_adapter = new ChauffeurHsAdapter(ChauffeurHistoryActivity.this, history_list);
        lv_history.setAdapter(history_adapter);
        tv_empty = findViewById(R.id.chhs_tv_nodata);

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // Starts with the empty text showing, so a failed or "301" request leaves the no-data view
        // on screen.
        setVisibility(0);

        getData();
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

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes 0 for the empty view or 1 for the list. Any other value leaves both views as they are.
     */
    public void setVisibility(int visibility) {
        switch (visibility) {
            case 0: // no history
                tv_empty.setVisibility(View.VISIBLE);
                ll_history.setVisibility(View.GONE);

                break;
            case 1: // history
                tv_empty.setVisibility(View.GONE);
                ll_history.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    private void setItem() {
        String date, qty, state;

        // Clears the rows before refilling so that repeated loads do not add duplicate entries to
        // the shared list.
        if (!history_list.isEmpty()) {
            history_list.clear();
        }

        Log.e("chhs", " setItem size : " + json_history_list.size());

        for(int i = 0; i < json_history_list.size(); i++) {
            date = json_history_list.get(i).date;

            // The suffix depends on the record type. For example, qty "5" with type "edc" becomes
            // "5 " plus com_unit, and any other type gets com_thb.
            if(json_history_list.get(i).type.equals("edc")) {
                qty = json_history_list.get(i).qty + " " + getString(R.string.com_unit);
            } else {
                qty = json_history_list.get(i).qty + " " + getString(R.string.com_thb);
            }

            state = json_history_list.get(i).state;

            history_list.add(new ChauffeurHsData(date, qty, state));

            Log.e("chhs", "i : " + i);
        }

        // Called after the loop whatever its size, so a "300" answer with no records shows an
        // empty list instead of the no-data text.
        setVisibility(1);
        history_adapter.notifyDataSetChanged();
    }

    public void getData() {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("chhs getData","start");
        BaseApplication.getInstance().progressON(ChauffeurHistoryActivity.this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("type", "2");

        // 파라미터 전송방식의 실질적인 실행
        NetworkTask networkTask = new NetworkTask("https://webapi.fleet-app.example/api/api_ch_history.php", values);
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
            String result;
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            result = requestHttpConnection.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.

            if (result == null) {
                Log.e("chhs Net","connect error");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The literal text "null" counts as a failed connection, the same as a null result.
            if(result != null && !result.equals("null")){
                Log.e("chhs hs Net", result);
            } else {
                Log.e("chhs Net","connect error1");
                BaseApplication.getInstance().progressOFF();
                String msg = getString(R.string.error_connect);
                util.funcAlert(ChauffeurHistoryActivity.this, msg,false, 0);
                return;
            }

            String code = jsonParser.jsonParsing_Result(result);
            Log.e("chhs Net result ", code);
            switch (code) {
                case "300" :
                    json_history_list = jsonParser.jsonParsing_Chauffeur_HS(result);
                    // The rows are rebuilt before the progress overlay is closed.
                    setItem();

                    BaseApplication.getInstance().progressOFF();

                    break;
                case "301" :
                    BaseApplication.getInstance().progressOFF();
                    // Only the progress overlay and the visibility are reset, and any rows from an
                    // earlier load stay in history_list.
                    setVisibility(0);

                    break;
                case "102" :
                    BaseApplication.getInstance().progressOFF();
                    String msg1 = getString(R.string.error_user);
                    util.funcAlert(ChauffeurHistoryActivity.this, msg1,false, 0);

                    break;
                default :
                    BaseApplication.getInstance().progressOFF();
                    String msg3 = getString(R.string.error_connect);
                    util.funcAlert(ChauffeurHistoryActivity.this, msg3,false, 0);

                    break;
            }
        }
    }
}
