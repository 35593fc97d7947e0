/*
 * Shows remote desktop display, performance and service options, reads their current values from
 * SettingManager and SrapOptions, and writes changes back. onCreate loads the labels and options,
 * then onLogout builds one PreferenceItem row per option, each with a fixed id. onItemClick
 * switches on that id: ids 1, 2, 4 and 5 open the dialogs built in onCreateDialog, and the toggle
 * ids flip a boolean stored under settingKeys[id]. The index helpers turn stored values into list
 * positions, and both the row labels and the dialog preselection use them, so the two agree. The
 * save methods turn a chosen value or index back into stored settings.
 */
package com.garsadex.vpn.client.phone.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.PreferenceAdapter;
import com.garsadex.vpn.client.phone.PreferenceItem;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.SrapOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteComSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    
    // Indexed by preference item id
    private static final String[] settingKeys = new String[] {
        null,
        null,
        null,
        null,
        null,
        null,
        "settings.rdpSmoothFont",
        "settings.rdpDragWindow",
        "settings.rdpAnimation",
        "settings.rdpTheming",
        null,
        "settings.rdpReconnect",
        "settings.rdpAutoShowKeyBoard",
        "settings.rdpAutoRotate",
        "settings.rdpSndPlay",
        "settings.rdpSndRecord",
        "settings.openRDP"
    };    
    
    private ArrayList<PreferenceItem> items;
    private String autoSizeLargeLabel;
    private String autoSizeSmallLabel;
    
    /**
     * Package-private, like the item fields below, so other classes in this package can reach the
     * rows. onLogout sets all of them, but lossyItem and mergeItem stay null unless srapOptions
     * marks those options configurable.
     */
    PreferenceAdapter adapter;
    
    PreferenceItem qualityItem;
    
    PreferenceItem resolutionItem;

    PreferenceItem lossyItem;

    PreferenceItem mergeItem;
    
    /**
     * Taken in onCreate and re-read after each lossy or merge save. When it is null, neither
     * performance row is built and both index helpers return their last option.
     */
    private SrapOptions srapOptions;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When SystemConfiguration reports a crash, no layout is set and no rows are built.
        if (!SystemConfiguration.getInstance().isCrashed()) {
            setContentView(R.layout.setting_list);
            setTitle(R.string.setting_item_rdp);
            autoSizeLargeLabel = getString(R.string.rdp_resolution_autosize_large);
            autoSizeSmallLabel = getString(R.string.rdp_resolution_autosize_small);
            // Must be loaded before onLogout, which uses it to decide whether to add the lossy and
            // merge rows.
            srapOptions = SystemConfiguration.getInstance().getSrapOptions();
            
            onLogout();
        }
    }    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids 1–4 come from onItemClick, which maps row ids 1, 2, 4 and 5 to them; any
        // other id yields null.
        Dialog dialog = null;
        switch (id) {
        case 1:
            dialog = buildBppDialog();
            break;
        case 2:
            dialog = buildResolutionDialog();
            break;
        case 3:
            dialog = buildLossyDialog();
            break;
        case 4:
            dialog = buildMergeDialog();
            break;
        default:
            break;
        }
        return dialog;
    }
    
    /**
     * Returns the position of the stored colour depth in options, reading 16 when nothing is
     * stored. An unlisted value such as 32 falls back to position 0.
     */
    private int findBppIndex(int[] options) {
        SettingManager manager = SettingManager.getInstance();
        int bppOption = (Integer)manager.getSetting("settings.rdpBpp", 16);
        for (int j = 0; j < options.length; ++j) {
            if (bppOption == options[j]) {
                return j;
            }
        }
        
        return 0;
    }
    
    /**
     * Returns the quality label for the stored depth: 24 stored gives index 1 and the text "24"
     * plus the bits string. The label order must match buildBppDialog.
     */
    final String showRootDeniedDialog() {
        String[] bppLabels = new String[] {
                "16" + getString(R.string.bits),
                "24" + getString(R.string.bits)
        };
        int[] bppOptions = new int[] {
            16, 24
        };
        return bppLabels[findBppIndex(bppOptions)];
    }
    
    /**
     * Auto resolution takes priority over stored width and height: with it on, arSize 2 picks
     * position 0 and any other size picks 1. Otherwise width 1024 and height 768 build "1024 x
     * 768", which matches position 3; no match or a missing value gives 0.
     */
    private int findResolutionIndex(String[] options) {
        SettingManager manager = SettingManager.getInstance();
        
        Integer width = (Integer)manager.lookupSetting("settings.rdpWidth");
        Integer height = (Integer)manager.lookupSetting("settings.rdpHeight");
        Boolean autoResolution = (Boolean)manager.lookupSetting("settings.rdpAutoResolution");
        int arSize = manager.getSettingInt("settings.rdpARSize", 1);
        
        if (autoResolution != null && autoResolution) {
            if (arSize == 2) {
                return 0;
            } else {
                return 1;
            }
        } else if (width != null && height != null) {
            for (int i = 0; i < options.length; ++i) {
                if (options[i].equals(width + " x " + height)) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }
    
    /**
     * Uses the same option order as buildResolutionDialog and the label checks in saveResolution,
     * so the row shows the text the dialog preselects.
     */
    final String getResolutionLabel() {
        String[] options = new String[] {
            autoSizeLargeLabel,
            autoSizeSmallLabel,
            "800 x 600",
            "1024 x 768"
        };
        
        return options[findResolutionIndex(options)];
    }
    
    /**
     * Off, or no options, gives 3; quality below 40 gives 2, 40–60 gives 1, and above 60 gives 0.
     * The qualities saveLossyCompression writes (80, 50, 30) map back to indexes 0, 1 and 2.
     */
    private int getLossyIndex() {
        if (srapOptions == null || srapOptions.lossyCompressType == 0) {
            return 3;
        }
        
        int quality = srapOptions.lossyCompressQuality;
        if (quality < 40) {
            return 2;
        }
        if (quality <= 60) {
            return 1;
        }
        return 0;
    }
    
    final String getLossyLabel() {
        return getResources().getStringArray(R.array.rdp_setting_lossy_options)[getLossyIndex()];
    }
    
    /**
     * The inverse of saveStreamMerge: merge type 2 gives 0, any other non-zero type gives 1, and
     * type 0 or missing options give 2.
     */
    private int getMergeIndex() {
        if (srapOptions != null && srapOptions.streamMergeType != 0) {
            if (srapOptions.streamMergeType == 2) {
                return 0;
            } else {
                return 1;
            }
        }
        
        return 2;
    }
    
    final String getMergeLabel() {
        return getResources().getStringArray(R.array.rdp_setting_merge_options)[getMergeIndex()];
    }
    
    /**
     * Rebuilds every row from current settings and attaches a new adapter, so a second call
     * replaces the earlier rows. Rows built with first argument 4 carry only a title (ids 0, 3,
     * 10). Those built with 2 add a value label, and those built with 1 hold a stored boolean,
     * falling back to the default given here.
     */
    protected void onLogout() {
        SystemConfiguration config = SystemConfiguration.getInstance();
        config.getSrapOptions();
        
        SettingManager manager = SettingManager.getInstance();
        
        items = new ArrayList<PreferenceItem>();
        
        items.add(new PreferenceItem(
            4, getString(R.string.rdp_display_setting_title), false,
                0));
        
        String qualityLabel = showRootDeniedDialog();
        qualityItem = new PreferenceItem(
                2, getString(R.string.rdp_setting_quality), qualityLabel, false,
                1);
        items.add(qualityItem);
        
        String resolutionLabel = getResolutionLabel();
        resolutionItem = new PreferenceItem(
                2, getString(R.string.rdp_setting_resolution), resolutionLabel, false,
                2);
        items.add(resolutionItem);
        
        items.add(new PreferenceItem(
            4, getString(R.string.rdp_performance_setting_title), false,
                3));
        
        // Both performance rows depend on flags in srapOptions. Without options, neither row
        // exists, so ids 4 and 5 never reach onItemClick.
        if (srapOptions != null) {
            if (srapOptions.lossyCompressConfiguable) {
                String lossyLabel = getLossyLabel();
                lossyItem = new PreferenceItem(
                        2, getString(R.string.rdp_setting_lossy_compression), lossyLabel, false,
                        4);
                items.add(lossyItem);
            }
            
            if (srapOptions.streamMergeConfigurable) {
                String mergeLabel = getMergeLabel();
                mergeItem = new PreferenceItem(
                        2, getString(R.string.rdp_setting_stream_merge), mergeLabel, false,
                        5);
                items.add(mergeItem);
            }
        }
        
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_smooth_font), manager.getSettingBoolean("settings.rdpSmoothFont", false),
                6));
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_drag_window), manager.getSettingBoolean("settings.rdpDragWindow", false),
                7));
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_animation), manager.getSettingBoolean("settings.rdpAnimation", false),
                8));
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_theming), manager.getSettingBoolean("settings.rdpTheming", false),
                9));
        items.add(new PreferenceItem(
            4, getString(R.string.rdp_service_setting_title), false,
                10));
        // The list order differs from the id order (open before reconnect, auto rotate last). Ids,
        // not list positions, select the setting key.
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_open_rdp), manager.getSettingBoolean("settings.openRDP", true),
                16));
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_auto_reconnect), manager.getSettingBoolean("settings.rdpReconnect", true),
                11));
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_auto_keyboard), manager.getSettingBoolean("settings.rdpAutoShowKeyBoard", false),
                12));
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_snd_play), manager.getSettingBoolean("settings.rdpSndPlay", true),
                14));
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_snd_record), manager.getSettingBoolean("settings.rdpSndRecord", true),
                15));
        items.add(new PreferenceItem(1,
                getString(R.string.rdp_setting_auto_rotate), manager.getSettingBoolean("settings.rdpAutoRotate", false),
                13));
        adapter = new PreferenceAdapter(items);
        ListView list = (ListView)findViewById(R.id.settingListView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }
    
    /**
     * Stores its argument as the colour depth under the key findBppIndex reads, then persists it.
     */
    void onWrongTimesChanged(int newWrongTimes) {
        SettingManager manager = SettingManager.getInstance();
        manager.putSetting("settings.rdpBpp", newWrongTimes);
        manager.saveSettings();
    }
    
    /**
     * Expects one of the four resolution labels. An auto label sets the flag and size (large 2,
     * small 1) and leaves width and height at 800 and 600. "1024 x 768" splits on " x " into 1024
     * and 768, with the flag off and size 1. All four keys are written on every call.
     */
    void saveResolution(String newResolution) {
        boolean autoResolution = false;
        int arSize = 1;
        int width = 800;
        int height = 600;
        
        if (newResolution.equals(autoSizeLargeLabel)) {
            autoResolution = true;
            arSize = 2;
        } else if (newResolution.equals(autoSizeSmallLabel)) {
            autoResolution = true;
            arSize = 1;
        } else {
            String[] sz = newResolution.split(" x ");
            width = Integer.parseInt(sz[0]);
            height = Integer.parseInt(sz[1]);
        }
        
        SettingManager manager = SettingManager.getInstance();
        manager.putSetting("settings.rdpAutoResolution", autoResolution);
        manager.putSetting("settings.rdpARSize", arSize);
        manager.putSetting("settings.rdpWidth", width);
        manager.putSetting("settings.rdpHeight", height);
        manager.saveSettings();
    }
    
    /**
     * Index 3 writes type 0 with no quality; 0, 1 and any other index write type 1 with quality
     * 80, 50 and 30. clientCfg is always true.
     */
    final void saveLossyCompression(int index) {
        JSONObject lossOpt = new JSONObject();
        
        try {
            lossOpt.put("clientCfg", true);
            
            if (index == 3) {
                lossOpt.put("type", 0);
            } else {
                lossOpt.put("type", 1);
                int quality = 30;
                if (index == 0) {
                    quality = 80;
                } else if (index == 1) {
                    quality = 50;
                } else {
                    quality = 30;
                }
                
                lossOpt.put("quality", quality);
            }
            
            SettingManager manager = SettingManager.getInstance();
            manager.putSetting("settings.lossCompressor", lossOpt);
            manager.saveSettings();
            
            // Re-read so that later calls to getLossyIndex and getLossyLabel use what
            // SystemConfiguration returns after the save.
            srapOptions = SystemConfiguration.getInstance().getSrapOptions();
            
        } catch (JSONException e) {
            Log.logErrorThrowable("RemoteComSettingActivity", "Failed saving settings.", e);
        }
    }
    
    /**
     * Index 0 stores merge type 2, index 1 stores type 1, and any other index stores type 0,
     * matching getMergeIndex.
     */
    final void saveStreamMerge(int index) {
        JSONObject streamMerge = new JSONObject();
        
        try {
            streamMerge.put("clientCfg", true);
            
            int mergeType = 1;
            if (index == 0) {
                mergeType = 2;
            } else if (index == 1) {
                mergeType = 1;
            } else {
                mergeType = 0;
            }
            
            streamMerge.put("type", mergeType);
            
            SettingManager manager = SettingManager.getInstance();
            manager.putSetting("settings.streamMerge", streamMerge);
            manager.saveSettings();
            
            srapOptions = SystemConfiguration.getInstance().getSrapOptions();
            
        } catch (JSONException e) {
            Log.logErrorThrowable("RemoteComSettingActivity", "Failed saving settings.", e);
        }
    }
    
    /**
     * The values and labels must stay in the same order: the listener receives the values, and the
     * preselected position indexes both arrays.
     */
    private Dialog buildBppDialog() {
        int[] bppOptions = new int[] {
            16, 24
        };
        
        CharSequence[] bppLabels = new CharSequence[] {
                "16" + getString(R.string.bits),
                "24" + getString(R.string.bits)
        };        
        
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.rdp_setting_quality)
        .setSingleChoiceItems(bppLabels, findBppIndex(bppOptions), new ComSettingIntChoiceListener(this, bppOptions)).create();
        return dialog;
    }
    
    /**
     * The options must match getResolutionLabel's array and the label parsing in saveResolution;
     * the listener receives the label strings themselves.
     */
    private Dialog buildResolutionDialog() {
        String[] options = new String[] {
            autoSizeLargeLabel,
            autoSizeSmallLabel,
            "800 x 600",
            "1024 x 768"
        };
        
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.rdp_setting_resolution)
                .setSingleChoiceItems(options, findResolutionIndex(options), new ComSettingStringChoiceListener(this, options)).create();
        return dialog;        
    }
    
    /**
     * Preselects through getLossyIndex, so the resource array needs at least four entries, in the
     * order that method assumes.
     */
    private Dialog buildLossyDialog() {
        String[] options = getResources().getStringArray(R.array.rdp_setting_lossy_options);        
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.rdp_setting_lossy_compression)
                .setSingleChoiceItems(options, getLossyIndex(), new ComSettingFirstChoiceListener(this)).create();
        return dialog;
    }
    
    private Dialog buildMergeDialog() {
        String[] options = getResources().getStringArray(R.array.rdp_setting_merge_options);
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.rdp_setting_stream_merge)
                .setSingleChoiceItems(options, getMergeIndex(), new ComSettingSecondChoiceListener(this)).create();
        return dialog;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingManager manager = SettingManager.getInstance();
        // This is the adapter set in onLogout, taken from the clicked list.
        PreferenceAdapter adapter = (PreferenceAdapter) parent.getAdapter();
        PreferenceItem item = (PreferenceItem) parent.getItemAtPosition(position);
        
        switch (item.id) {
        case 1:
            showDialog(1);
            break;
        case 2:
            showDialog(2);
            break;
        case 4:
            showDialog(3);
            break;
        case 5:
            showDialog(4);
            break;
        case 11:
        case 13:
        case 6:
        case 7:
        case 8:
        case 9:
        case 16:
        case 12:
        case 14:
        case 15:
            // The row flips before the key lookup, and every id in this case group has a key in
            // settingKeys. The adapter refreshes to show the new state before the settings are
            // saved.
            item.checked = !item.checked;
            String key = settingKeys[item.id];
            if (key != null) {
                manager.putSetting(key, item.checked);
                adapter.refresh();
                manager.saveSettings();
            }
            break;
        default:
            break;
        }    
    }
    
}
