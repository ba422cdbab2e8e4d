/*
 * Reads two callback ids from a JSON config string, leaving each at -1 when the string is null or
 * empty, its key is missing, or parsing fails.
 */
package lib.badambiz.vap;

import org.json.JSONObject;

public class VapConfig {

    private int clickCallbackId = -1;
    private int finishCallbackId = -1;

    public VapConfig(String configMap) {
        try {
            parse(configMap);
        } catch (Exception e) {
            VapUtils.onThrow(e);
        }
    }

    public int getClickCallbackId() {
        return clickCallbackId;
    }

    public int getFinishCallbackId() {
        return finishCallbackId;
    }

    private void parse(String configMap) throws Exception {
        if (configMap == null || configMap.length() == 0) return;

        JSONObject map = new JSONObject(configMap);

        // Keys are read in order, so a non-numeric onFinishCallback throws after clickCallbackId
        // is already set.
        if (map.has("onClickCallback")) clickCallbackId = map.getInt("onClickCallback");
        if (map.has("onFinishCallback")) finishCallbackId = map.getInt("onFinishCallback");
    }
}
