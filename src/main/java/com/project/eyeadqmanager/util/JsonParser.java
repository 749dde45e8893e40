/*
 * Turns server response strings into plain values and item objects. Every method expects the
 * response to be a JSON array: the single-record methods read only element 0, while the history
 * and list methods build one item per element. Each method catches JSONException and returns what
 * it had so far, so callers get null, a partly filled array or a shortened list instead of an
 * exception. Several methods log the raw response text at error level before parsing it.
 */
package com.project.eyeadqmanager.util;

import android.util.Log;

import com.project.eyeadqmanager.item.ChauffeurData;
import com.project.eyeadqmanager.item.ChauffeurHsJsonData;
import com.project.eyeadqmanager.item.ChauffeurSimpleData;
import com.project.eyeadqmanager.item.CoinData;
import com.project.eyeadqmanager.item.CoinRecvHsJsonData;
import com.project.eyeadqmanager.item.CoinSendHsJsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    // 서버 결과 값 파싱
    public String jsonParsing_Result(String JSON) {

        Log.e("Json Result", JSON);

        String result = null;

        try {

            // new JSONArray throws JSONException for text that is not an array, including a
            // top-level object, and getJSONObject(0) throws on an empty array; either way the
            // catch leaves result null.
            JSONArray JA = new JSONArray(JSON);
            JSONObject JO = JA.getJSONObject(0);

            // getString turns a numeric value into its text form; a missing key throws, and result
            // stays null.
            result = JO.getString("result");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 서버 결과 값 파싱
    public String jsonParsing_Certify(String JSON) {

        String sms = null;

        try {

            JSONArray JA = new JSONArray(JSON);
            JSONObject JO = JA.getJSONObject(0);

            // Same single-field read as jsonParsing_Result, but for the sms key, and without
            // logging the response.
            sms = JO.getString("sms");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sms;
    }

    // 서버 결과 값 파싱
    public String[] jsonParsing_login(String JSON) {

        // Fixed slots: 0 id, 1 deId, 2 ch_accept, 3 center_call, the same order as setLoginData's
        // parameters. If a key is missing, that slot and every later one stay null while earlier
        // slots keep their values, and the array is still returned.
        String[] login_data = new String[4];

        try {

            JSONArray JA = new JSONArray(JSON);
            JSONObject JO = JA.getJSONObject(0);

            login_data[0] = JO.getString("id");
            login_data[1] = JO.getString("deId");
            login_data[2] = JO.getString("ch_accept");
            login_data[3] = JO.getString("center_call");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return login_data;
    }

    // 서버 결과 값 파싱
    public CoinData jsonParsing_Balance(String JSON) {

        // Stays null unless all ten keys are read, so one missing key yields no CoinData at all,
        // unlike the list methods, which keep the rows they have already read.
        CoinData coinData = null;

        try {

            JSONArray JA = new JSONArray(JSON);
            JSONObject JO = JA.getJSONObject(0);

            String edcBalance = JO.getString("edc_balance");
            String sendFee = JO.getString("edc_send_fee");
            String sendLimit = JO.getString("edc_send_limit");
            String edcPrice = JO.getString("edc_price");
            String edcAddress = JO.getString("edc_address");
            String chLimit = JO.getString("edc_ch_limit");
            String taxiLimit = JO.getString("edc_texi_limit");
            String foodLimit = JO.getString("edc_food_limit");
            String deLimit = JO.getString("edc_de_limit");
            String work_register = JO.getString("work_register");

            coinData = new CoinData(edcBalance, sendFee, sendLimit, edcPrice, edcAddress, chLimit, taxiLimit, foodLimit, deLimit, work_register);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coinData;
    }

    // 서버 결과 값 파싱
    public List<ChauffeurHsJsonData> jsonParsing_Chauffeur_HS(String JSON) {

        Log.e("Json CRecvHS", JSON);

        // Returned on a JSONException as well, so a response that is not an array gives an empty
        // list, not null.
        List<ChauffeurHsJsonData> HsData = new ArrayList<>();

        String date;             // 운행 날짜
        String payment_qty;      // 운행 금액
        String payment_type;     // 결재 타입
        String state;

        try {

            JSONArray JA = new JSONArray(JSON);

            // An item is added only after all four of its fields are read, so a bad element at
            // index i ends the loop and the list holds elements 0 to i-1. For example, three
            // elements where the second lacks state give a one-item list.
            for (int i = 0; i < JA.length(); i++) {
                JSONObject JO = JA.getJSONObject(i);

                date = JO.getString("date");
                payment_qty = JO.getString("payment_qty");
                payment_type = JO.getString("payment_type");
                state = JO.getString("state");

                HsData.add(new ChauffeurHsJsonData(date, payment_qty, payment_type, state));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return HsData;
    }

    // 서버 결과 값 파싱
    public List<CoinRecvHsJsonData> jsonParsing_CoinRecv_HS(String JSON) {

        Log.e("Json CRecvHS", JSON);

        List<CoinRecvHsJsonData> HsData = new ArrayList<>();

        String date;
        String qty;
        String state;

        try {

            JSONArray JA = new JSONArray(JSON);

            // Follows the same rule as the chauffeur history: only the complete elements before
            // the first failing one are kept.
            for (int i = 0; i < JA.length(); i++) {
                JSONObject JO = JA.getJSONObject(i);

                date = JO.getString("date");
                qty = JO.getString("qty");
                state = JO.getString("state");

                HsData.add(new CoinRecvHsJsonData(date, qty, state));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return HsData;
    }

    // 서버 결과 값 파싱
    public List<CoinSendHsJsonData> jsonParsing_CoinSend_HS(String JSON) {

        Log.e("Json CSendHS", JSON);

        List<CoinSendHsJsonData> HsData = new ArrayList<>();

        String date;
        String qty;
        String address;
        String state;

        try {

            JSONArray JA = new JSONArray(JSON);

            for (int i = 0; i < JA.length(); i++) {
                JSONObject JO = JA.getJSONObject(i);

                date = JO.getString("date");
                qty = JO.getString("qty");
                address = JO.getString("address");
                state = JO.getString("state");

                // The constructor takes address before qty, which is not the order the keys are
                // read in; keep the arguments in this order if either side changes.
                HsData.add(new CoinSendHsJsonData(date, address, qty, state));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return HsData;
    }

    // 서버 결과 값 파싱
    public List<ChauffeurSimpleData> jsonParsing_Chauffeur_list(String JSON) {

        Log.e("Json Chauffeur list", JSON);

        List<ChauffeurSimpleData> HsData = new ArrayList<>();

        String code;
        String start;
        String arrive;
        String payment_qty;
        String payment_type;
        String edc_price;

        try {

            JSONArray JA = new JSONArray(JSON);

            for (int i = 0; i < JA.length(); i++) {
                JSONObject JO = JA.getJSONObject(i);

                code = JO.getString("code");

                start = JO.getString("start");

                arrive = JO.getString("arrive");

                payment_qty = JO.getString("payment_qty");

                payment_type = JO.getString("payment_type");

                edc_price = JO.getString("edc_price");

                // All six fields are passed on as strings, including payment_qty and edc_price, so
                // any numeric handling happens in ChauffeurSimpleData or the code that uses it.
                HsData.add(new ChauffeurSimpleData(code, start, arrive, payment_qty, payment_type, edc_price));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return HsData;
    }

    // 서버 결과 값 파싱
    public ChauffeurData jsonParsing_Chauffeur_data(String JSON) {

        Log.e("Json Chauffeur data", JSON);

        // Null unless all eleven keys are present on element 0. The coordinates are passed on as
        // unparsed strings.
        ChauffeurData chauffeurData = null;

        String code;
        String start;
        String start_long;
        String start_lat;
        String arrive;
        String arrive_long;
        String arrive_lat;
        String payment_qty;
        String payment_type;
        String edc_price;
        String call_number;

        try {

            JSONArray JA = new JSONArray(JSON);
            JSONObject JO = JA.getJSONObject(0);

            code = JO.getString("code");
            start = JO.getString("start");
            start_long = JO.getString("start_long");
            start_lat = JO.getString("start_lat");
            arrive = JO.getString("arrive");
            arrive_long = JO.getString("arrive_long");
            arrive_lat = JO.getString("arrive_lat");
            payment_qty = JO.getString("payment_qty");
            payment_type = JO.getString("payment_type");
            edc_price = JO.getString("edc_price");
            call_number = JO.getString("call_number");

            chauffeurData = new ChauffeurData(code, start, start_long, start_lat, arrive, arrive_long, arrive_lat, payment_qty, payment_type, edc_price, call_number);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return chauffeurData;
    }

}
