package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

/**
 * Runs a file search on its own thread, using the search box text.
 */
class SearchThread extends Thread
{
    /**
     * <p>当前SearchKeyListener owner.</p>
     */
    final SearchKeyListener owner;

    /**
     * Instantiates a new search thread.
     * 构造SearchThread类的新实例
     * @param owner the owner
     */
    SearchThread(SearchKeyListener owner)
    {
        this.owner = owner;
    }

    /**
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        // The text is read when the thread runs, not when Enter was pressed. It passes through
        // trimSpacesAndDots and is lowercased before searching.
        String key = owner.activity.searchKeyEdit.getText().toString();
        key = EasyFileUtils.trimSpacesAndDots(key);
        owner.activity.fileBrowser.search(key.toLowerCase());
    }
}
