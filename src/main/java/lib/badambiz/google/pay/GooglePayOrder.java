/*
 * Holds one purchase request (subscription flag, product id and caller order id) and converts it
 * to and from JSON, storing the product id under the key "googleProductId".
 */
package lib.badambiz.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayOrder {
    public boolean isSubscribe;
    public String productId;
    public String orderId;

    /**
     * A missing googleProductId or orderId throws a RuntimeException wrapping the JSON error; a
     * missing isSubscribe defaults to false.
     */
    static GooglePayOrder fromJSONString(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            return new GooglePayOrder(
                    json.optBoolean("isSubscribe"),
                    json.getString("googleProductId"),
                    json.getString("orderId")
            );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    GooglePayOrder(boolean isSubscribe, String productId, String orderId) {
        this.isSubscribe = isSubscribe;
        this.productId = productId;
        this.orderId = orderId;
    }

    /**
     * Writes the same three keys that fromJSONString reads, so the two methods round-trip.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("isSubscribe", isSubscribe);
            json.put("googleProductId", productId);
            json.put("orderId", orderId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    public String toJSONString() {
        return toJSONObject().toString();
    }
}
