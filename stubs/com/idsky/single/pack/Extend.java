/* Stand-in for the payment and login SDK (com.idsky.single.pack): only the members this project calls; see README. */
package com.idsky.single.pack;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Extra SDK functions. Only function 110 (product details) exists: it answers a JSON array with one
 * {productId, price, description} object per requested id, in request order, taken from the asset
 * products.json. It fails while the device is offline (the SDK asks its server), if any id is not
 * in the table, and for any other function.
 */
public final class Extend {

    public static final int FN_PRODUCT_INFO = 110;
    static final String PRODUCTS_ASSET = "products.json";

    private Extend() {
    }

    public static void callFunction(Activity activity, int fn, Object args, Whale.WhaleCallBack cb) {
        if (fn != FN_PRODUCT_INFO) {
            cb.onFailed(-1, "unknown function " + fn);
            return;
        }
        if (!(args instanceof List)) {
            cb.onFailed(-1, "function 110 needs a list of product ids");
            return;
        }
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            cb.onFailed(-3, "network error");
            return;
        }
        JSONObject table;
        try {
            table = readTable(activity);
        } catch (IOException | JSONException e) {
            cb.onFailed(-1, "cannot read product table: " + e);
            return;
        }
        JSONArray reply = new JSONArray();
        for (Object id : (List<?>) args) {
            JSONObject p = table.optJSONObject(String.valueOf(id));
            if (p == null) {
                cb.onFailed(-1, "unknown product " + id);
                return;
            }
            reply.put(p);
        }
        cb.onSucceeded(reply.toString());
    }

    /** Reads the asset (a JSON array of products) into a map from productId to product. */
    private static JSONObject readTable(Activity activity) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = activity.getAssets().open(PRODUCTS_ASSET)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        JSONArray all = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        JSONObject byId = new JSONObject();
        for (int i = 0; i < all.length(); i++) {
            JSONObject src = all.getJSONObject(i);
            JSONObject p = new JSONObject();
            p.put("productId", src.getString("productId"));
            p.put("price", src.getString("price"));
            p.put("description", src.getString("description"));
            byId.put(src.getString("productId"), p);
        }
        return byId;
    }
}
