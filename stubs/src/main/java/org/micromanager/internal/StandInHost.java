// Stand-in for the Micro-Manager host program: finds the processor plug-ins as the host does, opens
// the settings window, then runs binary PGM images through the processor that the plug-in builds.
// Arguments: the core's cameras, comma-separated (the first is the current one), then CAMERA:FILE.pgm.
package org.micromanager.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.micromanager.PropertyMaps;
import org.micromanager.Studio;
import org.micromanager.data.Image;
import org.micromanager.data.Metadata;
import org.micromanager.data.Processor;
import org.micromanager.data.ProcessorConfigurator;
import org.micromanager.data.ProcessorPlugin;
import org.scijava.plugin.PluginIndex;
import org.scijava.plugin.PluginInfo;

public class StandInHost {
   public static void main(String[] args) throws Exception {
      Studio studio = new Studio(new StandInCore(args[0].split(",")),
            Preferences.userNodeForPackage(StandInHost.class));
      PluginIndex index = new PluginIndex();
      index.discover();
      ProcessorPlugin plugin = null;
      // The Micro-Manager host lets the user add any discovered processor to the pipeline; this
      // loop prints every plug-in found but keeps only the last one for the run.
      for (PluginInfo<ProcessorPlugin> info : index.getPlugins(ProcessorPlugin.class)) {
         plugin = info.createInstance();
         System.out.println(plugin.getName() + ", " + plugin.getVersion() + ": "
               + plugin.getHelpText() + ". " + plugin.getCopyright());
      }
      plugin.setContext(studio);
      ProcessorConfigurator configurator = plugin.createConfigurator(PropertyMaps.builder().build());
      configurator.showGUI();
      System.out.println("Set the processor in its window, then press Enter.");
      System.in.read();
      Processor processor = plugin.createFactory(configurator.getSettings()).createProcessor();
      configurator.cleanup();
      for (int i = 1; i < args.length; i++) {
         String camera = args[i].substring(0, args[i].indexOf(':'));
         String file = args[i].substring(camera.length() + 1);
         DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
         if (!token(in).equals("P5")) {
            throw new IOException(file + " is not a binary PGM");
         }
         int width = Integer.parseInt(token(in));
         int height = Integer.parseInt(token(in));
         String maxval = token(in);
         Object pixels;
         if (Integer.parseInt(maxval) < 256) {
            pixels = new byte[width * height];
            in.readFully((byte[]) pixels);
         } else {
            pixels = new short[width * height];
            for (int p = 0; p < width * height; p++) {
               ((short[]) pixels)[p] = in.readShort();
            }
         }
         in.close();
         Metadata metadata = new Metadata(camera,
               PropertyMaps.builder().putString("Core-Camera", camera).build());
         List<Image> output = new ArrayList<Image>();
         processor.processImage(new Image(pixels, width, height, metadata), output::add);
         if (output.isEmpty()) {
            System.out.println(file + ": dropped by the pipeline");
            continue;
         }
         String outFile = file.replaceFirst("\\.pgm$", "") + ".out.pgm";
         DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outFile)));
         out.writeBytes("P5\n" + width + " " + height + "\n" + maxval + "\n");
         // Only the first image the processor outputs is written to the file, while
         // Micro-Manager's pipeline passes every output image downstream.
         Object result = output.get(0).getRawPixels();
         if (result instanceof byte[]) {
            out.write((byte[]) result);
         } else {
            for (short value : (short[]) result) {
               out.writeShort(value);
            }
         }
         out.close();
         System.out.println(file + " -> " + outFile);
      }
      System.exit(0);
   }

   /** The next header field of a PGM file; comments and the white space after it are skipped. */
   private static String token(InputStream in) throws IOException {
      StringBuilder token = new StringBuilder();
      for (int c = in.read(); c != -1; c = in.read()) {
         if (c == '#') {
            while (c != '\n' && c != -1) {
               c = in.read();
            }
         } else if (!Character.isWhitespace(c)) {
            token.append((char) c);
         } else if (token.length() > 0) {
            break;
         }
      }
      return token.toString();
   }
}
