/*
 * Shows the coin receive or send history for the id and deId stored in BaseApplication, one
 * history at a time in a single ListView. A button click calls getData, which switches progress on
 * and posts id and deId to the receive or send endpoint on a NetworkTask. The task's onPostExecute
 * reads the reply code: "300" rebuilds the matching row list and swaps its adapter into the list,
 * "301" brings the empty text back, and any other code or a failed request shows an alert. The two
 * row lists are created once, handed to their adapters and then refilled in place rather than
 * replaced.
 */
package com.project.eyeadqmanager;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.eyeadqmanager.item.CoinRecvHsAdapter;
import com.project.eyeadqmanager.item.CoinRecvHsData;
import com.project.eyeadqmanager.item.CoinRecvHsJsonData;
import com.project.eyeadqmanager.item.CoinSendHsAdapter;
import com.project.eyeadqmanager.item.CoinSendHsData;
import com.project.eyeadqmanager.item.CoinSendHsJsonData;
import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Coin receive and send history of the current id and deId. Two buttons switch between them; the
 * receive history is loaded on open. The empty-state view stays visible until a "300" reply.
 */
public class CoinHistoryActivity extends AppCompatActivity {
    private JsonParser jsonParser;
    private CommonUtility util;

    private ListView lv_history;
    private TextView tv_empty;

    /**
     * Both adapters wrap the row lists below for the activity's whole life; only the one set on
     * lv_history is shown.
     */
    private CoinRecvHsAdapter recv_adapter;
    private CoinSendHsAdapter send_adapter;
    private List<CoinRecvHsData> recv_list;
    private List<CoinSendHsData> send_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_history);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        lv_history = findViewById(R.id.chs_lv_history);
        tv_empty = findViewById(R.id.chs_tv_nodata);
        recv_list = new ArrayList<>();
        send_list = new ArrayList<>();
        recv_adapter = new CoinRecvHsAdapter(CoinHistoryActivity.this, recv_list);
        send_adapter = new CoinSendHsAdapter(CoinHistoryActivity.this, send_list);

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // The empty text shows until a reply fills a list.
        setVisibility(0);

        // The receive history is the one loaded first.
        getData(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        // Views with any other id are ignored.
        switch (v.getId()) {
            case R.id.chs_btn_recv:
                getData(false);
                break;
            case R.id.chs_btn_send:
                getData(true);
                break;
        }
    }

    /**
     * 0 shows the empty-state text and hides the list. 1 does the reverse.
     */
    public void setVisibility(int visibility) {
        // Any value other than 0 acts as 1.
        tv_empty.setVisibility(visibility == 0 ? View.VISIBLE : View.GONE);
        lv_history.setVisibility(visibility == 0 ? View.GONE : View.VISIBLE);
    }

    private void setRecvItem(List<CoinRecvHsJsonData> json_list) {
        // Cleared first so a repeat load replaces the rows instead of adding to them. A "300"
        // reply with no items still hides the empty text and shows an empty list.
        recv_list.clear();
        for (CoinRecvHsJsonData data : json_list) {
            // The quantity is joined to the unit string, so qty 2.5 becomes "2.5 " followed by
            // com_unit.
            recv_list.add(new CoinRecvHsData(data.date, data.qty + " " + getString(R.string.com_unit), data.state));
        }
        // Setting the adapter again swaps which history the shared ListView shows, redrawn from
        // the refilled list.
        lv_history.setAdapter(recv_adapter);
        setVisibility(1);
    }

    private void setSendItem(List<CoinSendHsJsonData> json_list) {
        send_list.clear();
        for (CoinSendHsJsonData data : json_list) {
            send_list.add(new CoinSendHsData(data.date, data.addr, data.qty + " " + getString(R.string.com_unit), data.state));
        }
        lv_history.setAdapter(send_adapter);
        setVisibility(1);
    }

    /**
     * true picks the send endpoint and parser, and false picks the receive ones. A second request
     * can start while one is running, and whichever reply arrives last decides what shows.
     */
    public void getData(boolean send) {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("chs getData", send ? "send" : "recv");
        BaseApplication.getInstance().progressON(CoinHistoryActivity.this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);

        String url = send ? "https://webapi.example/api/api_send_history.php" : "https://webapi.example/api/api_recv_history.php";
        new NetworkTask(url, values, send).execute();
    }

    /**
     * Progress is switched on in getData before execute. Every branch of onPostExecute switches it
     * off.
     */
    private class NetworkTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final ContentValues values;
        private final boolean send;

        public NetworkTask(String url, ContentValues values, boolean send) {
            this.url = url;
            this.values = values;
            this.send = send;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread; request returns null on an I/O failure or on a reply other
            // than 200 OK.
            String result = new RequestHttpConnection().request(url, values);
            if (result == null) {
                Log.e("chs Net", "connect error");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            BaseApplication.getInstance().progressOFF();
            // The literal text "null" is handled the same as no reply at all.
            if (result == null || result.equals("null")) {
                util.funcAlert(CoinHistoryActivity.this, getString(R.string.error_connect), false, 0);
                return;
            }

            String code = jsonParser.jsonParsing_Result(result);
            Log.e("chs Net result ", result);
            // String.valueOf turns a null code into "null", which falls through to default and the
            // connect-error alert.
            switch (String.valueOf(code)) {
                case "300":
                    if (send) {
                        setSendItem(jsonParser.jsonParsing_CoinSend_HS(result));
                    } else {
                        setRecvItem(jsonParser.jsonParsing_CoinRecv_HS(result));
                    }
                    break;
                case "301":
                    // Hides whichever history was showing and shows the empty text.
                    setVisibility(0);
                    break;
                case "102":
                    util.funcAlert(CoinHistoryActivity.this, getString(R.string.error_user), false, 0);
                    break;
                default:
                    util.funcAlert(CoinHistoryActivity.this, getString(R.string.error_connect), false, 0);
                    break;
            }
        }
    }
}
