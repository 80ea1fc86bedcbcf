// Stand-in for the Micro-Manager host API: an image, its pixels held as given.
package org.micromanager.data;

public class Image {
   private final Object pixels_;
   private final int width_;
   private final int height_;
   private final Metadata metadata_;

   public Image(Object pixels, int width, int height, Metadata metadata) {
      pixels_ = pixels;
      width_ = width;
      height_ = height;
      metadata_ = metadata;
   }

   public Object getRawPixels() {
      return pixels_;
   }

   public int getWidth() {
      return width_;
   }

   public int getHeight() {
      return height_;
   }

   public Metadata getMetadata() {
      return metadata_;
   }
}
