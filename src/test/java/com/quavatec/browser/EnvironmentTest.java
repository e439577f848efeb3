package com.quavatec.browser;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class EnvironmentTest {

  @Test
  public void rootPathIsTheClassesFolderWhereCluePropertiesIsRead() {
    String root = Environment.getRootPath();
    if (System.getProperty("clue.path.lib") == null) { // not given by Browser -r
      assertTrue(root, new File(root, "com/quavatec/browser/Environment.class").exists());
    }
  }
}
