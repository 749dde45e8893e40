/*
 * Unit checks of JsonParser and CommonUtility, plus the connection alert when the server is down.
 * The parser cases pin down the empty and error outcomes: null for missing fields or an unaccepted
 * result code, and null slots in a fixed-length login array. They also cover empty lists and where
 * a history list ends at a broken row.
 */
package com.project.eyeadqmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.project.eyeadqmanager.item.CoinSendHsJsonData;
import com.project.eyeadqmanager.util.CommonUtility;
import com.project.eyeadqmanager.util.JsonParser;

import org.junit.Test;

import java.util.List;

public class RulesTest extends AppTest {

    private final JsonParser parser = new JsonParser();
    private final CommonUtility util = new CommonUtility();

    @Test
    public void parserGivesNullOrShortResultsForShortOrBrokenReplies() {
        // A trailing empty object after the result does not disturb the parse.
        assertEquals("200", parser.jsonParsing_Result("[{\"result\":\"200\"},{}]"));
        assertNull(parser.jsonParsing_Result("[]"));
        assertNull(parser.jsonParsing_Result("<html>error</html>"));
        assertNull(parser.jsonParsing_Result("[{\"code\":\"200\"}]"));
        assertNull(parser.jsonParsing_Certify("[{\"result\":\"400\"}]"));
        // Missing login fields come back as null slots, so the array stays at length 4.
        assertArrayEquals(new String[]{"a", "b", null, null},
                parser.jsonParsing_login("[{\"id\":\"a\",\"deId\":\"b\",\"center_call\":\"c\"}]"));
        assertNull(parser.jsonParsing_Balance("[{\"result\":\"700\",\"edc_balance\":\"1\"}]"));
        assertNull(parser.jsonParsing_Chauffeur_data("[{\"result\":\"300\",\"code\":\"R1\"}]"));

        assertEquals(0, parser.jsonParsing_Chauffeur_list("[]").size());
        // Only 1 row is expected from 3: the list ends at the incomplete second row, so the
        // complete third row is not included.
        assertEquals(1, parser.jsonParsing_CoinRecv_HS(
                "[{\"date\":\"d\",\"qty\":\"1\",\"state\":\"s\"},{\"date\":\"d\"},{\"date\":\"d\",\"qty\":\"2\",\"state\":\"s\"}]").size());
        List<CoinSendHsJsonData> sent = parser.jsonParsing_CoinSend_HS(
                "[{\"date\":\"d\",\"qty\":\"1.5\",\"address\":\"EDCx\",\"state\":\"s\"}]");
        assertEquals("1.5", sent.get(0).qty);
        assertEquals("EDCx", sent.get(0).addr);
    }

    @Test
    public void mathRoundRoundsHalfUpToPlainText() {
        assertEquals("2.50000000", util.MathRound(2.5, 8));
        // BigDecimal.valueOf uses the double's shortest decimal text, 100.00005, so HALF_UP sees
        // an exact trailing 5 and rounds up.
        assertEquals("100.0001", util.MathRound(100.00005, 4));
        assertEquals("0.0000", util.MathRound(0.00004, 4));
        assertEquals("0.00000001", util.MathRound(1e-8, 8));
        // toPlainString keeps large values out of exponent form.
        assertEquals("12345678901.0000", util.MathRound(12345678901.0, 4));
    }

    @Test
    public void distanceTakesLongitudeFirstAndShowsKm() {
        assertEquals("0.00 km", util.getDistance(100.5, 13.7, 100.5, 13.7));
        // One degree of latitude is 6371 × π / 180 ≈ 111.19 km.
        assertEquals("111.19 km", util.getDistance(0, 0, 0, 1));
        // At 60° latitude, cos 60° = 0.5 halves a degree of longitude to about 55.60 km.
        assertEquals("55.60 km", util.getDistance(0, 60, 1, 60));
    }

    @Test
    public void unreachableServerShowsTheConnectionError() {
        // With the server stopped, the client's IOException becomes a null reply, which the login
        // screen shows as error_connect.
        server.stop();
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_userid, "driver01");
        type(login, R.id.login_et_userpw, "pass1234");
        assertEquals(login.getString(R.string.error_connect), alertAfter(login, R.id.login_btn_confirm));
    }
}
