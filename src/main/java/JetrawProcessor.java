/*
 * Applies native dpcore preparation to 16-bit images passing through the Micro-Manager pipeline.
 * processImage lets images from other cameras through unchanged and hands the rest to
 * transformImage. When preparation is on, transformImage loads the native library on first use and
 * calls prepareImage on the raw pixel array. Every path outputs or returns the same Image object
 * it received, and on an error the image is passed on as it came.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.micromanager.PropertyMap;
import org.micromanager.Studio;
import org.micromanager.data.Image;
import org.micromanager.data.Processor;
import org.micromanager.data.ProcessorContext;

public class JetrawProcessor implements Processor {
	String camera_;
	boolean prepareImage_;
	/**
	 * Static, so after one successful load no later processor instance loads the library again. It
	 * is set as soon as System.load succeeds, before dpcoreInit runs.
	 */
	static boolean isDpcoreLoaded_;
	private final Studio studio_;

	// Copies the bundled native library to a temp file, deleted when the JVM exits, and loads it once.
	private void loadLib(String prefix, String name) throws IOException  {
		// A missing resource leaves in null. The exception that follows is caught below and shown
		// as an error like any other load failure.
		if (!isDpcoreLoaded_) {
          InputStream in = JetrawProcessor.class.getResourceAsStream(prefix + name);
          byte[] buffer = new byte[1024];
          int read = -1;

          try {
            File temp = File.createTempFile(name, "");
            temp.deleteOnExit();

            FileOutputStream fos = new FileOutputStream(temp);

            while((read = in.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            fos.close();
            in.close();

            // Loading by absolute path binds the native methods declared below. Until it succeeds,
            // calling them throws UnsatisfiedLinkError, which processImage catches.
            System.load(temp.getAbsolutePath());
            isDpcoreLoaded_ = true;
            dpcoreInit();
          } catch(Exception | UnsatisfiedLinkError e) {
            studio_.logs().showError(e, "[Dpcore Plugin] dynamic library " + name + " could not be loaded.");
          }
        }
	}

	// Builds the dpcore camera identifier from the image's scope metadata.
	private String generateIdentifier(Image image) throws IOException {
		String identifier_ = "";
		PropertyMap cameraProperties = image.getMetadata().getScopeData();
		String manufacturer_ = cameraProperties.getString("Core-Camera", "");

		if (manufacturer_.compareTo("HamamatsuHam_DCAM") == 0) {
			identifier_ = "fusion_1";

		} else if (manufacturer_.compareTo("pco_camera") == 0) {
			long serialno = 20600089L;
			String serialNumber = cameraProperties.getString("pco_camera-CameraType", "");
			int offset_begin = serialNumber.indexOf("SN:");
			int offset_end = serialNumber.indexOf("Interface:");
			serialNumber = serialNumber.substring(offset_begin + 3, offset_end - 3);
			serialno = Long.valueOf(serialNumber);

			long shutter_type = 1L;
			String shutterType_ = cameraProperties.getString("Core-AutoShutter", "");
			shutter_type = shutterType_.isEmpty() ? 0L: Long.valueOf(shutterType_);

			long pixel_rate = 23333334L;
			String pixelRate_ = cameraProperties.getString("NotFound In Example Metadata", "");
			pixel_rate = Long.valueOf(pixelRate_);

			short noise_filter = 0;
			String noiseFilter_ = cameraProperties.getString("NotFound In Example Metadata", "");
			noise_filter = Short.valueOf(noiseFilter_);

			identifier_ = findIdentifier(serialno, shutter_type, pixel_rate, noise_filter);
		} else {
			studio_.logs().logError("[Dpcore Plugin] camera's manufacturer does not match any compatible option : " +
			manufacturer_);
		}
		return identifier_;
	}

	public native int dpcoreInit();
    public native int loadParameters(String parameters);
    public native int prepareImage(short[] pixelPtr, int size, String identifier, float angle);
    public native String findIdentifier(long serialno, long shutter_type, long pixel_rate, long noise_filter);

	public JetrawProcessor(String camera, boolean prepareDpcore, Studio studio) throws IOException {
      camera_ = camera;
      prepareImage_ = prepareDpcore;
      studio_ = studio;
	}

	public void processImage(Image image, ProcessorContext context) {
		// An empty camera name disables filtering, so every image is transformed.
		if (!camera_.isEmpty()) {
			String imageCam = image.getMetadata().getCamera();
			// Images whose metadata names no camera, or names another camera, are output
			// untouched.
			if (imageCam == null || !imageCam.equals(camera_)) {
                context.outputImage(image);
                return;
		    }
		}

		// When transformImage throws, the exception is printed and this image is passed on unprepared.
		try {
			context.outputImage(transformImage(image, prepareImage_, context));
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
			context.outputImage(image);
		}
	}

	public Image transformImage(Image image, boolean prepareImage, ProcessorContext context) throws Exception {
					
		// With preparation off, the library is never loaded and the image is returned as is.
		if (prepareImage) {
			loadLib("", "dpcore_mm_plugin.dll");
			String identifier = "PCO_3A2DD3A";
			if (identifier == "") {
			    studio_.logs().logError("[Dpcore Plugin] camera identifier not found : " + identifier);
				return image;
			}
            // The cast assumes 16-bit pixels. Any other type throws ClassCastException, and
            // processImage then passes the image on unprepared. The size is the pixel count, for
            // example 2048 × 2048 = 4194304.
            int res = prepareImage((short[])image.getRawPixels(), image.getWidth() * image.getHeight(), identifier, 1.0f);
            // A nonzero return from the native call is logged and the image is returned without
            // further work instead of failing the pipeline.
            if (res != 0) {
                studio_.logs().logError("[Dpcore Plugin] dpcore prepare image failed with code : " + res);
                return image;
            }
        }

		return image;
	}

}
