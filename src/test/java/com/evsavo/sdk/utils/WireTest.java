/*
 * Checks the encrypted wire. encodeParams output splits on "####", and the stub server decodes the
 * form body back to the JSON sent. AuthCodeUtil round-trips and returns "" on bad input.
 * ApiResponseHandler refuses replies with a wrong sign or key. Json arrays hold plain values, and
 * agentgame is read from an encrypted channel file inside the APK zip.
 */
package com.evsavo.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evsavo.sdk.SdkTestCase;
import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.encrypt.AuthCodeUtil;
import com.evsavo.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The encrypted wire between ApiRequest and the server. */
public class WireTest extends SdkTestCase {

    /**
     * Turns each callback into an event string so tests compare the whole sequence.
     */
    private final IHttpCallback recorder = new IHttpCallback() {
        @Override
        public void onSuccess(Json json) {
            events.add("success");
        }

        @Override
        public void onFail(Json json) {
            events.add("fail");
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }
    };

    @Test
    public void requestBodyDecodesToTheJsonTheSdkBuilt() throws Exception {
        // "+", "/" and "=" in the values test that the encoding survives form transport.
        Json json = Json.parse("{\"username\":\"玩家+1\",\"password\":\"a/b=c\"}");
        String[] encoded = ApiRequest.encodeParams(json).split("####");
        // A raw '+' in a form body decodes as a space, so the body must not carry one.
        assertFalse(encoded[1].contains("+"));
        String[] decoded = server.decodeRequest(PlatformServer.parseForm(encoded[1]));
        assertEquals(encoded[0], decoded[0]);
        assertEquals(json.asObject().toString(), decoded[1]);
    }

    @Test
    public void authcodeRejectsTextThatDoesNotCheckOut() {
        // A wrong key, a changed last character or a too-short string all decode to "".
        String text = AuthCodeUtil.authcodeEncode("{\"a\":1}", "key1");
        assertEquals("{\"a\":1}", AuthCodeUtil.authcodeDecode(text, "key1"));
        assertEquals("", AuthCodeUtil.authcodeDecode(text, "key2"));
        char last = text.charAt(text.length() - 1);
        // The last character is swapped for one that surely differs: A becomes B, anything else
        // becomes A.
        assertEquals("", AuthCodeUtil.authcodeDecode(text.substring(0, text.length() - 1)
                + (last == 'A' ? 'B' : 'A'), "key1"));
        assertEquals("", AuthCodeUtil.authcodeDecode("ab", "key1"));
    }

    /**
     * Sets the static callback, hands onSuccess a code 200 body wrapping data, then idles the main
     * looper so anything posted there runs before events are checked.
     */
    private void reply(String data, String authKey) {
        ApiRequest.callback = recorder;
        new ApiResponseHandler("http://127.0.0.1/", false, authKey)
                .onSuccess(Util.stringToBytes("{\"code\":200,\"data\":\"" + data + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replyWithAWrongSignIsRefused() throws Exception {
        String text = "{\"user_token\":\"abc\"}";
        // A sign made over different text gives error 104.
        reply(server.envelope(text, server.sign("{\"user_token\":\"xyz\"}"), "key1"), "key1");
        assertEquals(Arrays.asList("error 104 验签失败"), events);
    }

    @Test
    public void replyUnderAnotherKeyNeverSucceeds() throws Exception {
        String text = "{\"user_token\":\"abc\"}";
        // A reply sealed under another key fails to parse with 103; the same reply under the right
        // key succeeds.
        reply(server.envelope(text, server.sign(text), "key2"), "key1");
        assertEquals(Arrays.asList("error 103 解析失败"), events);
        events.clear();
        reply(server.envelope(text, server.sign(text), "key1"), "key1");
        assertEquals(Arrays.asList("success"), events);
    }

    @Test
    public void jsonArraysHoldPlainJsonValues() throws Exception {
        Json list = Json.parse("[]");
        // An added Json is stored as a plain JSONObject, so toString shows no wrapper and toArray
        // returns JSONObject.
        list.add(Json.parse("{\"a\":1}"));
        assertEquals("[{\"a\":1}]", list.asArray().toString());
        assertEquals(1, list.toArray(JSONObject.class, null)[0].getInt("a"));
    }

    @Test
    public void agentgameComesFromTheChannelFile() throws Exception {
        // Builds a minimal APK zip holding a manifest and META-INF/gamechannel with the encrypted
        // agentgame; pointing sourceDir at it lets initSdk read it.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\n".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("META-INF/gamechannel"));
            zip.write(("{\"agentgame\":\"" + server.encryptWithPrivateKey("channel_77") + "\"}\n").getBytes("UTF-8"));
        }
        game.getApplicationInfo().sourceDir = apk.getPath();
        initSdk();
        assertEquals("channel_77", SdkConstants.agentGame);
    }
}
