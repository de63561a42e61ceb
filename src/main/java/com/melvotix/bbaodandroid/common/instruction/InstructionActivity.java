/*
 * Shows the title and content of one instruction, chosen by the "key" extra. All instructions live
 * in the static instructions map, which loadInstructions fills from instruction.process.php. The
 * map is shared by every InstructionActivity for the life of the process. onCreate requests the
 * texts only while the map is empty; otherwise it shows from the map at once. showInstruction runs
 * after every load attempt, whether it succeeded or not.
 */
package com.melvotix.bbaodandroid.common.instruction;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.component.TitleBar;
import com.melvotix.bbaodandroid.lib.BBAODBaseActivity;
import com.melvotix.bbaodandroid.lib.BBAODRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the title and content of the instruction named by the "key" extra.
 */
public class InstructionActivity extends BBAODBaseActivity {

    // key -> {title, content}
    public static Map<String, String[]> instructions = new HashMap<String, String[]>();

    public static void loadInstructions(final callBack cb) {
        String url = BBAODRequest.getBBAODHost() + "/process/mobile_service/instruction.process.php";
        BBAODRequest request = new BBAODRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject item = jsonObject.getJSONObject(key);
                        // Each top-level key names an object with title and content. put
                        // overwrites an existing key, so a reload refreshes entries. An item
                        // missing title or content stops the loop, and the items stored before it
                        // are kept.
                        instructions.put(key, new String[]{item.getString("title"), item.getString("content")});
                    }
                } catch (JSONException e) {
                    Log.e("InstructionActivity", "loadInstructions json exception", e);
                }
                // Called even after a parse failure, so the screen always shows either text or the
                // no-result title.
                cb.callback();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("InstructionActivity", "loadInstructions get url error " + error.getLocalizedMessage(), error);
                // After a network error the map stays empty, so the next time this screen opens it
                // asks again.
                cb.callback();
            }
        });

        // Add the request to the RequestQueue.
        MainActivity.requestQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        final InstructionActivity self = this;

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturn(true, new TitleBar.returnCallBack() {
            @Override
            public void callback() {
                self.finish();
            }
        });

        // An empty map counts as not loaded; a server answer with no keys therefore triggers a
        // request on every open.
        if (instructions.isEmpty()) {
            loadInstructions(new callBack() {
                @Override
                public void callback() {
                    showInstruction();
                }
            });
        } else {
            showInstruction();
        }
    }

    private void showInstruction() {
        String[] instruction = instructions.get(getIntent().getStringExtra("key"));
        // An unknown key, or a missing extra, shows the no-result title and leaves the content
        // view untouched.
        if (instruction == null) {
            ((TextView) findViewById(R.id.title)).setText("没有结果");
            return;
        }
        ((TextView) findViewById(R.id.title)).setText(instruction[0]);
        ((TextView) findViewById(R.id.content)).setText(instruction[1]);
    }

    public interface callBack {
        void callback();
    }
}
