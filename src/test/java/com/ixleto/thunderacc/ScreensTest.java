/*
 * Tests ContactActivity, AboutActivity and SettingsActivity, each reached from MainActivity after
 * start(). The contact test checks that empty fields are flagged and that the ticket AccountServer
 * records matches the form. The settings test checks that the global China route switch, stored in
 * Preference, decides the enable_clash extra of the next ProxyService start, read through
 * connect().
 */
package com.ixleto.thunderacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.ui.AboutActivity;
import com.ixleto.thunderacc.ui.ContactActivity;
import com.ixleto.thunderacc.ui.MainActivity;
import com.ixleto.thunderacc.ui.SettingsActivity;

import io.github.trojan_gfw.igniter.ProxyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;


public class ScreensTest extends AppTestCase {

    @Test
    public void contactSendsTheTicketShowsTheAnswerAndCloses() {
        MainActivity main = start();
        main.findViewById(R.id.buttonContactUs).performClick();
        ContactActivity contact = next(main, ContactActivity.class);
        EditText subject = contact.findViewById(R.id.inputSubject);
        EditText message = contact.findViewById(R.id.inputMessage);
        // Counted before sending, so the new ticket is found by index and the count shows nothing
        // was sent while the form was invalid.
        int tickets = server.tickets().size();

        message.setText("It drops at night.");
        contact.findViewById(R.id.buttonSend).performClick();
        // An empty subject gets the field_required error, even with a message filled in.
        assertEquals(contact.getString(R.string.field_required), subject.getError().toString());
        subject.setText("Slow route");
        message.setText("");
        contact.findViewById(R.id.buttonSend).performClick();
        assertEquals(contact.getString(R.string.field_required), message.getError().toString());
        // Neither invalid try reached the server.
        assertEquals(tickets, server.tickets().size());

        message.setText("It drops at night.");
        contact.findViewById(R.id.buttonSend).performClick();
        // The screen closes itself once the server answered.
        waitUntil(contact::isFinishing);
        JsonObject ticket = server.tickets().get(tickets);
        assertEquals(Preference.getUser().getName(), ticket.get("username").getAsString());
        assertEquals("Slow route", ticket.get("subject").getAsString());
        assertEquals("It drops at night.", ticket.get("message").getAsString());
        // The number is the new ticket count: with no earlier tickets, tickets is 0, and the toast
        // reads "Ticket #1 was received."
        assertEquals("Ticket #" + (tickets + 1) + " was received.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Built alone, without start(); the version and the app_name text are read from its
        // window.
        assertEquals("Version 3.2.1", text(about, R.id.textVersion));
        ArrayList<View> names = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(names, about.getString(R.string.app_name),
                View.FIND_VIEWS_WITH_TEXT);
        assertFalse(names.isEmpty());
    }

    /**
     * Connects, as the user and the host do, and returns enable_clash of the service it started; then
     * disconnects.
     */
    private boolean connect(MainActivity main) {
        main.findViewById(R.id.buttonConnect).performClick();
        ServiceController<ProxyService> service = hostStartsService(main);
        main.findViewById(R.id.buttonConnect).performClick();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The default is false, so this returns true only if the extra is present and true.
        return serviceIntent.getBooleanExtra("enable_clash", false);
    }

    @Test
    public void settingsSwitchDecidesEnableClashOfTheNextConnect() {
        MainActivity main = start();
        main.findViewById(R.id.buttonSetting).performClick();
        SettingsActivity settings = next(main, SettingsActivity.class);
        SwitchCompat route = settings.findViewById(R.id.switchGlobalChinaRoute);
        assertFalse(route.isChecked());
        // The click toggles the switch, and the screen stores the new state in Preference at once.
        route.performClick();
        assertTrue(Preference.getGlobalChinaRoute());
        assertTrue(connect(main));

        main.findViewById(R.id.buttonSetting).performClick();
        // A newly opened settings screen shows the stored state.
        route = next(main, SettingsActivity.class).findViewById(R.id.switchGlobalChinaRoute);
        assertTrue(route.isChecked());
        // Turning the switch off again must give false on the next connect.
        route.performClick();
        assertFalse(connect(main));
    }
}
