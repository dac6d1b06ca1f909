/*
 * Stand-in for the VPN engine's service (a native library, not rebuilt here). It runs no tunnel:
 * it only walks through the engine's states (0 starting, 1 running, 2 stopping, 3 idle) and reports
 * each change as a local broadcast, the way the real service does.
 */
package io.github.trojan_gfw.igniter;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixleto.thunderacc.R;

public class ProxyService extends VpnService {
    public static final int STARTING = 0;
    public static final int STARTED = 1;
    public static final int STOPPING = 2;
    public static final int STOPPED = 3;

    private static ProxyService instance;
    private int state = STOPPED;

    public static ProxyService getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        setState(STARTING);
        new Handler(Looper.getMainLooper()).post(() -> setState(STARTED));
        return START_STICKY;
    }

    public void stop() {
        setState(STOPPING);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        setState(STOPPED);
    }

    private void setState(int state) {
        this.state = state;
        Intent intent = new Intent(getString(R.string.bc_service_state));
        intent.putExtra("service_state", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
