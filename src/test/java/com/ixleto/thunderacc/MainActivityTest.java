/*
 * Tests MainActivity: its user panel and route picker for a set user, a guest and members bought
 * through member(). Connecting writes config.json, starts ProxyService through hostStartsService,
 * and the labels follow the service state, including the reconnect when another route is picked.
 * It also covers the finish dialog when no node exists, the unread dot of the announcements and
 * the drawer's buttons. Some tests store the user with loggedIn(MEMBER) and build MainActivity
 * alone. Others run the full start() against AccountServer, whose answers decide the nodes,
 * products and announcements the asserts expect.
 */
package com.ixleto.thunderacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.ui.AboutActivity;
import com.ixleto.thunderacc.ui.ContactActivity;
import com.ixleto.thunderacc.ui.MainActivity;
import com.ixleto.thunderacc.ui.MessagesActivity;
import com.ixleto.thunderacc.ui.ProductListActivity;
import com.ixleto.thunderacc.ui.SettingsActivity;

import io.github.trojan_gfw.igniter.ProxyService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class MainActivityTest extends AppTestCase {
    /**
     * Read by Gson in loggedIn; two nodes: Tokyo first, with ipv6 '1', and Singapore, with ipv6
     * '0'. The panel shows the _en fields, so vip_en gives "Gold" and server_name_en gives
     * "Tokyo".
     */
    private static final String MEMBER = "{'result':'success','name':'ann@example.com','vip':'黄金会员',"
            + "'vip_en':'Gold','vip_level':'6','period':'2027-03-01','ips':["
            + "{'id':'3','remote_addr':'tokyo.nodes.example','remote_port':'8443','password':'p3','ipv6':'1',"
            + "'status_en':'Fast','status_cn':'流畅','server_name_en':'Tokyo','server_name_cn':'东京'},"
            + "{'id':'4','remote_addr':'singapore.nodes.example','remote_port':'8443','password':'p4','ipv6':'0',"
            + "'status_en':'Full','status_cn':'满载','server_name_en':'Singapore','server_name_cn':'新加坡'}]}";

    @Test
    public void showsFirstNodeAndUserPanel() {
        loggedIn(MEMBER);
        // Built directly, without SplashActivity; the user is only the one loggedIn stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no node picked, the first entry of ips is the route shown.
        assertEquals("Tokyo", text(main, R.id.textRoute));
        assertEquals("ann@example.com", text(main, R.id.textEmail));
        assertEquals("Gold", text(main, R.id.textMembership));
        // The dashes of period become slashes on screen.
        assertEquals("2027/03/01", text(main, R.id.textValidDate));
    }

    @Test
    public void guestPanelIsLockedAndUnlockOpensTheShop() {
        // Without login info, start() runs as the guest of this test's new device id.
        MainActivity main = start();

        assertEquals("Guest", text(main, R.id.textEmail));
        assertEquals("Free", text(main, R.id.textMembership));
        // getCreatedFromResId tells which resource the drawable came from, here the lock icon
        // shown to guests.
        assertEquals(R.drawable.ic_lock, shadowOf(((android.widget.ImageView) main.findViewById(R.id.imageLock))
                .getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.layoutRoute).performClick();
        // For a guest, the route row does not open the list; it stays GONE after the click.
        assertEquals(View.GONE, main.findViewById(R.id.layoutRoutesList).getVisibility());

        main.findViewById(R.id.textUnlockFullSpeedRoute).performClick();
        next(main, ProductListActivity.class);
    }

    @Test
    public void memberPanelShowsNameLevelAndDate() {
        // silver-month costs 4.99 and makes the account Silver for thirty days.
        member("silver@example.com", "silver-month", "4.99");
        MainActivity main = start();

        assertEquals("silver@example.com", text(main, R.id.textEmail));
        assertEquals("Silver", text(main, R.id.textMembership));
        // LocalDate.toString gives year-month-day with dashes; replacing them with slashes gives
        // the panel's form for the date thirty days from today.
        assertEquals(java.time.LocalDate.now().plusDays(30).toString().replace('-', '/'), text(main, R.id.textValidDate));
        assertEquals(R.drawable.ic_badge_silver, shadowOf(((android.widget.ImageView) main.findViewById(R.id.imageBadge))
                .getDrawable()).getCreatedFromResId());
        // INVISIBLE rather than GONE, so the row still keeps its space in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layoutUnlockFullSpeedRoute).getVisibility());
    }

    @Test
    public void pickedRouteIsStoredShownAndHighlightedOnTheNextLaunch() {
        member("routes@example.com", "gold-quarter", "12.99");
        MainActivity main = start();
        main.findViewById(R.id.layoutRoute).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutRoutesList).getVisibility());

        // In this member's list, position 2 is the Tokyo node, whose id is "3".
        row(main.findViewById(R.id.recyclerViewRoutes), 2).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutRoutesList).getVisibility());
        assertEquals("Tokyo", text(main, R.id.textRoute));
        // The pick is stored in Preference, which the next start reads.
        assertEquals("3", Preference.getCurrentNode().getId());

        // A second start in the same test keeps Preference, which startApp resets only between
        // tests.
        MainActivity again = start();
        assertEquals("Tokyo", text(again, R.id.textRoute));
        RecyclerView routes = again.findViewById(R.id.recyclerViewRoutes);
        // The picked row gets the translucent #20000000 background, while row 0, which is not
        // picked, stays transparent.
        assertEquals(Color.parseColor("#20000000"), ((ColorDrawable) row(routes, 2).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row(routes, 0).getBackground()).getColor());
    }

    private JSONObject config(MainActivity main) throws Exception {
        // Reads the config.json that connecting writes into the app's files directory.
        return new JSONObject(new String(Files.readAllBytes(new File(main.getFilesDir(), "config.json").toPath())));
    }

    @Test
    public void connectWritesTheConfigStartsTheServiceAndFollowsItsState() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.buttonConnect).performClick();
        // The label turns to connecting at once, before any service runs.
        assertEquals(app.getString(R.string.connecting), text(main, R.id.buttonConnect));

        JSONObject config = config(main);
        // The guest's free node; the port is an int, the password sits in a JSON array, and
        // enable_ipv6 is false.
        assertEquals("free1.nodes.example", config.getString("remote_addr"));
        assertEquals(443, config.getInt("remote_port"));
        assertEquals("free-one", config.getJSONArray("password").getString(0));
        assertFalse(config.getBoolean("enable_ipv6"));

        ServiceController<ProxyService> service = hostStartsService(main);
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(serviceIntent.getBooleanExtra("enable_clash", true));
        assertEquals(app.getString(R.string.connected), text(main, R.id.buttonConnect));
        assertEquals(app.getString(R.string.connected), text(main, R.id.textConnectionStatus));

        // A second click while connected disconnects: the status turns to disconnecting and the
        // service stops itself.
        main.findViewById(R.id.buttonConnect).performClick();
        assertEquals(app.getString(R.string.disconnecting), text(main, R.id.textConnectionStatus));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The host destroys a service that stopped itself; the idle lets the screen see its end
        // and show disconnected.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.connect), text(main, R.id.buttonConnect));
        assertEquals(app.getString(R.string.disconnected), text(main, R.id.textConnectionStatus));
    }

    @Test
    public void pickingAnotherAddressWhileConnectedReconnectsToIt() throws Exception {
        // platinum-year gives this member the route list in which position 3 is Singapore.
        member("reconnect@example.com", "platinum-year", "39.99");
        MainActivity main = start();
        main.findViewById(R.id.buttonConnect).performClick();
        ServiceController<ProxyService> service = hostStartsService(main);

        main.findViewById(R.id.layoutRoute).performClick();
        row(main.findViewById(R.id.recyclerViewRoutes), 3).performClick();
        // Picking another node while connected first disconnects.
        assertEquals(app.getString(R.string.disconnecting), text(main, R.id.textConnectionStatus));
        service.destroy();
        // Moving the main looper's clock two seconds lets the tasks delayed after the service's
        // end run, among them the new connect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // config.json is written again for the picked node before the host starts the service
        // anew.
        assertEquals("singapore.nodes.example", config(main).getString("remote_addr"));
        hostStartsService(main);
        assertEquals(app.getString(R.string.connected), text(main, R.id.textConnectionStatus));
    }

    @Test
    public void withoutNodesTheFinishDialogClosesTheScreen() {
        // With no login and no start, there is no node; the screen shows the no_domain_available
        // dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(app.getString(R.string.no_domain_available), dialogMessage());
        // Back is pressed while the dialog shows, and OK then closes the screen.
        controller.get().onBackPressed();
        clickDialogOk();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void unreadDotGoesOnceTheAnnouncementsWereOpened() {
        MainActivity main = start();
        // Kept now, because next() below overwrites shown with the messages screen.
        ActivityController<?> mainController = shown;
        View dot = main.findViewById(R.id.viewNewAnnouncement);
        // The dot is checked once the two announcements from AccountServer are stored.
        waitUntil(() -> Preference.getAnnouncementList().size() == 2);
        assertEquals(View.VISIBLE, dot.getVisibility());

        main.findViewById(R.id.buttonAnnouncement).performClick();
        MessagesActivity messages = next(main, MessagesActivity.class);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // Row 0 holds the first announcement title the server sent.
        assertEquals("New Tokyo route", ((TextView) row(list, 0).findViewById(R.id.textMessageTitle)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());

        // Pausing and resuming main, as when the user comes back from the list, makes it look at
        // the unread state again.
        mainController.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
    }

    /**
     * Draws frames for a second, so that the drawer's slide runs to its end.
     */
    private static void frames(View root) {
        // 60 draws, each followed by 16 ms of looper time, cover about a second; the drawer's
        // slide advances only while the view is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void drawerOpensClosesAndLeadsToEachScreen() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        View navigation = null;
        // The navigation button is the Toolbar's ImageButton child; if there are several, the last
        // one found is used.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                navigation = toolbar.getChildAt(i);
            }
        }
        navigation.performClick();
        frames(main.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        navigation.performClick();
        frames(main.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The website button opens server_domain with ACTION_VIEW.
        main.findViewById(R.id.buttonWebsite).performClick();
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(Uri.parse(app.getString(R.string.server_domain)), website.getData());
        main.findViewById(R.id.buttonPurchase).performClick();
        // Each next() removes its intent, so the following button's start is the next one in the
        // queue.
        next(main, ProductListActivity.class);
        main.findViewById(R.id.buttonContactUs).performClick();
        next(main, ContactActivity.class);
        main.findViewById(R.id.buttonAbout).performClick();
        next(main, AboutActivity.class);
        main.findViewById(R.id.buttonSetting).performClick();
        next(main, SettingsActivity.class);

        drawer.openDrawer(GravityCompat.START);
        frames(main.getWindow().getDecorView());
        // With the drawer open, back closes the drawer instead of finishing the screen.
        main.onBackPressed();
        frames(main.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }
}
