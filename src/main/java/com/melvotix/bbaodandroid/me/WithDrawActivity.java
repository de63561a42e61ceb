/*
 * Withdrawal form. The confirm button reads the alipay, name and money fields. It refuses the
 * request if any field is empty, otherwise it posts the three fields as form parameters to the
 * withdraw endpoint. The server's JSON reply gives a message that is always shown, and a status:
 * on "ok" the user data is fetched again and the screen closes. Parse and network failures each
 * show their own toast, and the form stays open.
 */
package com.melvotix.bbaodandroid.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.common.User;
import com.melvotix.bbaodandroid.component.TitleBar;
import com.melvotix.bbaodandroid.lib.BBAODBaseActivity;
import com.melvotix.bbaodandroid.lib.BBAODRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawActivity extends BBAODBaseActivity {

    /**
     * Built from BBAODRequest's host when the activity is created.
     */
    String api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/withdraw.process.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_withdraw);
        // self lets the anonymous callbacks reach the activity directly.
        final WithDrawActivity self = this;

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("提现");
        titleBar.setReturn(true, new TitleBar.returnCallBack() {
            @Override
            public void callback() {
                self.finish();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withdraw();
            }
        });
    }

    /**
     * The field values are read once, when the button is tapped. getParams sends those copies even
     * if the fields are edited later.
     */
    private void withdraw() {
        final WithDrawActivity self = this;
        final String alipay = ((EditText) findViewById(R.id.alipay)).getText().toString();
        final String name = ((EditText) findViewById(R.id.name)).getText().toString();
        final String money = ((EditText) findViewById(R.id.money)).getText().toString();

        // An empty field is refused before any request is made.
        if (alipay.isEmpty() || name.isEmpty() || money.isEmpty()) {
            Toast.makeText(self, "请填写完整", Toast.LENGTH_SHORT).show();
            return;
        }

        // Volley delivers both callbacks on the main thread, so they can show toasts and finish
        // the activity.
        BBAODRequest request = new BBAODRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The message is shown before the status is checked, so a failure reply still
                    // shows the server's text. A missing "msg" or "status" key makes getString
                    // throw, which shows the parse error toast.
                    Toast.makeText(self, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getString("status").equals("ok")) {
                        // Fetches the user data again, with a null callback, so the balance shown
                        // elsewhere follows the withdrawal. No result is waited for before the
                        // screen closes.
                        User.getInstance().fetchUserData(null);
                        self.finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(self, "解析错误", Toast.LENGTH_SHORT).show();
                    Log.e("WithDrawActivity", "withdraw json exception", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers any Volley failure, including an HTTP error status. The form stays open
                // so the user can try again.
                Toast.makeText(self, "网络错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("alipay", alipay);
                params.put("name", name);
                params.put("money", money);
                return params;
            }
        };

        // Add the request to the RequestQueue.
        MainActivity.requestQueue.add(request);
    }
}
