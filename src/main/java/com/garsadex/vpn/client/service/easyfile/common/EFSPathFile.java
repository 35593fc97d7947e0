package com.garsadex.vpn.client.service.easyfile.common;

/**
 * A location inside a cloud storage, as the native efs library reads it: the storage id and the
 * path below that storage's root. For example, "/__cloud/12/a/b.txt" is {12, "/a/b.txt"}.
 */
public class EFSPathFile
{
    
    public int mRappStorageId;
    
    public String mPathFile;
    
    public EFSPathFile()
    {
    }
}
