/*
 * Checks exitGame's two modes. With true a dialog asks first, and declining reports a cancel while
 * accepting reports success; with false, success is reported and no dialog appears.
 */
package com.evsavo.sdk;

import static org.junit.Assert.assertEquals;

import com.evsavo.sdk.callback.IExitCallBack;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class ExitGameTest extends SdkTestCase {

    private final IExitCallBack exitCallback = new IExitCallBack() {
        @Override
        public void onSuccess() {
            events.add("exit");
        }

        @Override
        public void onCancel() {
            events.add("exit cancel");
        }
    };

    @Test
    public void exitAsksFirstWhenTheGameWantsIt() {
        EvsaVo.getInstance(game).exitGame(true, exitCallback);
        assertEquals("是否退出游戏？", answerAlert(false));
        EvsaVo.getInstance(game).exitGame(true, exitCallback);
        answerAlert(true);
        assertEquals(Arrays.asList("exit cancel", "exit"), events);

        // reset clears the last recorded dialog, so the null check below proves that the false
        // call shows none, rather than finding the earlier one.
        ShadowAlertDialog.reset();
        EvsaVo.getInstance(game).exitGame(false, exitCallback);
        assertEquals(Arrays.asList("exit cancel", "exit", "exit"), events);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
