// Stand-in for the Micro-Manager host API.
package org.micromanager.data;

public interface ProcessorContext {
   void outputImage(Image image);
}
