/*
 * Fetches the signed-in user's profile from the server when the screen opens and lets the user
 * save an edited name and mobile number. Both the fetch (getProfile.php) and the save
 * (editProfile.php) go through GetServices.RestCallAsync with the same parameter map, whose
 * user_id comes from the user JSON stored in UserPrefs. Replies arrive through the ServiceEvents
 * callbacks, which share the progress dialog pd. Finished tells the two requests apart by method
 * name: it closes the screen after a successful save, and stores and displays the user after a
 * successful fetch.
 */
package com.solmeza.rupeesonline.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solmeza.rupeesonline.R;
import com.solmeza.rupeesonline.model.User;
import com.solmeza.rupeesonline.utils.UserPrefs;
import com.solmeza.rupeesonline.utils.Utils;
import com.solmeza.rupeesonline.web.GetServices;
import com.solmeza.rupeesonline.web.ServiceEvents;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity implements ServiceEvents {
    private static final String TAG = "SignUpActivity";
    private static final int MY_SOCKET_TIMEOUT_MS = 1000;

    EditText etemail, etpass, userid, address, mobile, name;
    Button btnregistr;
    ProgressDialog pd;

    /**
     * The fetch starts on every creation. The save button submits only when isEmpty reports no
     * missing field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        btnregistr = findViewById(R.id.btnregistr);

        ImageView iv_back = this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnregistr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEmpty()) {
                    saveProfile();
                }
            }
        });
        getProfile();
    }

    /**
     * Fills the name and phone inputs from the user parsed in Finished. Email goes through
     * setTextViewText and is never sent in the parameters.
     */
    public void updateUI(User user) {

        setEditText(R.id.et_name, user.getName());
        setEditText(R.id.et_phone, user.getMobile());
        setTextViewText(R.id.et_email, user.getEmail());

    }

    /**
     * Checks name before phone and shows a dialog for the first empty one only. Text of only
     * spaces counts as empty, since "  " trims to length 0.
     */
    private boolean isEmpty() {
        boolean isEmpty = false;


        if (getTextViewText(R.id.et_name).toString().trim().length() == 0) {

            Utils.showDialog(this, "", "Enter Your Full Name");
            isEmpty = true;
        } else if (getTextViewText(R.id.et_phone).toString().trim().length() == 0) {
            Utils.showDialog(this, "", "Enter Your Mobile Number");
            isEmpty = true;
        }


        return isEmpty;
    }

    /**
     * user_id is the login id from the stored user JSON. mobile and name are the current field
     * texts, untrimmed, so the first fetch sends whatever the fields hold at creation.
     */
    protected Map<String, String> getProfileParams() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", new Gson().fromJson(UserPrefs.getPrefs(this, "user"), User.class).getLogin_id());
        param.put("mobile", getTextViewText(R.id.et_phone).toString());
        param.put("name", getTextViewText(R.id.et_name).toString());


        return param;
    }

    /**
     * When offline, shows a dialog instead of calling. An exception while starting the call is
     * only printed, with no message to the user.
     */
    private void saveProfile() {

        if (Utils.isOnline(this)) {
            GetServices services = new GetServices(this, this);
            try

            {
                services.RestCallAsync("editProfile.php", getProfileParams());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showDialog(this, "", "No Internet is Available...");
        }
    }

    /**
     * Uses the same checks as saveProfile but posts to getProfile.php, whose reply Finished passes
     * on to updateUI.
     */
    private void getProfile() {
        if (Utils.isOnline(this)) {
            GetServices services = new GetServices(this, this);
            try

            {
                services.RestCallAsync("getProfile.php", getProfileParams());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showDialog(this, "", "No Internet is Available...");
        }
    }

    /**
     * The dialog is not cancelable and stays in pd until a completion callback dismisses it.
     */
    @Override
    public void StartedRequest() {
        pd = ProgressDialog.show(this, "", getString(R.string.pls_wait));
        pd.setCancelable(false);
    }

    @Override
    public void Finished(String methodName, Object Data) {
        if (pd != null) {
            pd.dismiss();
        }
        JSONObject jsonObject;
        JSONObject response;
        // Data is cast to String, so the service must deliver raw response text. A blank reply
        // skips parsing and shows the server-error dialog.
        String res = (String) Data;
        Gson gson = new Gson();
        if (res.trim().length() > 0) {
            try {
                jsonObject = new JSONObject(res);
                response = jsonObject.getJSONObject("response");
                String msg = response.getString("msg");
                // The reply must hold response.error and response.msg. Any error value other than
                // "0" shows msg as an error, and a missing key throws the JSONException handled
                // below.
                if (response.getString("error").equals("0")) {
                    //Save Result In Model
                    if (methodName.equals("editProfile.php")) {
                        Utils.showDialog(this, "Zomata", response.getString("msg"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                    } else {
                        User user = gson.fromJson(jsonObject.getJSONObject("response").getJSONObject("user").toString(), User.class);
                        Log.e(TAG, "User Detail " + user.toString());

                        // Writing the user back to prefs means later getProfileParams calls read
                        // the refreshed login id.
                        UserPrefs.setPrefs(this, "user", jsonObject.getJSONObject("response").getJSONObject("user").toString());
                        updateUI(user);
                    }

                } else {
                    Utils.showDialog(this, "Error", response.getString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showDialog(this, "", "Response not getting from server");
            }

        } else {
            Utils.showDialog(this, "", "Response not getting from server");
        }
    }

    @Override
    public void FinishedWithException(Exception ex) {
        if (pd != null) {
            pd.dismiss();
        }
        Utils.showDialog(this, "", "Response not getting from server");
    }

    /**
     * Closes pd if it was shown. Finished and FinishedWithException do the same, so whichever
     * callback runs closes it.
     */
    @Override
    public void EndedRequest() {
        if (pd != null) {
            pd.dismiss();
        }
    }
}
