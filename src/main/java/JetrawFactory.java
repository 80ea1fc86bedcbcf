/*
 * Builds a JetrawProcessor from the keys the configurator writes. An empty camera, which makes it
 * process every camera's images, and preparation turned on are the defaults.
 */
import java.io.IOException;

import org.micromanager.PropertyMap;
import org.micromanager.Studio;
import org.micromanager.data.Processor;
import org.micromanager.data.ProcessorFactory;

public class JetrawFactory implements ProcessorFactory {
  private final PropertyMap settings_;
  private final Studio studio_;

  public JetrawFactory(PropertyMap settings, Studio studio) {
     settings_ = settings;
     studio_ = studio;
  }

  @Override
  public Processor createProcessor() {
     try {
		return new JetrawProcessor(
		        settings_.getString("camera", ""),
		        settings_.getBoolean("shouldPrepareImage", true),
		        studio_);
	} catch (IOException e) {
		// If construction throws IOException, the trace is printed and null is returned instead of
		// a processor.
		e.printStackTrace();
	}
     return null;
  }
}
