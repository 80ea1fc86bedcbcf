/*
 * Shows a small Swing window for choosing which camera's images get dpcore preparation and whether
 * that preparation is on. Starting values come from the settings map passed in, then from this
 * class's profile settings, then from the core's current camera. Selecting a camera reloads the
 * checkbox from a flag stored per camera and records that camera as the default. Toggling the
 * checkbox stores the flag. Both actions then call notifyPipelineChanged, and getSettings reports
 * the selection under the same two keys the constructor reads.
 */
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import mmcorej.StrVector;

import org.micromanager.PropertyMap;
import org.micromanager.PropertyMaps;
import org.micromanager.Studio;
import org.micromanager.data.ProcessorConfigurator;
import org.micromanager.internal.utils.WindowPositioning;
import org.micromanager.propertymap.MutablePropertyMapView;

public class JetrawConfigurator extends JFrame implements ProcessorConfigurator {
   private final int frameXPos_ = 300;
   private final int frameYPos_ = 300;
   private final Studio studio_;
   /**
    * Profile store for this class. It holds the last chosen camera under DEFAULT_CAMERA and one
    * flag per camera under DEFAULT_PREPARED, a hyphen and the camera name, so for a camera "Cam"
    * the key ends in "dpcore-Cam".
    */
   private final MutablePropertyMapView defaults_;
   private final String selectedCamera_;
   private static final String DEFAULT_CAMERA = "Default camera for dpcore";
   private static final String DEFAULT_PREPARED = "Whether or not to prepare image with dpcore";

   public JetrawConfigurator(Studio app, PropertyMap settings) {
      studio_ = app;
      defaults_ = studio_.profile().getSettings(getClass());
      // Must run before anything touches the checkbox or combo box, because those fields stay null
      // until initComponents creates them.
      initComponents();
      // Falls back to the stored default camera and, if none was stored, to the core's current
      // camera.
      selectedCamera_ = settings.getString("camera",
            defaults_.getString(DEFAULT_CAMERA, studio_.core().getCameraDevice()));
      // A saved "shouldPrepareImage" takes precedence over the camera's profile flag, which is true
      // when nothing was stored. It is applied after updateCameras, whose selection resets the box.
      Boolean shouldPrepareImage = settings.getBoolean("shouldPrepareImage",
            defaults_.getBoolean(DEFAULT_PREPARED + "-" + selectedCamera_, true));
      super.setIconImage(Toolkit.getDefaultToolkit().
            getImage(getClass().getResource("/org/micromanager/icons/jetraw_icon.png")));
      super.setLocation(frameXPos_, frameYPos_);
      WindowPositioning.setUpLocationMemory(this, this.getClass(), null);
      updateCameras();
      dpcoreCheckBox_.setSelected(shouldPrepareImage);
   }

   public void showGUI() {
      setVisible(true);
   }

   public void cleanup() {
      dispose();
   }

   /**
    * Refills the list from the values the core allows for its Core Camera property. If that query
    * throws, the error is logged and the list stays empty.
    */
   public final void updateCameras() {
      // The combo listener can fire while the list is rebuilt: once with no selection when the
      // list is cleared, which its null check ignores, and once for the first camera added, which
      // becomes selected and is stored as the default camera.
      cameraComboBox_.removeAllItems();
      try {
         StrVector cameras = studio_.core().getAllowedPropertyValues("Core", "Camera");
         for (String camera : cameras) {
            cameraComboBox_.addItem(camera);
         }
      } catch (Exception ex) {
         studio_.logs().logError(ex, "[Dpcore Plugin] updating valid cameras in image");
      }
      // A name that is not in the list leaves the current selection in place, which is the first
      // camera added if there is one.
      cameraComboBox_.setSelectedItem(selectedCamera_);
   }

   private void initComponents() {
	  dpcoreCheckBox_ = new JCheckBox();
      cameraComboBox_ = new JComboBox<String>();
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Dpcore Plugin");
      setBounds(new Rectangle(frameXPos_, frameYPos_, 120, 120));
      setMinimumSize(new Dimension(120, 120));
      setResizable(false);
      dpcoreCheckBox_.setText("Activate Dpcore");
      dpcoreCheckBox_.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
        	dpcoreCheckBox_ActionPerformed(evt);
         }
      });
      cameraComboBox_.addActionListener(new ActionListener() {
		   @Override
		   public void actionPerformed(ActionEvent evt) {
			   cameraComboBox_ActionPerformed(evt);
		   }
      });
      GroupLayout layout = new GroupLayout(getContentPane());
	  getContentPane().setLayout(layout);
	  layout.setHorizontalGroup(
	     layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	        .addGroup(layout.createSequentialGroup()
	  		   .addContainerGap()
	  		   .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(layout.createSequentialGroup()
                 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(cameraComboBox_, GroupLayout.Alignment.LEADING, 0, 153, Short.MAX_VALUE)
                 )
                 .addGap(38, 38, 38)
               )
               .addGroup(layout.createSequentialGroup()
                 .addComponent(dpcoreCheckBox_)
               .addContainerGap(121, Short.MAX_VALUE)
               )
             )
           ));
	  layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
		  .addGap(11, 11, 11)
		  .addComponent(cameraComboBox_, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
	      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
	      .addComponent(dpcoreCheckBox_)
		  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		  .addGap(25, 25, 25))
	   );
      // Sizes the window to the layout's preferred size, replacing the 120 by 120 bounds set
      // above; the minimum size still applies.
      pack();
   }

   /**
    * Stores the checkbox state only for the selected camera. With no camera selected nothing is
    * stored, but the pipeline is still notified.
    */
   private void dpcoreCheckBox_ActionPerformed(ActionEvent evt) {
      String camera = (String) cameraComboBox_.getSelectedItem();
      if (camera != null) {
         defaults_.putBoolean(DEFAULT_PREPARED + "-" + camera, dpcoreCheckBox_.isSelected());
      }
      this.studio_.data().notifyPipelineChanged();
   }

   private void cameraComboBox_ActionPerformed(ActionEvent evt) {
      String camera = (String) cameraComboBox_.getSelectedItem();
      if (camera != null) {
    	 // setSelected does not fire the checkbox's action listener, so loading the flag here does
    	 // not write it back to the profile.
    	 dpcoreCheckBox_.setSelected(defaults_.getBoolean(DEFAULT_PREPARED + "-" + camera, true));
         defaults_.putString(DEFAULT_CAMERA, camera);
      }
      studio_.data().notifyPipelineChanged();
   }

   /**
    * Null when the list is empty.
    */
   public String getCamera() {
      return (String) cameraComboBox_.getSelectedItem();
   }

   public final boolean getDPcore() {
      return (dpcoreCheckBox_.isSelected());
   }

   public PropertyMap getSettings() {
      PropertyMap.Builder builder = PropertyMaps.builder();
      builder.putString("camera", getCamera());
      builder.putBoolean("shouldPrepareImage", getDPcore());
      return builder.build();
   }

   private javax.swing.JCheckBox dpcoreCheckBox_;
   private javax.swing.JComboBox<String> cameraComboBox_;

}
