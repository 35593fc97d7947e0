package com.garsadex.vpn.client.update;

/**
 * An update notification kept for later display: its title, text and the new version.
 */
class UpdateMessage {

    final String title;
    final String content;
    final String version;

    UpdateMessage(String title, String content, String version) {
        this.title = title;
        this.content = content;
        this.version = version;
    }

    @Override
    public String toString() {
        return "title:" + title + ", content:" + content + ", version:" + version;
    }
}
