/*
 * Registers the dpcore processor with Micro-Manager through SciJava's plugin annotation.
 * setContext must run before either create method, because the Studio it stores is passed on to
 * every configurator and factory. Each factory gets the settings map it is given and reads that
 * map when it builds processors.
 */
import org.micromanager.PropertyMap;
import org.micromanager.Studio;
import org.micromanager.data.ProcessorConfigurator;
import org.micromanager.data.ProcessorFactory;
import org.micromanager.data.ProcessorPlugin;
import org.scijava.plugin.Plugin;
import org.scijava.plugin.SciJavaPlugin;

@Plugin(type = ProcessorPlugin.class)
public class JetrawPlugin implements ProcessorPlugin, SciJavaPlugin {

  private Studio studio_;

  @Override
  public void setContext(Studio studio) {
    studio_ = studio;
  }

  @Override
  public ProcessorConfigurator createConfigurator(PropertyMap settings) {
    return new JetrawConfigurator(studio_, settings);
  }

  @Override
  public ProcessorFactory createFactory(PropertyMap settings) {
    return new JetrawFactory(settings, studio_);
  }

  @Override
  public String getName() {
    return "Dpcore Plugin";
  }

  @Override
  public String getHelpText() {
    return "Applies Dpcore preparation in the selected camera images";
  }

  @Override
  public String getVersion() {
    return "Version 0.9.0";
  }

  @Override
  public String getCopyright() {
    return "Copyright Sample Optics Ltd, 2021";
  }
}
