/*
 * Edits one remote desktop entry for a server, either a new entry or an existing one, chosen by
 * the static operation. The static config, serverInfo and operation are read during onCreate, so
 * they need to be set before the activity starts. showRootDeniedDialog prepares the labels and
 * range mode and, through onLogout, fills a starting config for new entries. bindViews then copies
 * config into the form. saveConnection validates the input, resolves the host, builds a JSON
 * entry, clears other defaults when needed, and stores the entry through SettingManager before
 * finishing.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.connection.AccessFlags;
import com.garsadex.vpn.client.service.connection.ResourceVisitor;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRcConfActivity extends BaseActivity {

    /**
     * Static state shared across instances. config holds the entry being edited (hostName, host,
     * port, user, pass, domain, width, height, autoResolution, arSize, controlModel, defaultHost,
     * id). serverInfo holds the server's id, name and its ips and ports range lists.
     */
    public static JSONObject config;
    public static Map<String, Object> serverInfo;
    public static RemoteRcOperation operation;

    private String[] resolutionOptions;

    private String autoSizeLargeLabel;
    private String autoSizeSmallLabel;

    /**
     * True when serverInfo has an IP or port range. It decides which fields are editable, how a
     * new entry's config starts, and whether the default-host row is shown.
     */
    private boolean ipRangeMode;

    private EditText hostNameField;
    private EditText addressField;
    private EditText portField;
    EditText userNameField;
    private EditText passwordField;
    private EditText domainField;
    private Spinner screenSizeSpinner;
    private CheckBox controlModelCheck;
    private CheckBox defaultHostCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SystemConfiguration.getInstance().isCrashed()) {
            setContentView(R.layout.remote_rc_conf);
            setTitle(R.string.rdp_conf_dlg_title);

            // Must run before bindViews, which reads the labels, ipRangeMode and config that it
            // sets.
            showRootDeniedDialog();
            resetTimeQryUpdate();
            bindViews();
        }
    }

    private void showRootDeniedDialog() {
        autoSizeLargeLabel = getString(R.string.rdp_resolution_autosize_large);
        autoSizeSmallLabel = getString(R.string.rdp_resolution_autosize_small);

        resolutionOptions = new String[]{autoSizeLargeLabel, autoSizeSmallLabel, "800 x 600", "1024 x 768"};

        ipRangeMode = ResourceVisitor.hasIpOrPortRange(serverInfo);
        // An empty config lets the opt calls in bindViews fall back to their defaults.
        if (config == null) {
            config = new JSONObject();
        }
        onLogout();
    }

    private void bindViews() {
        hostNameField = (EditText) findViewById(R.id.hostNameTextField);
        addressField = (EditText) findViewById(R.id.addressTextField);
        portField = (EditText) findViewById(R.id.portTextField);
        userNameField = (EditText) findViewById(R.id.userNameTextField);
        passwordField = (EditText) findViewById(R.id.passwdTextField);
        domainField = (EditText) findViewById(R.id.domainTextField);
        screenSizeSpinner = (Spinner) findViewById(R.id.screenSizeSpinner);
        controlModelCheck = (CheckBox) findViewById(R.id.ctrlModelCheckbox);

        setTextOrEmpty(hostNameField, config.optString("hostName"));
        setTextOrEmpty(addressField, config.optString("host"));
        setTextOrEmpty(portField, config.optString("port"));
        // A new entry in range mode starts with port 3389, replacing any port from config.
        if (ipRangeMode && RemoteRcOperation.remoteRcOperationInsert == operation) {
            portField.setText("3389");
        }

        // Without ranges, address and port come fixed from the server's first range. With port
        // ranges only, the address stays fixed.
        if (!ipRangeMode) {
            addressField.setEnabled(false);
            portField.setEnabled(false);
        } else if (!ResourceVisitor.hasIpRange(serverInfo)) {
            addressField.setEnabled(false);
        }

        setTextOrEmpty(userNameField, config.optString("user"));
        setTextOrEmpty(passwordField, config.optString("pass"));
        setTextOrEmpty(domainField, config.optString("domain"));

        setupResolutionSpinner();

        setCheckedOrFalse(controlModelCheck, config.optBoolean("controlModel"));

        if (ipRangeMode) {
            defaultHostCheck = (CheckBox) findViewById(R.id.defaultHostCheckbox);
            setCheckedOrFalse(defaultHostCheck, config.optBoolean("defaultHost"));
        } else {
            // Outside range mode a new checked box that is not in the layout is used and the row
            // is hidden. Every saved entry is therefore marked default, and removeOtherDefaults
            // runs.
            defaultHostCheck = new CheckBox(this);
            defaultHostCheck.setChecked(true);
            ((TableRow) findViewById(R.id.defaultHostRow)).setVisibility(View.GONE);
        }

        findViewById(R.id.remoteSaveBtn).setOnClickListener(new RemoteRcConfActionClickListener(this));
        findViewById(R.id.remoteExitBtn).setOnClickListener(new RemoteRcConfCloseClickListener(this));

        if (getIntent().getBooleanExtra("focusUserName", false)) {
            // Posting defers the task to a later pass of the UI thread's queue, after the current
            // setup finishes.
            userNameField.post(new RemoteRcConfShowKeyboardTask(this));
        }
    }

    /**
     * Pairs ips[i] with ports[i] for at most three entries, each "host_from -
     * host_to/port_from:port_to", joined by newlines after the range label. "..." follows the last
     * entry only when fewer entries were shown than there are IP ranges. With 5 IP and 5 port
     * ranges the hint has three lines plus "..."; with 2 IP and 5 port ranges it has two lines and
     * no "...".
     */
    private String buildIpRangeHint() {
        ArrayList<Map<String, String>> ips = ((ArrayList<Map<String, String>>) serverInfo.get("ips"));
        ArrayList<Map<String, String>> ports = ((ArrayList<Map<String, String>>) serverInfo.get("ports"));

        ArrayList<String> strings = new ArrayList<String>();

        for (int i = 0; i < ips.size() && i < ports.size() && i < 3; ++i) {
            Map<String, String> prange = ports.get(i);
            Map<String, String> iprange = ips.get(i);

            String s = String.format("%s - %s/%s:%s", iprange.get("host_from"), iprange.get("host_to"),
                                     prange.get("port_from"), prange.get("port_to"));

            strings.add(s);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.rdp_conf_dlg_ip_range));

        for (int i = 0; i < strings.size(); ++i) {
            sb.append(strings.get(i));

            if (i != strings.size() - 1) {
                sb.append("\n");
            } else if (strings.size() < ips.size()) {
                sb.append("...");
            }
        }

        return sb.toString();
    }

    /**
     * Acts only for inserts, and only when serverInfo has at least one IP range and one port
     * range. Without ranges, config becomes the server name plus the first range's start host and
     * port. With port ranges only, config holds just that start host. In full range mode config is
     * left unchanged.
     */
    public void onLogout() {
        if (RemoteRcOperation.remoteRcOperationInsert == operation) {
            ArrayList<Map<String, String>> ips = ((ArrayList<Map<String, String>>) serverInfo.get("ips"));
            if (ips == null || ips.size() == 0) {
                return;
            }

            Map<String, String> firstIpRange = ips.get(0);
            ArrayList<Map<String, String>> ports = (ArrayList<Map<String, String>>) serverInfo.get("ports");
            if (ports == null || ports.size() == 0) {
                return;
            }

            Map<String, String> firstPortRange = ports.get(0);

            try {
                if (!ipRangeMode) {
                    config = new JSONObject();
                    config.put("hostName", serverInfo.get("name"));
                    config.put("host", firstIpRange.get("host_from"));
                    config.put("port", firstPortRange.get("port_from"));
                } else if (!ResourceVisitor.hasIpRange(serverInfo)) {
                    config = new JSONObject();
                    config.put("host", firstIpRange.get("host_from"));
                }
            } catch (JSONException e) {
            }
        }
    }

    private void setTextOrEmpty(EditText field, String text) {
        if (text == null) {
            field.setText("");
        } else {
            field.setText(text);
        }
    }

    private void setupResolutionSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, resolutionOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        screenSizeSpinner.setAdapter(adapter);

        // A config with none of these keys defaults to auto resolution with size 1, so new entries
        // select position 1. A stored 1024 x 768 selects position 3, and an unlisted size stays at
        // 0.
        Integer width = (Integer) config.opt("width");
        Integer height = (Integer) config.opt("height");
        boolean autoResolution = config.optBoolean("autoResolution", true);
        int arSize = config.optInt("arSize", 1);

        int index = 0;
        screenSizeSpinner.setPrompt(getString(R.string.rdp_resolution));
        if (autoResolution) {
            if (arSize == 2) {
                index = 0;
            } else {
                index = 1;
            }
        } else if (width != null && height != null) {
            for (int i = 0; i < resolutionOptions.length; ++i) {
                if (resolutionOptions[i].equals(width + " x " + height)) {
                    index = i;
                    break;
                }
            }
        }

        screenSizeSpinner.setSelection(index);
    }

    private void setCheckedOrFalse(CheckBox field, Boolean checked) {
        if (checked == null) {
            field.setChecked(false);
        } else {
            field.setChecked(checked);
        }
    }

    /**
     * Blank input gives null. A name found in ResourceManager's DNS map returns its mapped value.
     * Any other name passes only as a dotted IPv4 literal of four parts, each 0–255 with no
     * leading zero, so a part like "01" fails.
     */
    private String resolveHost(String host) {
        if (host == null || host.trim().equals("")) {
            return null;
        }

        Map<?, ?> dnsMap = ResourceManager.getInstance().buildDnsMap();
        String rs = (String) dnsMap.get(host);

        if (rs == null) {
            if (host.matches("^((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}$")) {
                return host;
            } else {
                return null;
            }
        } else {
            return rs;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one message and
     * returning false. The hostname must be 1–48 characters after trimming, and the address must
     * be non-blank and resolvable. The port must pass the format check and then
     * ResourceVisitor.checkAccess for the resolved host. User, password and domain are each capped
     * at 48 characters, and a user name requires a password.
     */
    private boolean validateInput() {
        // checkout hostname
        String hostName = hostNameField.getText().toString().trim();

        if (hostName.length() == 0) {
            showErrorRes(this, R.string.rdp_conf_error_hostname_emprty);
            return false;
        } else if (hostName.length() > 48) {
            showErrorRes(this, R.string.rdp_conf_error_hostname_over_48);
            return false;
        }

        // checkout address
        String address = addressField.getText().toString();
        if (address == null) {
            address = "";
        } else {
            address = address.trim();
        }

        if (address.equals("")) {
            showErrorRes(this, R.string.rdp_conf_error_ip_empty);
            return false;
        }

        // check address validation
        String host = resolveHost(address);
        if (host == null) {
            showError(this, getString(R.string.rdp_conf_error_ip_over_range) + buildIpRangeHint());
            return false;
        }

        // check port
        String port = portField.getText().toString();
        if (port == null) {
            port = "";
        } else {
            port = port.trim();
        }

        if (port.equals("")) {
            showErrorRes(this, R.string.rdp_conf_error_port_empty);
            return false;
        }

        // Any non-digit rejects the port before parsing, and the five-character cap keeps parseInt
        // within int range. "70000" parses but exceeds 65535 and becomes 0, as "0" does, so both
        // fail.
        Matcher m = Pattern.compile("\\D").matcher(port);
        boolean b = !m.find() && port.length() > 0 && port.length() < 6;
        if (b) {
            int n = Integer.parseInt(port);
            n = n > 0 && n < 65536 ? n : 0;

            b = n > 0;
        }

        if (!b) {
            showError(this, getString(R.string.rdp_conf_error_port_invalid) + buildIpRangeHint());
            return false;
        }

        // Runs only once the port is known to be numeric. When the access is not visible,
        // getSecure chooses between the IP message and the port message.
        AccessFlags access = ResourceVisitor.checkAccess(serverInfo, host, Integer.parseInt(port));
        if (!access.getVisible()) {
            String errorMessage;
            if (access.getSecure()) {
                errorMessage = getString(R.string.rdp_conf_error_ip_invalid);
            } else {
                errorMessage = getString(R.string.rdp_conf_error_port_invalid);
            }
            errorMessage += buildIpRangeHint();

            showError(this, errorMessage);

            return false;
        }

        // check username
        String userName = userNameField.getText().toString().trim();

        if (userName.length() > 48) {
            showErrorRes(this, R.string.rdp_conf_error_username_over_48);
            return false;
        }

        // check password
        String password = passwordField.getText().toString();

        // The password length is checked without trimming, the same way saveConnection reads it.
        if (password.length() > 48) {
            showErrorRes(this, R.string.rdp_conf_error_password_over_48);
            return false;
        }

        if (userName.length() > 0 && password.length() == 0) {
            showErrorRes(this, R.string.rdp_conf_error_user_no_password);
            return false;
        }

        // check domain
        String domain = domainField.getText().toString().trim();

        if (domain.length() > 48) {
            showErrorRes(this, R.string.rdp_conf_error_domain_over_48);
            return false;
        }

        return true;
    }

    /**
     * Sets defaultHost to false on every stored desktop entry of this server whose key differs
     * from config's id, writing each entry back through putDesktopInfo. saveConnection calls
     * saveDesktop afterwards.
     */
    private void removeOtherDefaults() throws JSONException {
        String curId = config.optString("id");
        String serverId = (String) serverInfo.get("id");

        SettingManager settings = SettingManager.getInstance();
        JSONObject rhosts = settings.getDesktopEntries(serverId);

        Iterator<String> keys = rhosts.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            JSONObject host = rhosts.optJSONObject(key);

            if (!key.equals(curId)) {
                host.put("defaultHost", false);

                settings.putDesktopInfo(serverId, key, host);
            }
        }
    }

    final void saveConnection() {
        if (validateInput()) {
            SettingManager manager = SettingManager.getInstance();
            JSONObject rdpInfo = new JSONObject();

            String hostName = hostNameField.getText().toString().trim();
            String address = addressField.getText().toString().trim();
            String port = portField.getText().toString().trim();
            String userName = userNameField.getText().toString().trim();
            String password = passwordField.getText().toString();
            String domain = domainField.getText().toString().trim();
            // The spinner position indexes the same resolutionOptions array its adapter displays.
            String resolution = resolutionOptions[screenSizeSpinner.getSelectedItemPosition()];
            boolean controlModel = controlModelCheck.isChecked();
            boolean defaultHost = defaultHostCheck.isChecked();

            // The resolved host is what gets stored, so a name from the DNS map is saved as its
            // mapped value rather than as typed.
            String host = resolveHost(address);

            boolean autoResolution = false;
            int width = 800;
            int height = 600;
            int arSize = 1;

            if (resolution.equals(autoSizeLargeLabel)) {
                autoResolution = true;
                arSize = 2;
            } else if (resolution.equals(autoSizeSmallLabel)) {
                autoResolution = true;
                arSize = 1;
            } else {
                String[] sz = resolution.split(" x ");
                width = Integer.parseInt(sz[0]);
                height = Integer.parseInt(sz[1]);
            }

            try {
                rdpInfo.put("hostName", hostName);
                rdpInfo.put("host", host);
                rdpInfo.put("port", Integer.parseInt(port));
                rdpInfo.put("user", userName);
                // Only the password goes through CommonUtils.encryptString before it is stored.
                rdpInfo.put("pass", CommonUtils.encryptString(password));
                rdpInfo.put("domain", domain);
                rdpInfo.put("width", width);
                rdpInfo.put("height", height);
                rdpInfo.put("autoResolution", autoResolution);
                rdpInfo.put("arSize", arSize);
                rdpInfo.put("controlModel", controlModel);
                rdpInfo.put("defaultHost", defaultHost);

                if (defaultHost) {
                    removeOtherDefaults();
                }
            } catch (JSONException e) {
                showErrorRes(this, R.string.rdp_conf_error_input);
                return;
            }

            // Updates reuse config's id as the entry key; inserts pass null as the key.
            if (RemoteRcOperation.remoteRcOperationUpdate == operation) {
                manager.putDesktopInfo(serverInfo.get("id").toString(), config.optString("id"), rdpInfo);
            } else {
                manager.putDesktopInfo(serverInfo.get("id").toString(), null, rdpInfo);
            }

            manager.saveDesktop();
            finish();
        }
    }
};
