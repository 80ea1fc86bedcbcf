// Stand-in for the Micro-Manager host API.
package org.micromanager.data;

public interface Processor {
   void processImage(Image image, ProcessorContext context);
}
