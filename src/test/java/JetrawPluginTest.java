/*
 * Tests the Jetraw processor plug-in against the stub host. The tests cover plug-in discovery
 * through the SciJava index, how the settings window picks its camera and remembers its activate
 * box, the log line written when the core cannot list cameras, and which images the processor
 * changes in place. Every plug-in is built through plugin(), which wires a StandInCore and a
 * Preferences node into a Studio. JUnit makes a new test instance per test, so each test gets its
 * own node, and the node is removed afterwards, so a saved choice lasts only within one test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;

import mmcorej.CMMCore;
import mmcorej.StrVector;

import org.junit.After;
import org.junit.Test;
import org.micromanager.PropertyMap;
import org.micromanager.PropertyMaps;
import org.micromanager.Studio;
import org.micromanager.data.Image;
import org.micromanager.data.Metadata;
import org.micromanager.data.Processor;
import org.micromanager.data.ProcessorConfigurator;
import org.micromanager.data.ProcessorPlugin;
import org.micromanager.internal.StandInCore;
import org.scijava.plugin.PluginIndex;
import org.scijava.plugin.PluginInfo;

public class JetrawPluginTest {
   /**
    * The nanoTime suffix keeps each test instance's saved settings apart from any other run's, and
    * apart from the user's real profile.
    */
   private final Preferences profile_ =
         Preferences.userRoot().node("dpcore-plugin-test-" + System.nanoTime());

   @After
   public void removeProfile() throws Exception {
      // removeNode also deletes child nodes, such as the "fresh" node one test creates and the
      // per-class nodes the plug-in writes through UserProfile.
      profile_.removeNode();
   }

   /**
    * Each call gives a new plug-in and Studio, but plug-ins built on the same profile node read
    * and write the same saved settings.
    */
   private JetrawPlugin plugin(CMMCore core, Preferences profile) {
      JetrawPlugin plugin = new JetrawPlugin();
      plugin.setContext(new Studio(core, profile));
      return plugin;
   }

   private JetrawPlugin plugin() {
      return plugin(new StandInCore("Cam1", "Cam2"), profile_);
   }

   private static PropertyMap.Builder settings() {
      return PropertyMaps.builder();
   }

   /**
    * The camera is read before cleanup so that every configurator a test opens is closed once its
    * choice is known.
    */
   private static String camera(ProcessorConfigurator window) {
      String camera = window.getSettings().getString("camera", null);
      window.cleanup();
      return camera;
   }

   /**
    * System.err is replaced by an auto-flushing stream over a buffer, so the stub LogManager's
    * printed messages and stack traces land in the returned text. The finally block restores the
    * real stream even when an assertion inside the action fails.
    */
   private static String errorLog(Runnable action) {
      PrintStream err = System.err;
      ByteArrayOutputStream log = new ByteArrayOutputStream();
      System.setErr(new PrintStream(log, true));
      try {
         action.run();
      } finally {
         System.setErr(err);
      }
      return log.toString();
   }

   @Test
   public void hostDiscoversThePlugin() throws Exception {
      PluginIndex index = new PluginIndex();
      index.discover();
      List<PluginInfo<ProcessorPlugin>> found = index.getPlugins(ProcessorPlugin.class);
      // Exactly one processor plug-in must be found on the test classpath.
      assertEquals(1, found.size());
      assertEquals("Dpcore Plugin", found.get(0).createInstance().getName());
   }

   @Test
   public void windowTakesCameraFromSettingsThenProfileThenCore() {
      JetrawPlugin plugin = plugin();
      assertEquals("Cam2", camera(plugin.createConfigurator(settings().putString("camera", "Cam2").build())));
      // With no camera in the settings, the window falls back to the profile, which still holds
      // Cam2 from the window opened on the line above.
      assertEquals("Cam2", camera(plugin.createConfigurator(settings().build())));
      // A fresh child node has nothing saved, so the window falls back to the core's current
      // camera, which is the first one StandInCore was given: Cam1.
      JetrawPlugin fresh = plugin(new StandInCore("Cam1", "Cam2"), profile_.node("fresh"));
      assertEquals("Cam1", camera(fresh.createConfigurator(settings().build())));
   }

   @Test
   public void activateBoxIsRememberedPerCamera() {
      JetrawPlugin plugin = plugin();
      ProcessorConfigurator window = plugin.createConfigurator(settings().putString("camera", "Cam2").build());
      // The activate box starts ticked for a camera that has nothing saved.
      assertTrue(window.getSettings().getBoolean("shouldPrepareImage", false));
      // Clicking every check box in the window turns the activate box off for Cam2.
      for (Component c : ((JetrawConfigurator) window).getContentPane().getComponents()) {
         if (c instanceof JCheckBox) {
            ((JCheckBox) c).doClick();
         }
      }
      PropertyMap chosen = window.getSettings();
      window.cleanup();
      assertEquals("Cam2", chosen.getString("camera", null));
      assertFalse(chosen.getBoolean("shouldPrepareImage", true));
      // A new window for Cam2 reads the unticked state back from the profile.
      assertFalse(plugin.createConfigurator(settings().putString("camera", "Cam2").build())
            .getSettings().getBoolean("shouldPrepareImage", true));
      // Cam1 still starts ticked, which shows the choice is stored per camera rather than once for
      // the plug-in.
      assertTrue(plugin.createConfigurator(settings().putString("camera", "Cam1").build())
            .getSettings().getBoolean("shouldPrepareImage", false));
   }

   @Test
   public void failedCameraListingIsLoggedAndLeavesNoCamera() {
      // getCameraDevice still answers Cam1 here, yet the expected camera is null, so a failed
      // listing must leave no camera chosen rather than falling back to the current device.
      CMMCore broken = new StandInCore("Cam1") {
         @Override
         public StrVector getAllowedPropertyValues(String label, String propName) throws Exception {
            throw new Exception("core not loaded");
         }
      };
      JetrawPlugin plugin = plugin(broken, profile_);
      assertTrue(errorLog(() -> assertNull(camera(plugin.createConfigurator(settings().build()))))
            .contains("[Dpcore Plugin] updating valid cameras"));
   }

   /**
    * The camera goes both into Metadata and into the scope data under "Core-Camera", so the
    * processor can identify the camera through either one.
    */
   private static Image image(String camera, Object pixels) {
      return new Image(pixels, 10, 10,
            new Metadata(camera, settings().putString("Core-Camera", camera).build()));
   }

   private static short[] pixels16() {
      short[] pixels = new short[100];
      for (int i = 0; i < pixels.length; i++) {
         // The values run 1000, 1300, …, 30700 for i = 0…99, all within the short range, so the
         // cast never wraps. Each call builds a fresh array, which gives an untouched copy to
         // compare against after processing in place.
         pixels[i] = (short) (1000 + 300 * i);
      }
      return pixels;
   }

   private List<Image> run(PropertyMap settings, Image image) {
      // A new plug-in is built on profile_ for every run; the processor writes its output into a
      // plain list, which serves as the context.
      Processor processor = plugin().createFactory(settings).createProcessor();
      List<Image> out = new ArrayList<Image>();
      processor.processImage(image, out::add);
      return out;
   }

   /**
    * Exactly one output is expected, and it must be the same Image object, so any preparation has
    * changed its pixel array in place. Prepared means pixel 1 no longer holds 1300; not prepared
    * means the whole array still equals pixels16().
    */
   private void assertPrepared(boolean prepared, PropertyMap settings, String camera) {
      Image image = image(camera, pixels16());
      List<Image> out = run(settings, image);
      assertEquals(1, out.size());
      assertSame(image, out.get(0));
      if (prepared) {
         assertNotEquals(pixels16()[1], ((short[]) image.getRawPixels())[1]);
      } else {
         assertArrayEquals(pixels16(), (short[]) image.getRawPixels());
      }
   }

   @Test
   public void chosenCameraImagesArePreparedOthersPassThrough() {
      PropertyMap cam1 = settings().putString("camera", "Cam1").putBoolean("shouldPrepareImage", true).build();
      assertPrepared(true, cam1, "Cam1");
      // The same settings leave an image from a camera that was not chosen untouched.
      assertPrepared(false, cam1, "Cam2");
   }

   @Test
   public void preparationOffPassesImagesAndNoCameraPreparesAll() {
      assertPrepared(false, settings().putString("camera", "Cam1").putBoolean("shouldPrepareImage", false).build(), "Cam1");
      // The settings are empty, so no camera is chosen, and the Cam2 image is prepared anyway.
      assertPrepared(true, settings().build(), "Cam2");
   }

   @Test
   public void eightBitImageOfChosenCameraPassesUnprepared() {
      Image image = image("Cam1", new byte[100]);
      // Only pass-through of the same object is checked here, because a zeroed byte array gives no
      // original values to compare against.
      List<Image> out = run(settings().putString("camera", "Cam1").build(), image);
      assertEquals(1, out.size());
      assertSame(image, out.get(0));
   }

   @Test
   public void unloadableLibraryIsShownAndImagesPassUnprepared() throws Exception {
      // A fresh copy of JetrawProcessor, whose "library" is a class file, so loading it fails.
      ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
         @Override
         protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only JetrawProcessor is defined by this loader itself; every other name goes to the
            // parent as usual, so the copy still shares Processor, Studio and Image with the test,
            // and the cast below works.
            if (!name.equals("JetrawProcessor")) {
               return super.loadClass(name, resolve);
            }
            try {
               // The class bytes are found through getResource, which is redirected only for the
               // library name, so this still reads the real class file.
               byte[] code = Files.readAllBytes(Paths.get(getResource(name + ".class").toURI()));
               return defineClass(name, code, 0, code.length);
            } catch (Exception e) {
               throw new ClassNotFoundException(name, e);
            }
         }

         @Override
         public URL getResource(String name) {
            // Requests for the library resource get a class file instead, whose bytes cannot load
            // as a native library.
            return super.getResource(name.equals("dpcore_mm_plugin.dll") ? "JetrawPlugin.class" : name);
         }
      };
      // Reflection is needed because the copied class is not the JetrawProcessor the test was
      // compiled against; only the Processor interface is common to both.
      Processor processor = (Processor) loader.loadClass("JetrawProcessor")
            .getConstructor(String.class, boolean.class, Studio.class)
            .newInstance("", true, new Studio(new StandInCore("Cam1"), profile_));
      Image image = image("Cam1", pixels16());
      List<Image> out = new ArrayList<Image>();
      // The load failure must be written to the log while the image is processed, not thrown out
      // of processImage.
      assertTrue(errorLog(() -> processor.processImage(image, out::add))
            .contains("dpcore_mm_plugin.dll could not be loaded"));
      assertEquals(1, out.size());
      // The failed load still outputs the image, with its pixels unchanged.
      assertArrayEquals(pixels16(), (short[]) out.get(0).getRawPixels());
   }
}
