package com.garsadex.vpn.client.service.easyfile.common;

/**
 * The argument of a cloud copy or move: the source and target folders, and the names to move,
 * each relative to the source folder.
 */
public class EFSCpMovePathFile
{
    
    public EFSPathFile mSrcPathinfo;
    
    public EFSPathFile mDstPathinfo;
    
    public String[] mFileNamelist;
    
    public EFSCpMovePathFile()
    {
    }
}
