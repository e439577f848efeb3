/*
 * Checks Environment.getRootPath against the clue.path.lib property: when it is unset the root
 * must contain the compiled Environment class, and when it is set the root must equal that
 * folder's absolute path with a trailing slash.
 */
package com.quavatec.browser;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class EnvironmentTest {

  @Test
  public void rootPathIsTheClassesFolderOrTheFolderGivenByBrowserR() {
    String root = Environment.getRootPath(), lib = System.getProperty("clue.path.lib");
    if (lib == null) // read where the classes are
      assertTrue(root, new File(root, "com/quavatec/browser/Environment.class").exists());
    else // given by Browser -r
      assertEquals(new File(lib).getAbsolutePath() + "/", root);
  }
}
