/*
 * Gathers an upload file's absolute path, optional extra body and optional part name under fixed
 * string keys, and hands them to package code as two parallel arrays. setPartName returns the
 * builder for chaining, and a repeated call replaces the earlier name.
 */
package com.garsadex.vpn.client.service.https;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FormFileBuilder {
    private final Map<String, String> params = new HashMap<String, String>(3);
    
    public FormFileBuilder(File file) {
        this.params.put("file.pathname", file.getAbsolutePath());
    }

    public FormFileBuilder(File file, String body) {
        this.params.put("file.pathname", file.getAbsolutePath());
        this.params.put("file.extrabody", body);
    }
    
    public FormFileBuilder setPartName(String part) {
        params.put("file.part", part);
        return this;
    }
    
    /**
     * keys[i] pairs with values[i], in HashMap iteration order rather than insertion order; a null
     * body or part name comes out as an empty string.
     */
    String[][] getParamArrays() {
        String[] keys = new String[params.size()];
        String[] values = new String[params.size()];
        
        int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            keys[i] = entry.getKey();
            values[i] = entry.getValue();
            if (values[i] == null) {
                values[i] = "";
            }
            i++;
        }
        
        return new String[][]{keys, values};
    }
}
