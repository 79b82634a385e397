/*
 * Tests the UI an engine message opens: browser and in-app web launches, email chooser, message
 * box and text keyboard dialogs. Each helper posts a message, finds the resulting dialog or view,
 * acts on it and idles the looper, after which the reply the engine got is checked.
 */
package com.privera.android.horque;

import static android.content.DialogInterface.*;
import static android.content.Intent.*;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import horque.EngineRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UiTest extends App {
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        // Idling afterwards runs the handlers that click posts, which is what sends the reply to
        // the engine.
        dialog().getButton(button).performClick();
        idle();
    }

    private static EditText keyboard(String text, boolean numeric) {
        // Cleared first so a later check sees only this keyboard's reply.
        EngineRecord.calls.clear();
        // Arguments are initial text, hint, maximum length and numeric flag; the length of 5 is
        // what cuts "1234567" to "12345" below.
        post("SHOW_KEYBOARD", text, "hint", 5, numeric);
        return (EditText) shadowOf(dialog()).getView();
    }

    private WebView web(String url) {
        post("LAUNCH_WEB_IN_APP", url, "cb");
        // The in-app web view is added as the last child of the root layout.
        WebView w = (WebView) activity.rootLayout.getChildAt(activity.rootLayout.getChildCount() - 1);
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        return w;
    }

    private static void back(WebView w) {
        EngineRecord.calls.clear();
        w.onKeyUp(KEYCODE_BACK, new KeyEvent(ACTION_UP, KEYCODE_BACK));
        idle();
        // The back key removes the web view from its parent.
        assertNull(w.getParent());
    }

    @Test
    public void urlOpensInBrowser() {
        post("LAUNCH_WEBBROWSER", "http://example.com/a");
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_VIEW, i.getAction());
        assertEquals("http://example.com/a", i.getDataString());
    }

    @Test
    public void webPageInAppClosesOnBack() {
        back(web("http://example.com/p"));
        assertEngineGot("SendNativeMessage(IN_APP_WEB_CLOSED, cb, true)");
        WebView w = web("http://example.com/bad");
        // A load error makes the close report false instead of true.
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "down", "http://example.com/bad");
        back(w);
        assertEngineGot("SendNativeMessage(IN_APP_WEB_CLOSED, cb, false)");
    }

    @Test
    public void emailChooserThenFinished() {
        post("LAUNCH_EMAILCLIENT", "a@b.c", "Subj", "<b>Hi</b>");
        Intent c = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND, s.getAction());
        assertArrayEquals(new String[] {"a@b.c"}, s.getStringArrayExtra(EXTRA_EMAIL));
        assertEquals("Subj", s.getStringExtra(EXTRA_SUBJECT));
        // The HTML body reaches the mail app as plain text.
        assertEquals("Hi", s.getCharSequenceExtra(EXTRA_TEXT).toString());
        // Resuming after the launch reports the email client as finished.
        controller.pause().resume();
        assertEngineGot("SendNativeMessage(EMAIL_CLIENT_FINISHED, true)");
        EngineRecord.calls.clear();
        // With activity checking on, no activity can handle the send, so the same flow reports
        // false and never true.
        shadowOf(activity.getApplication()).checkActivities(true);
        post("LAUNCH_EMAILCLIENT", "a@b.c", "Subj", "x");
        controller.pause().resume();
        assertEngineGot("SendNativeMessage(EMAIL_CLIENT_FINISHED, false)");
        assertFalse(EngineRecord.calls.contains("SendNativeMessage(EMAIL_CLIENT_FINISHED, true)"));
    }

    @Test
    public void messageBoxAnswersBreakOrSkip() {
        post("SHOW_MESSAGEBOX", "Title", "Text");
        assertEquals("Title", shadowOf(dialog()).getTitle().toString());
        assertEquals("Text", shadowOf(dialog()).getMessage().toString());
        click(BUTTON_POSITIVE);
        // The positive button answers 0 and the negative one 1.
        assertEngineGot("PostNativeResult(0)");
        post("SHOW_MESSAGEBOX", "Title", "Text");
        click(BUTTON_NEGATIVE);
        assertEngineGot("PostNativeResult(1)");
    }

    @Test
    public void keyboardCompletesOrCancels() {
        EditText e = keyboard("ok", false);
        assertEquals("hint", e.getHint().toString());
        click(BUTTON_POSITIVE);
        assertEngineGot("SendNativeMessage(KEYBOARD_COMPLETED, ok)");
        // The done action on the editor completes with the text just like the positive button, and
        // closes the dialog.
        keyboard("done", false).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEngineGot("SendNativeMessage(KEYBOARD_COMPLETED, done)");
        assertFalse(dialog().isShowing());
        keyboard("", false);
        click(BUTTON_NEGATIVE);
        assertEngineGot("SendNativeMessage(KEYBOARD_CANCELED)");
        // Cancels come from the negative button, from back before the IME and from pausing the
        // activity.
        keyboard("", false).onKeyPreIme(KEYCODE_BACK, new KeyEvent(ACTION_UP, KEYCODE_BACK));
        assertEngineGot("SendNativeMessage(KEYBOARD_CANCELED)");
        keyboard("", false);
        controller.pause();
        assertEngineGot("SendNativeMessage(KEYBOARD_CANCELED)");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void keyboardFilterRefusesCharsAndCutsLength() {
        EditText e = keyboard("", false);
        for (char c : "\\\"\u2022\u00A5\u00A3\u20ac\n\r".toCharArray()) {
            // Adding a refused character rejects the whole insertion, the leading "a" too, so the
            // text stays empty.
            e.getText().append("a" + c);
            assertEquals("char " + (int) c, "", e.getText().toString());
        }
        e.getText().append("12");
        assertEquals("12", e.getText().toString());
        // Appending "34567" to "12" is cut at 5 characters, leaving "12345".
        e.getText().append("34567");
        assertEquals("12345", e.getText().toString());
        // The numeric flag limits input to digits.
        assertTrue(keyboard("", true).getKeyListener() instanceof DigitsKeyListener);
    }
}
