/*
 * Immutable pairing of a File with a name, both fixed at construction.
 */
package com.garsadex.vpn.client.service.appstore;

import java.io.File;

class FileNamePair {

  public final File file;
  public final String name;

  FileNamePair(File file, String name) {
    this.file = file;
    this.name = name;
  }
}
