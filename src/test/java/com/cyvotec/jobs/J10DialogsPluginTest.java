/*
 * Checks that Dialogs plugin calls from the page open native dialogs, and that the tapped button
 * or item goes back to the page as a callback URL. show calls the bridge directly with a fresh
 * callback id and confirms that nothing is answered until the user acts. answer then rewrites the
 * last loaded callback URL into the "Success [...]" or "Error [...]" form. Dialogs are shown and
 * answered one after another, so each answer refers to the id of the latest show.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J10: the page's alert, confirm, prompt and action sheets show as the app's dialogs; the tapped answer goes back. */
@RunWith(RobolectricTestRunner.class)
public class J10DialogsPluginTest {
    private WebView web;
    private NAJavaScriptInterface js;
    /**
     * Callback id; each show increments it, and answer strips the matching id.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        MainFragmentActivity activity = Host.launchToLogin();
        web = Host.login(activity, "hong", "hong1234");
        js = (NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /** The page's call; nothing answered yet: the dialog waits for the user. */
    private View show(String action, String args) {
        String before = shadowOf(web).getLastLoadedUrl();
        // The pre-increment gives ids 1, 2, 3 and so on for successive calls.
        js.excute("Dialogs", action, args, String.valueOf(++id));
        Host.settle(50);
        // An unchanged last URL means the call has not answered yet.
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
        return Host.dialog().getWindow().getDecorView();
    }

    /** The answer the web view was asked to load back, as "Success [...]" / "Error [...]". */
    private String answer() {
        // Example with id 1: javascript:NAHybridApp.invokeSuccessCallback(1, ["0"]); becomes
        // SuccessCallback(1, ["0"]);, then Success ["0"]);, then Success ["0"].
        return shadowOf(web).getLastLoadedUrl().replace("javascript:NAHybridApp.invoke", "").replace("Callback(" + id + ", ", " ").replace(");", "");
    }

    @Test
    public void dialogsAnswerTheTap() {
        View alert = show("alert", "[\"알림\",\"저장했습니다.\",\"확인\"]");
        assertEquals(Arrays.asList("알림", "저장했습니다.", "확인"), Host.texts(alert));
        Host.tap(alert, "확인");
        // The answer is the tapped button's index as a string; the alert's only button is 0.
        assertEquals("Success [\"0\"]", answer());
        assertNull(Host.dialog());

        View confirm = show("confirm", "[\"삭제\",\"삭제할까요?\",[\"삭제\",\"취소\",\"보관\"]]");
        assertEquals(Arrays.asList("삭제", "삭제할까요?", "삭제", "취소", "보관"), Host.texts(confirm));
        Host.tap(confirm, "보관");
        // The third button gives index 2.
        assertEquals("Success [\"2\"]", answer());

        View prompt = show("prompt", "[\"방 이름\",\"새 이름을 입력하세요.\",{\"placeholder\":\"이름\",\"isPassword\":\"false\"},[\"확인\",\"취소\"]]");
        Host.find(prompt, EditText.class).setText("개발팀 방");
        Host.tap(prompt, "확인");
        // A prompt answer adds the typed text after the button index.
        assertEquals("Success [\"0\",\"개발팀 방\"]", answer());

        show("actionSheet", "[\"첨부\",[\"사진\",\"동영상\",\"파일\"]]");
        shadowOf(Host.alert()).clickOnItem(1);
        Host.settle(50);
        assertEquals("Success [\"1\"]", answer());

        show("actionSheetWithSelectedIndex", "[\"2\",\"정렬\",[\"이름순\",\"날짜순\",\"크기순\"]]");
        AlertDialog sheet = Host.alert();
        assertEquals(2, sheet.getListView().getCheckedItemPosition());
        // Index 2 arrives pre-checked; dismissing with the negative button answers Error with no
        // values.
        Host.answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Error []", answer());
    }
}
