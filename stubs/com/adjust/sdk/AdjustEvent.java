// Stand-in for the Adjust SDK (ad attribution service, not reachable here): one event with its token, revenue,
// order id and callback parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AdjustEvent {
    final String eventToken;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    Double revenue;
    String currency;
    String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** "event_token=T [revenue=R currency=C] [order_id=O] callback_params={k=v, ...}", as it would be sent. */
    String describe() {
        StringBuilder sb = new StringBuilder("event_token=").append(eventToken);
        if (revenue != null) {
            sb.append(" revenue=").append(String.format(Locale.US, "%.5f", revenue)).append(" currency=").append(currency);
        }
        if (orderId != null) {
            sb.append(" order_id=").append(orderId);
        }
        return sb.append(" callback_params=").append(callbackParameters).toString();
    }
}
