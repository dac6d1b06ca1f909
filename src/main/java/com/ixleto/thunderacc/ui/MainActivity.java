/*
 * Main screen of a VPN client. On creation it requires login data with a node list, copies bundled
 * raw files into app storage, selects the node saved in Preference (or the first node), and fills
 * the route row and the drawer's user panel. The connect button writes a JSON config for the
 * chosen node to config.json, obtains VpnService consent and starts ProxyService; pressing it
 * while a service instance exists stops the service instead. The button and status text follow
 * ProxyService state through a local broadcast receiver registered between onStart and onStop,
 * plus a state read in onResume. Choosing a route with a different address while connected stops
 * the service and reconnects after 2000 ms.
 */
package com.ixleto.thunderacc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.adapter.BaseListAdapter;
import com.ixleto.thunderacc.adapter.RoutesAdapter;
import com.ixleto.thunderacc.base.BaseAppCompatActivity;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.models.Announcement;
import com.ixleto.thunderacc.models.TrojanNode;
import com.ixleto.thunderacc.network.API;
import com.ixleto.thunderacc.network.response.TrojanLoginResponse;
import com.ixleto.thunderacc.utils.DateTimeUtils;
import com.ixleto.thunderacc.utils.DialogUtils;
import com.ixleto.thunderacc.utils.LanguageUtils;
import com.ixleto.thunderacc.utils.Logcat;
import com.ixleto.thunderacc.widgets.ConnectButton;
import com.ixleto.thunderacc.widgets.DividerItemDecoration;
import com.ixleto.thunderacc.widgets.StatusView;

import io.github.trojan_gfw.igniter.ProxyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Request code for the VpnService consent screen. myConnectButtonPressed also reuses it when
     * it calls onActivityResult directly because consent was already granted.
     */
    private static final int VPN_REQUEST_CODE = 0;
    /**
     * Created in onCreate only after the data check passes. It stays null when onCreate returns
     * early, which is why onStart checks for null.
     */
    private BroadcastReceiver serviceStateReceiver;
    private DrawerLayout mDrawerLayout;
    private ConnectButton mStartStopButton;
    private TextView mTextConnectionStatus;
    private TextView mTextEmail;
    private TextView mTextMembership;
    private TextView mTextValidDate;

    /**
     * Replaced in onCreate by the login response's list. The adapter is built on that same list
     * reference.
     */
    private ArrayList<TrojanNode> mNodesList = new ArrayList<>();
    private RoutesAdapter mRoutesAdapter;
    private RelativeLayout mLayoutRoutesList;
    private LinearLayout mLayoutRoute;
    private TextView mTextRoute;
    private TextView mTextStatus;
    /**
     * Node used to build the connection config. It is null only when the node list is empty or
     * onCreate returned early, and is otherwise the saved node, the first node or the last tapped
     * route.
     */
    private TrojanNode mCurrentNode;
    private View viewNewAnnouncement;
    private StatusView mStatusView;
    private LinearLayout mLayoutUnlockFullSpeedRoute;
    private ImageView mImageBadge;
    private ImageView mImageLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On this early return no views are looked up and no receiver is created. onStart and
        // onResume test for that before touching either.
        if(trojanDataHolder.getValue() == null || trojanDataHolder.getValue().getNodes() == null) {
            Logcat.e(TAG, "onCreate: trojanDataHolder getValue() == null");
            DialogUtils.showFinishDialog(this, R.string.warning, R.string.no_domain_available);
            return;
        }

        // Runs before anything reads the files. Existing copies are kept, so repeated onCreate
        // calls only copy what is missing.
        writeCertFile();

        serviceStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as STARTED, which updateViews treats as running.
                int state = intent.getIntExtra("service_state", ProxyService.STARTED);
                updateViews(state);
            }
        };

        TrojanLoginResponse trojanLoginResponse = trojanDataHolder.getValue();
        mNodesList = trojanLoginResponse.getNodes();
        mRoutesAdapter = new RoutesAdapter(this, mNodesList);
        // Matches each node's id against the saved node's id. For example, saved id "7" and list
        // ids 3, 7, 9 select index 1 and make that node current. When nothing matches, the first
        // node becomes current but the adapter gets no selection.
        if(mNodesList.size() > 0) {
            boolean isSelected = false;
            int index = 0;
            for(TrojanNode node : mNodesList) {
                if(Preference.getCurrentNode() != null && node.getId().equals(Preference.getCurrentNode().getId())) {
                    mRoutesAdapter.setSelected(index);
                    mCurrentNode = node;
                    isSelected = true;
                }
                index++;
            }
            if(!isSelected) mCurrentNode = mNodesList.get(0);
        }

        // Must run before setCurrentNodeLayout and drawLeftUserPanel, because both write to the
        // views it looks up.
        initView();
        if(mCurrentNode != null) setCurrentNodeLayout(mCurrentNode);
        drawLeftUserPanel(trojanLoginResponse);
    }

    /**
     * Looks up the views and routes clicks from the buttons and layouts to this activity's
     * onClick. It also attaches the routes adapter and its row-tap handler.
     */
    private void initView() {
        mDrawerLayout = findViewById(R.id.drawerLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        ImageButton buttonAnnouncement = findViewById(R.id.buttonAnnouncement);
        buttonAnnouncement.setOnClickListener(this);
        viewNewAnnouncement = findViewById(R.id.viewNewAnnouncement);

        mStartStopButton = findViewById(R.id.buttonConnect);
        // Stays DISCONNECTED until onResume reads the real service state.
        mStartStopButton.setStatus(ConnectButton.STATUS.DISCONNECTED);
        mStartStopButton.setOnClickListener(this);

        mTextConnectionStatus = findViewById(R.id.textConnectionStatus);
        mTextConnectionStatus.setText(R.string.disconnected);

        mLayoutUnlockFullSpeedRoute = findViewById(R.id.layoutUnlockFullSpeedRoute);
        TextView textUnlockFullSpeedRoute = findViewById(R.id.textUnlockFullSpeedRoute);
        textUnlockFullSpeedRoute.setOnClickListener(this);

        mTextEmail = findViewById(R.id.textEmail);
        mImageBadge = findViewById(R.id.imageBadge);
        mTextMembership = findViewById(R.id.textMembership);
        mTextValidDate = findViewById(R.id.textValidDate);

        // Navigation Menu
        findViewById(R.id.buttonWebsite).setOnClickListener(this);
        findViewById(R.id.buttonPurchase).setOnClickListener(this);
        findViewById(R.id.buttonContactUs).setOnClickListener(this);
        findViewById(R.id.buttonAbout).setOnClickListener(this);
        findViewById(R.id.buttonSetting).setOnClickListener(this);

        // Server Routes
        mLayoutRoute = findViewById(R.id.layoutRoute);
        // Set here for every user. drawLeftUserPanel removes it again for VIP levels other than
        // "4", "6" and "8".
        mLayoutRoute.setOnClickListener(this);
        mStatusView = findViewById(R.id.statusView);
        mTextRoute = findViewById(R.id.textRoute);
        mImageLock = findViewById(R.id.imageLock);
        mTextStatus = findViewById(R.id.textStatus);
        mLayoutRoutesList = findViewById(R.id.layoutRoutesList);
        // The overlay behind the list is clickable so that a tap outside a row hides it again (see
        // onClick).
        mLayoutRoutesList.setOnClickListener(this);

        RecyclerView recyclerViewRoutes = findViewById(R.id.recyclerViewRoutes);
        recyclerViewRoutes.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewRoutes.addItemDecoration(new DividerItemDecoration(this));
        recyclerViewRoutes.setAdapter(mRoutesAdapter);
        mRoutesAdapter.setOnItemClickedListener(new BaseListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                mRoutesAdapter.setSelected(position);
                mLayoutRoutesList.setVisibility(View.GONE);
                // A reconnect happens only when the service runs, a node was already chosen and the
                // new node has a different remote address. Otherwise picking another node just
                // updates the selection.
                if(mCurrentNode != null && !mRoutesAdapter.getData(position).getRemoteAddr().equals(mCurrentNode.getRemoteAddr())) {
                    ProxyService proxyService = ProxyService.getInstance();
                    if (proxyService != null) {
                        proxyService.stop();
                        mStartStopButton.setStatus(ConnectButton.STATUS.DISCONNECTING);
                        mTextConnectionStatus.setText(R.string.disconnecting);
                        // The service was asked to stop just above. After 2000 ms
                        // myConnectButtonPressed runs, and it starts a new connection if no
                        // service instance is left by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myConnectButtonPressed();
                            }
                        }, 2000);
                    }
                }
                // Assigned before the delayed reconnect fires, so that reconnect builds its config
                // from this newly tapped node.
                mCurrentNode = mRoutesAdapter.getData(position);
                Preference.setCurrentNode(mCurrentNode);
                setCurrentNodeLayout(mCurrentNode);
                Logcat.e(TAG, "OnItemClicked: mCurrentNode = (" + mCurrentNode.getId() + ")" + mCurrentNode.getRemoteAddr());
            }
        });

        // The two-argument Html.fromHtml exists only from API 24. Older devices use the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textUnlockFullSpeedRoute.setText(Html.fromHtml(getString(R.string.press_here), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textUnlockFullSpeedRoute.setText(Html.fromHtml(getString(R.string.press_here)));
        }
    }

    /**
     * Fills the drawer header from the login response and locks or unlocks the route row according
     * to the VIP level. It does nothing when the response or its name is null.
     */
    private void drawLeftUserPanel(TrojanLoginResponse trojanLoginResponse) {
        if(trojanLoginResponse == null || trojanLoginResponse.getName() == null) {
            Logcat.e(TAG, "drawLeftUserPanel: trojanLoginResponse == null");
            return;
        }

        // Email
        if(Integer.parseInt(trojanLoginResponse.getVipLevel()) < 4) {
            mTextEmail.setText("Guest");
        } else {
            mTextEmail.setText(trojanLoginResponse.getName());
        }

        // ValidDate
        if(trojanLoginResponse.getPeriod() != null) {
            mTextValidDate.setText(DateTimeUtils.getLocalDate(trojanLoginResponse.getPeriod()));
        } else {
            mTextValidDate.setText("");
        }

        // Membership
        if(LanguageUtils.isChinese()) {
            mTextMembership.setText(trojanLoginResponse.getVip());
        } else {
            mTextMembership.setText(trojanLoginResponse.getVipEn());
        }

        Logcat.d(TAG, "drawLeftUserPanel: trojanLoginResponse.getVipLevel() = " + trojanLoginResponse.getVipLevel());

        // Matches exact strings, so only "8", "6" and "4" unlock the route row. A level of "5" or
        // "10" passes the check above and shows the name, but it still falls to default and gets
        // the lock.
        switch (trojanLoginResponse.getVipLevel()) {
            case "8":
                // Platinum
                mImageBadge.setImageResource(R.drawable.ic_badge_platinum);
                mImageLock.setImageResource(R.drawable.ic_arrow_down);
                // 去掉新增解锁全速线路蓝色按钮
                mLayoutUnlockFullSpeedRoute.setVisibility(View.INVISIBLE);
                // Server Routes 可以点击
                mLayoutRoute.setClickable(true);
                mLayoutRoute.setOnClickListener(this);
                break;
            case "6":
                // Gold
                mImageBadge.setImageResource(R.drawable.ic_badge_gold);
                mImageLock.setImageResource(R.drawable.ic_arrow_down);
                // 去掉新增解锁全速线路蓝色按钮
                mLayoutUnlockFullSpeedRoute.setVisibility(View.INVISIBLE);
                // Server Routes 可以点击
                mLayoutRoute.setClickable(true);
                mLayoutRoute.setOnClickListener(this);
                break;
            case "4":
                // Silver
                mImageBadge.setImageResource(R.drawable.ic_badge_silver);
                mImageLock.setImageResource(R.drawable.ic_arrow_down);
                // 去掉新增解锁全速线路蓝色按钮
                mLayoutUnlockFullSpeedRoute.setVisibility(View.INVISIBLE);
                // Server Routes 可以点击
                mLayoutRoute.setClickable(true);
                mLayoutRoute.setOnClickListener(this);
                break;
            // Locked state: grey route text, lock icon and the unlock prompt. The route row's
            // listener is removed, so the route list cannot be opened.
            default:
                mImageBadge.setImageResource(R.drawable.account);
                mTextRoute.setTextColor(Color.LTGRAY);
                mImageLock.setImageResource(R.drawable.ic_lock);
                mLayoutUnlockFullSpeedRoute.setVisibility(View.VISIBLE);
                mLayoutRoute.setClickable(false);
                mLayoutRoute.setOnClickListener(null);
                break;
        }
    }

    /**
     * The status view always receives the English status string, whatever the UI language. Only
     * the two text views switch between the CN and EN fields.
     */
    private void setCurrentNodeLayout(TrojanNode node) {
        mStatusView.setStatus(node.getStatusEn());

        if(LanguageUtils.isChinese()) {
            mTextRoute.setText(node.getServerNameCN());
            mTextStatus.setText(node.getStatusCN());
        } else {
            mTextRoute.setText(node.getServerNameEN());
            mTextStatus.setText(node.getStatusEn());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VPN_REQUEST_CODE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ProxyService.class);
            // Forwards the global China route preference to ProxyService as the enable_clash
            // extra.
            intent.putExtra("enable_clash", Preference.getGlobalChinaRoute());
            startService(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonWebsite:
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens the domain stored in Preference with whichever app handles ACTION_VIEW for
                // that URI.
                i.setData(Uri.parse(Preference.getDomain()));
                startActivity(i);
                break;
            case R.id.buttonPurchase:
            case R.id.textUnlockFullSpeedRoute:
                ProductListActivity.start(this);
                break;
            case R.id.buttonContactUs:
                ContactActivity.start(this);
                break;
            case R.id.buttonAbout:
                AboutActivity.start(this);
                break;
            case R.id.buttonSetting:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.buttonConnect:
                myConnectButtonPressed();
                break;
            case R.id.buttonAnnouncement:
                MessagesActivity.start(this);
                break;
            // Tapping the overlay background closes the route list.
            case R.id.layoutRoutesList:
                if(mLayoutRoutesList.getVisibility() == View.VISIBLE) {
                    mLayoutRoutesList.setVisibility(View.GONE);
                }
                Logcat.e(TAG, "onClick: R.id.layoutRoutesList");
                break;
            case R.id.layoutRoute:
                mLayoutRoutesList.setVisibility(View.VISIBLE);
                Logcat.d(TAG, "onClick: R.id.layoutRoute");
                Logcat.d(TAG, "onClick: R.id.layoutRoute mNodesList.size() = " + mNodesList.size());
                break;
        }
    }

    /**
     * Toggles the connection, using ProxyService.getInstance() as the sign of whether the service
     * runs. With no instance it writes the config for mCurrentNode and asks for VPN consent, which
     * leads on to onActivityResult. With an instance it only requests a stop.
     */
    private void myConnectButtonPressed() {
        ProxyService proxyService = ProxyService.getInstance();
        if (proxyService == null) {
            if(mCurrentNode == null) {
                DialogUtils.showDialog(this, R.string.warning, R.string.profile_empty);
                Logcat.w("connectButtonPressed", "mCurrentNode == null");
                return;
            }
            mStartStopButton.setStatus(ConnectButton.STATUS.CONNECTING);
            mTextConnectionStatus.setText(R.string.connecting);
            // Saving the node makes the next onCreate select it again.
            Preference.setCurrentNode(mCurrentNode);
            Logcat.w("connectButtonPressed", "mCurrentNode = " + mCurrentNode.toJson());
            // IPv6 is enabled only when the field is exactly "1". Any other value, including null,
            // disables it.
            boolean enableIpv6 = "1".equals(mCurrentNode.getIpv6());
            // The port string is parsed here, so a non-numeric port throws before any file is
            // written.
            String configString = getConfig(mCurrentNode.getRemoteAddr(), Integer.parseInt(mCurrentNode.getRemotePort()),
                    mCurrentNode.getPassword(), enableIpv6, true);
            // Overwritten on each connect. Opening the stream truncates the file, so a null config
            // leaves it empty, and write errors are only printed before the flow continues.
            File configFile = new File(this.getFilesDir(), "config.json");
            try (FileOutputStream fileOutputStream = new FileOutputStream(configFile)) {
                if (configString != null) {
                    fileOutputStream.write(configString.getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // prepare returns an intent when the user still has to approve the VPN, and null when
            // consent already exists. In the null case the result handler is called directly, so
            // both paths start the service in one place.
            Intent intent = VpnService.prepare(this.getApplicationContext());
            if (intent != null) {
                startActivityForResult(intent, VPN_REQUEST_CODE);
            } else {
                onActivityResult(VPN_REQUEST_CODE, RESULT_OK, null);
            }
        } else {
            // The DISCONNECTED state arrives later, through the broadcast receiver or onResume.
            proxyService.stop();
            mStartStopButton.setStatus(ConnectButton.STATUS.DISCONNECTING);
            mTextConnectionStatus.setText(R.string.disconnecting);
        }
    }

    /**
     * With overwrite false, a file already on disk is kept, even if the raw resource has changed.
     */
    private void writeCertFile() {
        copyRawToDir(R.raw.cacert, getCacheDir(), "cacert.pem", false);
        copyRawToDir(R.raw.country, getFilesDir(), "Country.mmdb", false);
        copyRawToDir(R.raw.clash, getFilesDir(), "config.yaml", false);
    }

    @Nullable
    private String getConfig(String remoteAddr, int remotePort, String password, boolean enableIpv6, boolean verify) {
        String config = null;
        try {
            config = new JSONObject()
                    .put("local_addr", "127.0.0.1")
                    .put("local_port", 1081)
                    .put("remote_addr", remoteAddr)
                    .put("remote_port", remotePort)
                    .put("password", new JSONArray().put(password))
                    .put("log_level", 2)
                    .put("ssl", new JSONObject()
                            .put("verify", verify)
                            .put("cert", this.getCacheDir() + "/cacert.pem")
                            .put("cipher", "ECDHE-ECDSA-AES128-GCM-SHA256:ECDHE-RSA-AES128-GCM-SHA256:ECDHE-ECDSA-AES256-GCM-SHA384:ECDHE-RSA-AES256-GCM-SHA384:ECDHE-ECDSA-CHACHA20-POLY1305:ECDHE-RSA-CHACHA20-POLY1305:ECDHE-RSA-AES128-SHA:ECDHE-RSA-AES256-SHA:RSA-AES128-GCM-SHA256:RSA-AES256-GCM-SHA384:RSA-AES128-SHA:RSA-AES256-SHA:RSA-3DES-EDE-SHA")
                            .put("alpn", new JSONArray().put("h2").put("http/1.1")))
                    .put("enable_ipv6", enableIpv6)
                    .toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * The flags clear any existing task, so this activity becomes the only one in a new task, for
     * example after login.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // 0 = starting, 1 = running, 2 = stopping, anything else = idle
    private void updateViews(int state) {
        // Both transitional states disable the button, so taps are ignored until the service
        // reports running or idle.
        switch (state) {
            case ProxyService.STARTING:
                mStartStopButton.setStatus(ConnectButton.STATUS.CONNECTING);
                mStartStopButton.setEnabled(false);
                mTextConnectionStatus.setText(R.string.connecting);
                break;
            case ProxyService.STARTED:
                mStartStopButton.setStatus(ConnectButton.STATUS.CONNECTED);
                mStartStopButton.setEnabled(true);
                mTextConnectionStatus.setText(R.string.connected);
                break;
            case ProxyService.STOPPING:
                mStartStopButton.setStatus(ConnectButton.STATUS.DISCONNECTING);
                mStartStopButton.setEnabled(false);
                mTextConnectionStatus.setText(R.string.disconnecting);
                break;
            default:
                mStartStopButton.setStatus(ConnectButton.STATUS.DISCONNECTED);
                mStartStopButton.setEnabled(true);
                mTextConnectionStatus.setText(R.string.disconnected);
                break;
        }
    }

    /**
     * Copies a raw resource in 1024-byte chunks until read returns 0 or -1. Errors are only
     * printed, so a failed copy can leave a partial file, and later calls with overwrite false
     * will skip it.
     */
    private void copyRawToDir(int rawId, File dir, String fileName, boolean overwrite) {
        File file = new File(dir, fileName);
        if (!overwrite && file.exists()) {
            return;
        }
        try (InputStream inputStream = getResources().openRawResource(rawId);
             FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, byteCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First shows the cached unread flag, then fetches the list and compares the newest ids. For
     * example, stored first id "12" and fetched "13" gives hasNew true, while an identical id or
     * an empty fetched list gives false.
     */
    private void loadAnnouncements() {
        if(Preference.isHasUnreadAnnouncements()) {
            viewNewAnnouncement.setVisibility(View.VISIBLE);
        } else {
            viewNewAnnouncement.setVisibility(View.GONE);
        }
        API.announcements(announcementList -> {
            ArrayList<Announcement> oldList = Preference.getAnnouncementList();
            // hasNew is recomputed on every fetch. A dot set by an earlier fetch disappears once
            // the stored list's first id matches the newest one.
            boolean hasNew = announcementList.size() > 0
                    && (oldList.size() < 1
                    || !announcementList.get(0).getId().equals(oldList.get(0).getId()));

            viewNewAnnouncement.setVisibility(hasNew ? View.VISIBLE : View.GONE);
            Preference.setHasUnreadAnnouncements(hasNew);
            // The stored list becomes the baseline for the next comparison.
            Preference.setAnnouncementList(announcementList);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a node list onCreate looked up no views.
        if (mStartStopButton == null) return;
        loadAnnouncements();
        // Broadcasts are not received while the activity is stopped, because onStop unregisters
        // the receiver. Reading the state here catches any changes made in the meantime.
        ProxyService service = ProxyService.getInstance();
        if (service == null) {
            updateViews(ProxyService.STOPPED);
        } else {
            updateViews(service.getState());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null when onCreate returned early, in which case nothing is registered.
        if (serviceStateReceiver == null) return;
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceStateReceiver,
                new IntentFilter(getString(R.string.bc_service_state)));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceStateReceiver);
    }

    @Override
    public void onBackPressed() {
        // Close the drawer if it is open
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // The task goes to the background instead of this activity finishing, so the screen
            // and its state remain.
            moveTaskToBack(true);
        }
    }
}
