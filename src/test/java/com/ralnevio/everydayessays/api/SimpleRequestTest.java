/*
 * Calls SimpleRequest.parseNetworkResponse directly on hand-made Volley responses, without any
 * queue, to check how a body becomes a Result. One case builds the request with a TypeToken and
 * reads the nested data. The other feeds a body that is not JSON and looks for the error among the
 * captured log lines.
 */
package com.ralnevio.everydayessays.api;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.ralnevio.everydayessays.AppTestCase;
import com.ralnevio.everydayessays.data.PicLog;
import com.ralnevio.everydayessays.data.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SimpleRequestTest extends AppTestCase {

    @Test
    public void aRequestMadeWithATypeTokenParsesTheBodyIntoThatType() {
        // The listeners can be null because nothing is delivered; the class argument is null too,
        // and the TypeToken supplies the type.
        SimpleRequest<PicLog> request = new SimpleRequest<PicLog>(Request.Method.GET,
                "http://api.fortune-app.example/star/log", null, null, null, null, new TypeToken<PicLog>() {
                });
        Response<Result<PicLog>> parsed = request.parseNetworkResponse(new NetworkResponse(
                "{\"code\":200,\"data\":{\"date\":20261216,\"general\":4}}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(parsed.isSuccess());
        assertEquals(200, parsed.result.code);
        // data.data because the token's type is PicLog, whose own day record sits under its data.
        assertEquals(4, parsed.result.data.data.general);
    }

    @Test
    public void aBodyThatIsNotJsonFailsAndIsLoggedAsAnError() {
        SimpleRequest<PicLog> request = new SimpleRequest<PicLog>(Request.Method.GET,
                "http://api.fortune-app.example/star/log", null, null, null, PicLog.class);
        // This form takes a Class instead of a TypeToken, so both ways of naming the type are
        // exercised.
        Response<Result<PicLog>> parsed = request.parseNetworkResponse(
                new NetworkResponse("<html>".getBytes(StandardCharsets.UTF_8)));
        assertFalse(parsed.isSuccess());
        boolean logged = false;
        // Robolectric's ShadowLog records android.util.Log calls; "every" is the tag the request's
        // error is expected under.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("every")) {
            logged |= item.type == Log.ERROR && item.msg.contains("parse simple response json error");
        }
        assertTrue(logged);
    }
}
