/*
 * Tests of the invite screen against the local app server. A friend's code is fetched by asking
 * the server directly for another device's user. Once that code is entered in the payment screen's
 * code dialog, the invite screen must show it on its enter-code button. Switching the stored
 * device id to the other device must then list the first user's code among that device's invited
 * friends. Further tests cover an empty list, no connection, a non-JSON reply, and the copy, share
 * and how-invites-work actions.
 */
package com.security.supervpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.security.supervpn.payment.HowInvitesWork;
import com.security.supervpn.payment.InviteFriendActivity;

import appserver.AppServer;
import de.blinkt.openvpn.core.VPNApplication;
import host.AppHost;

import java.net.URL;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends AppTestBase {

    /** The invite code of another device's user, as the app server gives it. */
    static String otherUsersCode(String device) throws Exception {
        // Encodes device=<id> as URL-safe Base64 and sends it as the data parameter; the scode
        // field of the JSON reply is that user's invite code.
        String data = Base64.getUrlEncoder().encodeToString(("device=" + device).getBytes("UTF-8"));
        try (Scanner reply = new Scanner(new URL("http://localhost:8090/user?data=" + data).openStream())) {
            // The \A delimiter makes next() return the whole reply body.
            return new Gson().fromJson(reply.useDelimiter("\\A").next(), JsonObject.class).get("scode").getAsString();
        }
    }

    static Activity invite() {
        return AppHost.start(new Intent(VPNApplication.getInstance(), InviteFriendActivity.class));
    }

    @Test
    public void aFriendWhoEnteredTheCodeIsListedAndTheEnteredCodeShowsOnTheButton() throws Exception {
        String friendCode = otherUsersCode("other-device");
        main();
        PaymentTest.codeDialog(friendCode);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(text(invite(), R.id.invite_friend_enter_code).contains(friendCode));

        String myCode = user().getUserDetail().getScode();
        // Storing the other device's id makes the next invite screen load as that user, whose
        // invited list must now hold this user's code.
        VPNApplication.getInstance().getPreferences().edit().putString("device_id", "other-device").apply();
        Activity othersScreen = invite();
        assertTrue(AppHost.visibleTexts(othersScreen).contains(myCode));
        assertFalse(shown(othersScreen, R.id.invite_friend_list_invited_null));
    }

    @Test
    public void noFriendsShowsTheEmptyTextAStoppedServerNoConnectionAndABodyThatIsNotJsonTheEmptyView() throws Exception {
        main();
        Activity invite = invite();
        assertTrue(shown(invite, R.id.invite_friend_list_invited_null));
        assertFalse(shown(invite, R.id.invite_friend_list_invited));
        // With the server stopped, the empty view must show the no-connection text. An HTML reply
        // from the replacement server must then still leave the empty view shown.
        AppServer.stop();
        invite = invite();
        assertEquals(invite.getString(R.string.network_no_connection), text(invite, R.id.invite_friend_list_invited_null));
        serveInstead("<html></html>", new CountDownLatch(0));
        assertTrue(shown(invite(), R.id.invite_friend_list_invited_null));
    }

    @Test
    public void theCodeCopiesSendCodeSharesItAndHowInvitesWorkOpens() {
        main();
        Activity invite = invite();
        String code = user().getUserDetail().getScode();
        click(invite, R.id.invite_friend_code_layout);
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the code must copy it to the clipboard and confirm with a toast.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(invite.getString(R.string.invite_friend_code_copy), ShadowToast.getTextOfLatestToast());

        click(invite, R.id.invite_friend_send_code);
        // Sharing must send an ACTION_SEND intent whose text holds both the code and the app's
        // store link.
        Intent send = AppHost.external.get(0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.security.supervpn"));
        assertTrue(click(invite, R.id.invite_friend_how_invites_work) instanceof HowInvitesWork);
    }
}
