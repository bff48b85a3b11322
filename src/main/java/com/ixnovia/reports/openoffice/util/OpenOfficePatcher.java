package com.ixnovia.reports.openoffice.util;

import com.ixnovia.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Simple utility class for patching OpenOffice.org installation.
 * It unlocks socket connection.
 *
 */
public class OpenOfficePatcher {

  /** Default open office port */
  public static final int DEFAULT_PORT = 2002;

  /** The path to config file in 1.0 version */
  public static final String CONFIG_PATH_1_0 = "share/config/registry/instance/org/openoffice/Setup.xml";

  /** The path to config file in 1.1 version */
  public static final String CONFIG_PATH_1_1 = "share/registry/schema/org/openoffice/Setup.xcs";

  /** Open Office installation path */
  private String ooPath = null;

  /** Open Office port */
  private int port = DEFAULT_PORT;

  /**
   * Constructs <tt>OpenOfficePatcher</tt>.
   * @param ooPath open office path
   */
  public OpenOfficePatcher(String ooPath) {
    if (ooPath == null)
      throw new IllegalArgumentException("argument must be set");
    this.ooPath = ooPath;
  }

  /**
   * Constructs <tt>OpenOfficePatcher</tt>.
   * @param ooPath open office path
   * @param port open office port
   */
  public OpenOfficePatcher(String ooPath, int port) {
    if (ooPath == null)
      throw new IllegalArgumentException("argument must be set");
    this.ooPath = ooPath;
    this.port = port;
  }

  /**
   * Patches Open Office installation.
   * @throws Exception if an error occurs
   */
  public void patch() throws Exception {
    File installDir = new File(ooPath);
    if (!installDir.exists() || !installDir.isDirectory())
      throw new IllegalStateException("The given path '" + ooPath + "' doesn't exist or it is not directory");

    // Only the Setup.xml layout under CONFIG_PATH_1_0 is looked for; if that file is absent the
    // method ends with the exception at the bottom.
    File config = new File(installDir, CONFIG_PATH_1_0);
    if (config.exists()) {
      SAXReader reader = new SAXReader();
      // Both external entity kinds are switched off, so reading the config never pulls in content
      // from other files or URLs.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document configDoc;
      // The reader is closed when this block ends, before the same file is reopened for writing
      // below.
      try (BufferedReader in = new BufferedReader(new FileReader(config))) {
        configDoc = reader.read(in);
      }

      // Only a missing ooSetupConnectionURL gets its own message here.
      Element elm = configDoc.getRootElement().element("Office").element("ooSetupConnectionURL");
      if (elm != null) {
        // With the default port this yields
        // "socket,host=localhost,port=2002;urp;StarOffice.NamingService".
        String text = "socket,host=localhost,port=" + port + ";urp;StarOffice.NamingService";
        elm.setText(text);

        OutputFormat prettyPrint = OutputFormat.createPrettyPrint();
        // The file is overwritten in place and pretty-printed, so its original formatting is
        // replaced.
        XMLWriter writer = new XMLWriter(new FileWriter(config), prettyPrint);
        writer.write(configDoc);
        writer.close();
        return;
      }
      else {
        throw new IllegalStateException("cannot find element ooSetupConnectionURL");
      }
    }

    // Reached only when the config file is missing, because the branch above always returns or
    // throws.
    throw new IllegalStateException("The config file '" + config.getAbsolutePath() + "' doesn't exist");
  }

  /**
   * Prints usage information
   */
  private static void usage() {
    System.out.println("Usage: java " + OpenOfficePatcher.class.getName() + " <open_office_path> [port]");
    // Exits the JVM, so main never goes on without a path argument.
    System.exit(-1);
  }

  /**
   * Main method.
   * @param args command line arguments
   */
  public static void main(String args[]) {
    try {
      if (args.length < 1)
        usage();
      OpenOfficePatcher patcher = null;
      // With more than two arguments the extra ones are ignored. A non-numeric port throws
      // NumberFormatException, which is logged below before exiting with -1.
      if (args.length == 2) {
        int port = Integer.parseInt(args[1]);
        patcher = new OpenOfficePatcher(args[0], port);
      }
      else {
        patcher = new OpenOfficePatcher(args[0]);
      }

      patcher.patch();
      System.out.println("Patch done");
    }
    catch (Exception e) {
      Log.err(e);
      System.exit(-1);
    }
  }

}
