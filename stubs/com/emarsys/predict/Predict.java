package com.emarsys.predict;

import android.util.Log;

import com.emarsys.predict.api.model.CartItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Emarsys SDK's Predict (not served). Tracked events are kept in memory and
 * written to the log; nothing leaves the process.
 */
public class Predict {
    private final List<String> events = new ArrayList<>();

    private synchronized void track(String event) {
        events.add(event);
        Log.d("Emarsys", event);
    }

    public void trackItemView(String itemId) {
        track("view " + itemId);
    }

    public void trackCategoryView(String categoryPath) {
        track("category " + categoryPath);
    }

    public void trackCart(List<? extends CartItem> items) {
        track("cart " + describe(items));
    }

    public void trackPurchase(String orderId, List<? extends CartItem> items) {
        track("purchase " + orderId + " " + describe(items));
    }

    public void trackSearchTerm(String searchTerm) {
        track("search " + searchTerm);
    }

    public void trackTag(String tag, Map<String, String> attributes) {
        track("tag " + tag + " " + attributes);
    }

    private static String describe(List<? extends CartItem> items) {
        StringBuilder sb = new StringBuilder();
        for (CartItem item : items) {
            sb.append(item.getItemId()).append('x').append(item.getQuantity()).append('@').append(item.getPrice()).append(' ');
        }
        return sb.toString().trim();
    }
}
