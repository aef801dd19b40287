package com.zentenix.sdk.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zentenix.sdk.common.utils.LDNetUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A small network diagnosis of one domain ("host" or "host:port", port 80 by default): resolves
 * it, then times a TCP connect to its first address. execute() runs it on a worker thread; each
 * log line goes to OnNetDiagnoUpdated, the connect time to OnNetDealyUpdated, and the whole log to
 * OnNetDiagnoFinished, all on the main thread. Nothing is delivered after cancel().
 */
public class LDNetDiagnoService {

    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final Context context;
    private final String appName;
    private final String appVersion;
    private final String dormain;
    private final LDNetDiagnoListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StringBuilder log = new StringBuilder();
    private volatile boolean cancelled;
    private Thread worker;

    public LDNetDiagnoService(Context context, String theAppCode, String theAppName, String theAppVersion,
                              String theUID, String theDeviceID, String theDormain, String theCarrierName,
                              String theISOCountryCode, String theMobilCountryCode, String theMobilNetCode,
                              LDNetDiagnoListener theListener) {
        this.context = context;
        this.appName = theAppName;
        this.appVersion = theAppVersion;
        this.dormain = theDormain;
        this.listener = theListener;
    }

    public String get_dormain() {
        return dormain;
    }

    /**
     * No native trace here: the diagnosis is plain Java either way.
     */
    public void setIfUseJNICTrace(boolean use) {
    }

    public void execute() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose();
            }
        }, "ug-netdiagno");
        worker.setDaemon(true);
        worker.start();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return true;
    }

    private void diagnose() {
        String host = dormain;
        int port = 80;
        int colon = dormain.lastIndexOf(':');
        if (colon > 0 && dormain.substring(colon + 1).matches("\\d+")) {
            host = dormain.substring(0, colon);
            port = Integer.parseInt(dormain.substring(colon + 1));
        }

        update("Start diagnosis: " + appName + " " + appVersion + "\n");
        update("Domain: " + dormain + "\n");
        update("Network type: " + LDNetUtil.getNetWorkType(context) + "\n");

        InetAddress[] addresses = null;
        long start = System.currentTimeMillis();
        try {
            addresses = InetAddress.getAllByName(host);
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : addresses) {
                if (ips.length() > 0) {
                    ips.append(",");
                }
                ips.append(address.getHostAddress());
            }
            update("DNS resolve: " + host + " -> " + ips + " (" + (System.currentTimeMillis() - start) + "ms)\n");
        } catch (Exception e) {
            update("DNS resolve failed: " + host + " (" + e + ")\n");
        }

        if (addresses != null) {
            String target = addresses[0].getHostAddress() + ":" + port;
            start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(addresses[0], port), CONNECT_TIMEOUT_MS);
                final String delay = (System.currentTimeMillis() - start) + "ms";
                update("TCP connect " + target + ": " + delay + "\n");
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnNetDealyUpdated(delay);
                    }
                });
            } catch (Exception e) {
                update("TCP connect " + target + " failed: " + e + "\n");
            }
        }

        update("Diagnosis finished\n");
        final String whole = log.toString();
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnNetDiagnoFinished(whole);
            }
        });
    }

    private void update(final String line) {
        log.append(line);
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnNetDiagnoUpdated(line);
            }
        });
    }

    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }
}
