// Stand-in for the APICloud engine's call context: the call's JSON args, read as JSONObject's opt* do,
// and the page's callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {
    /** The page's callback function. */
    public interface Callback {
        void answer(JSONObject ret, JSONObject err);
    }

    private Callback callback;

    public UZModuleContext(String args, Callback callback) throws JSONException {
        super(args);
        this.callback = callback;
    }

    public void success(JSONObject ret, boolean delete) {
        answer(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        answer(ret, err, delete);
    }

    private void answer(JSONObject ret, JSONObject err, boolean delete) {
        Callback target = callback;
        if (delete) {
            callback = null;
        }
        if (target != null) {
            target.answer(ret, err);
        }
    }
}
