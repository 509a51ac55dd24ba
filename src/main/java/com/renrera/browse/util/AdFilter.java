/*
 * Decides whether a URL points at a listed ad host. loadHostsAsync reads the list once on a
 * background thread and publishes it in a single step. isAdUrl then walks from the full host up
 * through its parent domains. Until that load finishes, the set is empty, so every URL counts as
 * not an ad.
 */
package com.renrera.browse.util;

import android.net.Uri;

import com.cn.baselib.utils.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Matches request URLs against the ad host list shipped in assets/ad_hosts.txt, one host a line.
 */
public class AdFilter {
    /**
     * Replaced as a whole rather than changed in place; volatile makes the new set visible to
     * threads that call isAdUrl.
     */
    private static volatile Set<String> hosts = Collections.emptySet();

    public static void loadHostsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built in a local set and published only at the end, so readers never see a
                // half-filled list.
                Set<String> loaded = new HashSet<>();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            AppContextHolder.getContext().getAssets().open("ad_hosts.txt"), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            // Trimmed and lowercased so that entries match the lowercased hosts in
                            // isAdUrl.
                            loaded.add(line.trim().toLowerCase());
                        }
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs after an IOException as well, so the set then keeps whatever lines were
                // read before the failure.
                hosts = loaded;
            }
        }).start();
    }

    /**
     * True when the URL's host, or a parent domain of it, is listed.
     */
    public static boolean isAdUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        // For "x.pos.baidu.com" this tries x.pos.baidu.com, then pos.baidu.com. Only whole labels
        // are cut, so "notdoubleclick.net" never matches "doubleclick.net".
        while (!hosts.contains(host)) {
            int dot = host.indexOf('.');
            // Reached after the last label, such as "com", has also been tried and isn't listed.
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
        return true;
    }
}
