/*
 * Keeps an array of names behind a factory method, and offers lookup by index, a size, a linear
 * membership test and a comma-joined string.
 */
package com.garsadex.vpn.l3vpn.service.networkInfo;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class PackageNames {
    
    private final String[] names;
    
    public static PackageNames create(String[] names) {
        return new PackageNames(names);
    }
    
    /**
     * Returns null once the index reaches the array length; for example, index 3 on a
     * three-element array gives null instead of throwing.
     */
    public String getNameAt(int index) {
        if (names.length > index) {
            return names[index];
        }
        return null;
    }
    
    public int size() {
        return names.length;
    }
    
    /**
     * Returns false and logs when either the array or the argument is null; otherwise it scans
     * from index 0 and stops at the first entry equal to the name.
     */
    public boolean contains(String name) {
        if (null == names || null == name) {
            Log.logInfo("PackageNames", "params is invalid!!");
            return false;
        }
        
        int size = size();
        for (int i = 0; i < size; i++) {
            if (getNameAt(i).equals(name)) {
                return true;
            }
        }
        return false;
    }
    
    protected PackageNames(String[] names) {
        this.names = names;
    }
    
    @Override
    public String toString() {
        String ret = "";
        if (null != names) {
            int size = size();
            
            for (int i = 0; i < size; i++) {
                ret += (names[i] + ",");
            }
            // Removes the trailing separator: for {"a","b"} the loop builds "a,b,", the last comma
            // is at index 3, and the result is "a,b"; an empty array leaves "" and index -1, so
            // nothing is cut.
            int index = ret.lastIndexOf(",");
            if (index >= 0) {
                ret = ret.substring(0, index);
            }
        }
        return ret;
    }
}
