package com.garsadex.vpn.client.update;

// update status
enum UpdateStatus
{
    UpdateStatusInit,           // init
    UpdateStatusPrepare,        // prepare to check
    UpdateStatusChecking,       // checking
    UpdateStatusChecked,        // check completed
    UpdateStatusDowning,        // downloading
    UpdateStatusDownload;       // download completed
}
